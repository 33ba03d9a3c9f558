/*
 * Reads and clears default-device entries in a private SharedPreferences file called
 * "MposBlueToothPrefs", keyed by user id and by merchant id. The constructor gets the preferences
 * handle once. getDefaultDeviceTID tries the user key before the merchant key. removeDefaultDevice
 * deletes both keys in a single commit.
 */
package pl.dortanex.mpos.android.dao.compatibility;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Optional;

import lombok.NonNull;

@Deprecated
public class DefaultDeviceBackwardCompatibility {

    public static final String DAO_PREFERENCES = "MposBlueToothPrefs";

    public static final String DEFAULT_DEVICE_PREFIX_MERCHANT = "defaultDevice";
    public static final String DEFAULT_DEVICE_PREFIX_USER = "userDefaultDevice";

    private final SharedPreferences preferences;

    public DefaultDeviceBackwardCompatibility(@NonNull final Context context) {
        this.preferences = context.getSharedPreferences(DAO_PREFERENCES, Context.MODE_PRIVATE);
    }

    public Optional<String> getDefaultDeviceTID(final int userId, final String merchantId) {
        // Keys are the prefix plus the id, so user 7 reads "userDefaultDevice7"; a missing key
        // yields null.
        String userDevice = preferences.getString(DEFAULT_DEVICE_PREFIX_USER + userId, null);
        // The merchant key is read only when the user key is absent, and an empty Optional means
        // both keys are missing.
        return Optional.fromNullable(
                (userDevice == null) ?
                        preferences.getString(DEFAULT_DEVICE_PREFIX_MERCHANT + merchantId, null) :
                        userDevice
        );
    }

    public void removeDefaultDevice(final int userId, final String merchantId) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(DEFAULT_DEVICE_PREFIX_MERCHANT + merchantId);
        edit.remove(DEFAULT_DEVICE_PREFIX_USER + userId);
        // commit() writes both removals synchronously as one edit.
        edit.commit();
    }
}
