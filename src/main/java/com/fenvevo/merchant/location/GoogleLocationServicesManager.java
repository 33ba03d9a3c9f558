/*
 * Wraps the Play services fused location client and settings client behind the LocationManager
 * interface. One low-power request with a two-minute interval is used both to check the device's
 * location settings and to drive periodic updates. areLocationServicesEnabled reports its result
 * asynchronously and may open the system resolution dialog. The cached mLatestLocation is written
 * from two places: the update callback while scanning runs, and a non-blocking poll of the
 * provider when callers ask for a location. mIsUpdating pairs each registration with one removal,
 * so startLocationScanning must run before any callback-fed location can arrive.
 */
package com.fenvevo.merchant.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.fenvevo.android.logging.Log;

import java.util.Objects;

import javax.inject.Inject;

/**
 * No runtime permission check is made anywhere in this class, so location permission must already
 * be granted before requesting updates or polling availability and last location.
 */
@SuppressLint("MissingPermission")
public class GoogleLocationServicesManager implements LocationManager {

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private LocationCallback mLocationCallback;
    private SettingsClient mSettingsClient;
    /**
     * Stays null until the first fix arrives, and no shown code resets it to null, so once any
     * location is stored a later value can only replace it.
     */
    private Location mLatestLocation;
    /**
     * True from a successful requestLocationUpdates until stopLocationUpdates, so repeated start
     * or stop calls neither register the callback twice nor remove it twice.
     */
    private boolean mIsUpdating;
    /**
     * 2 * 60 * 1000 = 120000 milliseconds, which is two minutes between updates.
     */
    private static final long LOCATION_SCAN_INTERVAL = 2 * 60 * 1000;

    @Inject
    public GoogleLocationServicesManager(SettingsClient settingsClient, FusedLocationProviderClient fusedLocationProviderClient) {
        mSettingsClient = settingsClient;
        mFusedLocationProviderClient = fusedLocationProviderClient;
        // The callback is built here because both requestLocationUpdates and removeLocationUpdates
        // pass this same instance, and removal only works on the instance that was registered.
        setLocationCallback();
    }

    /**
     * A new request is built on each call, but every call yields the same low-power priority and
     * interval, so the settings check matches the updates that are later requested.
     */
    private LocationRequest buildRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(LOCATION_SCAN_INTERVAL);
        return locationRequest;
    }

    private void setLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result is ignored, so the previously cached location is kept.
                if (locationResult != null) {
                    mLatestLocation = locationResult.getLastLocation();
                    Objects.toString(mLatestLocation);
                }
            }
        };
    }

    @Override
    public void areLocationServicesEnabled(final LocationStatusListener listener, final Activity activity) {
        LocationRequest request = buildRequest();
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(request).build();
        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(settingsRequest);

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                listener.onStatus(locationSettingsResponse.getLocationSettingsStates().isLocationUsable(), false);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.getMessage();
                // The resolution dialog is tried only when there is an activity to host it and the
                // failure can be resolved; any other failure goes straight to the final status.
                if (activity != null && e instanceof ResolvableApiException) {
                    // Only a failed attempt to show the dialog falls through to the final status
                    boolean dialogFailed = false;
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The user's choice is delivered to the activity's result handler under
                        // this request code, and this listener is not told about it.
                        resolvable.startResolutionForResult(activity, AndroidLocationManager.LOCATION_RESOLUTION_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e1) {
                        Log.e("Could not show dialog " + e1.getMessage());
                        dialogFailed = true;
                    } finally {
                        // Runs only when the dialog was started, reporting unusable with no
                        // fallback flag, because the dialog may still fix the settings.
                        if (!dialogFailed) {
                            listener.onStatus(false, false);
                        }
                    }
                    // Returning here stops the listener from being called a second time with the
                    // final status below.
                    if (!dialogFailed) {
                        return;
                    }
                }

                // Reached when there is no activity, when the failure is not resolvable, or when
                // the dialog failed to start; for example, a null activity gives onStatus(false,
                // true).
                listener.onStatus(false, true);
            }
        });
    }

    @Override
    public void endLocationScanning() {
        stopLocationUpdates();
    }

    @Override
    public boolean hasRecentLocation() {
        // The poll may refresh the cache first, but the result is true whenever any location has
        // ever been cached, however old it is.
        updateLatestLocation();
        return mLatestLocation != null;
    }

    @Override
    public Location getLatestLocation() {
        // The cache is returned as it is when it is set; the provider is polled only while nothing
        // has been cached, and even then the result may still be null.
        return mLatestLocation != null ? mLatestLocation : updateLatestLocation();
    }

    @Override
    public void requestLocationUpdates() {
        if (!mIsUpdating) {
            mIsUpdating = true;
            LocationRequest request = buildRequest();
            // A null looper makes callbacks arrive on the calling thread's looper, so this must be
            // called from a thread that has one, such as the main thread.
            mFusedLocationProviderClient.requestLocationUpdates(request, mLocationCallback, null);
        }
    }

    @Override
    public void startLocationScanning() {
        requestLocationUpdates();
    }

    /**
     * Returns the same instance that is registered with the provider.
     */
    public LocationCallback getLocationCallback() {
        return mLocationCallback;
    }

    private void stopLocationUpdates() {
        if (mIsUpdating) {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mIsUpdating = false;
        }
    }

    /**
     * Never waits. If the availability task or the last-location task has not finished when it is
     * checked, the cache is returned unchanged; only a successful last-location task overwrites
     * it.
     */
    private Location updateLatestLocation() {
        final Task<LocationAvailability> locationAvailabilityTask = mFusedLocationProviderClient.getLocationAvailability();
        if (locationAvailabilityTask.isComplete() && locationAvailabilityTask.getResult().isLocationAvailable()) {
            final Task<Location> lastLocationTask = mFusedLocationProviderClient.getLastLocation();
            if (lastLocationTask.isSuccessful()) {
                mLatestLocation = lastLocationTask.getResult();
            }
        }
        return mLatestLocation;
    }
}
