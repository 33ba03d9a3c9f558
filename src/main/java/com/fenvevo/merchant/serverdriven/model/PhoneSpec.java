/*
 * Stores the phone-number rules for a set of countries, along with the local country. A lookup by
 * country code scans the list case-insensitively. Results are kept in a lazily built per-code
 * cache, which setCountries drops so it is rebuilt against the new list.
 */
package com.fenvevo.merchant.serverdriven.model;

import android.text.TextUtils;

import com.fenvevo.android.logging.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneSpec implements Serializable {

    /**
     * Starts empty, so a lookup before setCountries loops zero times and caches null.
     */
    private List<Country> mCountries = Collections.emptyList();
    private Country mLocalCountry;
    private Map<String, Country> mMap;

    /**
     * Linear scan ignoring case; when several countries share a code, the first in list order
     * wins; null when nothing matches.
     */
    private Country findRuleFor(String countryCode) {
        for (Country country : mCountries) {
            if (country.getCountryCode().equalsIgnoreCase(countryCode)) {
                return country;
            }
        }
        return null;
    }

    public List<Country> getCountries() {
        return mCountries;
    }

    public Country getLocalCountry() {
        // An invalid value is only logged, not replaced, so callers can still get null or a
        // country with an empty code.
        if (mLocalCountry == null || TextUtils.isEmpty(mLocalCountry.getCountryCode())) {
            Log.e("Local country spec is null or otherwise invalid!");
        }
        return mLocalCountry;
    }

    /**
     * Results are cached per code, including misses stored as null, so an unknown code is searched
     * only once. The cache is cleared when setCountries changes the list.
     */
    public Country getValidationRuleForCountry(String countryCode) {
        if (mMap == null) {
            mMap = new HashMap<>();
        }

        // The cache key is the exact string passed in, so "us" and "US" get separate entries even
        // though both resolve to the same country.
        if (!mMap.containsKey(countryCode)) {
            Country spec = findRuleFor(countryCode);
            mMap.put(countryCode, spec);
        }

        return mMap.get(countryCode);
    }

    public void setCountries(List<Country> countries) {
        mCountries = countries;
        // Setting the map to null means the next lookup builds a fresh cache, so no stale result
        // from the old list survives.
        mMap = null;
    }

    public void setLocalCountry(Country localCountry) {
        mLocalCountry = localCountry;
    }
}
