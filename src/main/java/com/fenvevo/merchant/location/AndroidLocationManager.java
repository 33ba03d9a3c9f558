package com.fenvevo.merchant.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Tracks the best known location from all providers and scans for updates. Scanning is started and
 * stopped through the handler, so a delayed stop can be cancelled by a later start.
 */
public class AndroidLocationManager implements LocationListener, LocationManager {

    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;

    private static final long END_SCANNING_GRACE_PERIOD = DateUtils.SECOND_IN_MILLIS * 3;

    static final long LOCATION_SCAN_INTERVAL = DateUtils.MINUTE_IN_MILLIS * 2;

    private static final int MSG_ID_STOP = 0;

    private Location mLatestLocation;

    private int mLocationUpdateCount;

    private android.location.LocationManager mLocationManager;

    private final AtomicBoolean mLocationScanningEnabled;

    private final LocationManagerHandler mHandler;

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager) {
        mLocationManager = locationManager;
        mLocationScanningEnabled = new AtomicBoolean();

        fetchBestLastKnownLocation();
        String.format("Starting up with initial location: %s", mLatestLocation);

        mHandler = new LocationManagerHandler(this);
    }

    /**
     * Orders two fixes by age first, then accuracy, then provider. Fixes more than
     * LOCATION_SCAN_INTERVAL (120000 ms) apart are decided by age alone.
     */
    private static boolean isBetterLocation(Location location,
                                            Location currentBestLocation) {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > LOCATION_SCAN_INTERVAL;
        boolean isSignificantlyOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the
        // new location
        // because the user has likely moved
        if (isSignificantlyNewer) {
            return true;
        }
        else if (isSignificantlyOlder) {
            // If the new location is more than two minutes older, it must be worse
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = currentBestLocation.getProvider().equals(location.getProvider());

        // Determine location quality using a combination of timeliness, accuracy, and source
        return isMoreAccurate
                || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider;
    }

    /**
     * Get the best last known location from all last known locations of the
     * Location Providers
     */
    private Location fetchBestLastKnownLocation() {
        List<String> providers = getAllProviders();
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l != null && isBetterLocation(l, mLatestLocation)) {
                mLatestLocation = l;
            }
        }
        return mLatestLocation;
    }

    private List<String> getAllProviders() {
        return getProviders(false);
    }

    private List<String> getEnabledProviders() {
        return getProviders(true);
    }

    private List<String> getProviders(boolean enabledOnly) {
        List<String> providers = mLocationManager.getProviders(enabledOnly);
        if (providers == null) {
            return Collections.emptyList();
        }
        // Exclude LocationManager.PASSIVE_PROVIDER, as it's basically pointless for situations in which we want to fetch
        // location. We need either just the cached location, or active location resolution...
        return (providers.size() != 1 || !providers.get(0).equals(android.location.LocationManager.PASSIVE_PROVIDER)) ? providers : Collections.<String>emptyList();
    }

    private void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
        mLocationScanningEnabled.set(false);
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity activity) {
        listener.onStatus(!getEnabledProviders().isEmpty(), true);
    }

    @Override
    public void endLocationScanning() {
        // The stop is delayed by 3 s so that a startLocationScanning call within that window can
        // remove the message and keep the current scan running.
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    @Override
    public Location getLatestLocation() {
        return fetchBestLastKnownLocation();
    }

    @Override
    public boolean hasRecentLocation() {
        // Refreshes from the providers' last known fixes before answering, so a cached fix counts
        // as recent regardless of its age.
        fetchBestLastKnownLocation();
        return mLatestLocation != null;
    }

    /**
     * Keeps the better of the new and the latest location and stops updates once enough have arrived.
     *
     * @param location the new location.
     */
    @Override
    public void onLocationChanged(Location location) {
        String.format("Location changed! %s", location);
        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }
        // Basically, that 120 secs is a lie, as it stops updates straight away when that many providers
        // happen to give an update, but lets slow down an unstoppable train called updates.
        if (++mLocationUpdateCount > getEnabledProviders().size()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void requestLocationUpdates() {
        // Callers must start scanning first, otherwise this throws. Each call also resets the
        // update counter.
        if (!mLocationScanningEnabled.get()) {
            throw new IllegalStateException("Location scanning was not started");
        }
        mLocationUpdateCount = 0;
        for (String provider : getEnabledProviders()) {
            String.format("> provider: %s", provider);
            // The minimum distance is 0, so only the interval throttles updates. Providers
            // disabled at this moment get no request.
            mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0.0f, this);
        }
    }

    @Override
    public void startLocationScanning() {
        // Avoid triggering this order twice in order not to cause an unnecessary i/o
        // Don't end scanning before the START of scanning (avoid a silly race condition)
        mHandler.removeMessages(MSG_ID_STOP);
        // We are already running
        if (mLocationScanningEnabled.getAndSet(true)) {
            return;
        }

        requestLocationUpdates();
    }

    /**
     * Holds the manager weakly so that a pending delayed stop does not keep it alive. If the
     * manager is gone, the message is dropped.
     */
    public static class LocationManagerHandler extends Handler {

        private WeakReference<AndroidLocationManager> mAndroidLocationManagerRef;

        public LocationManagerHandler(AndroidLocationManager androidLocationManager) {
            mAndroidLocationManagerRef = new WeakReference<>(androidLocationManager);
        }

        @Override
        public void handleMessage(Message msg) {
            AndroidLocationManager androidLocationManager = mAndroidLocationManagerRef.get();
            if (androidLocationManager != null) {
                switch (msg.what) {
                    case MSG_ID_STOP: {
                        androidLocationManager.stopLocationUpdates();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

    }
}
