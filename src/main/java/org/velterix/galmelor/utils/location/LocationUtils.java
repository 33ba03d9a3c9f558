/*
 * Helpers that start and stop the driver location updates, check the device location settings and
 * turn a fix into JSON. startLocation and stopLocation both use the shared DriverLocationListener,
 * which sends each accepted fix through locationToJson. checkLocation only asks the settings
 * service whether a high accuracy request can be met, and on a resolvable failure it shows the
 * system dialog on the given activity.
 */
package org.velterix.galmelor.utils.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.activities.BistroActivity;

public class LocationUtils {

    /**
     * Produces {"longitude", "latitude", "velocity"} in degrees and meters per second. A fix
     * without speed reports 0.0, so the key is always present.
     */
    public static JSONObject locationToJson(Location location) throws JSONException {
        JSONObject locationJson = new JSONObject();
        locationJson.put("longitude", location.getLongitude());
        locationJson.put("latitude", location.getLatitude());
        if (location.hasSpeed()) {
            locationJson.put("velocity", location.getSpeed());
        } else {
            locationJson.put("velocity", 0.0);
        }
        return locationJson;
    }

    /**
     * Only API level 23 and above are checked here.
     */
    public static void checkLocation(BistroActivity bistroActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (bistroActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                bistroActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            // A desired interval of 1000 ms with a minimum interval of 5000 ms. This request is
            // only handed to the settings check and never used to receive updates.
            LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000).setMinUpdateIntervalMillis(5000).build();

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);

            // The check runs asynchronously. Only failure has a listener, so a passing check does
            // nothing.
            Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(bistroActivity).checkLocationSettings(builder.build());

            // Ask the user to enable location settings when they can be resolved
            task.addOnFailureListener(e -> {
                // The failure is read as an ApiException to get its status code. Any code other
                // than RESOLUTION_REQUIRED is ignored and no dialog appears.
                if (((ApiException) e).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        if (e instanceof ResolvableApiException) {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The user's answer comes back to bistroActivity's activity result
                            // with request code 9532.
                            rae.startResolutionForResult(bistroActivity, 9532);
                        }
                    } catch (Exception ex) {
                        Log.e("LocationUtils", ex.toString(), ex);
                    }
                }
            });
        }
    }

    /**
     * Registers for GPS updates (network updates when only coarse permission is held) at most
     * every 30 seconds and only after 50 meters of movement.
     * Below API 23 permissions are granted at install.
     */
    public static void startLocation(GalmelorApplication application) {
        // Below API 23 this is true at once, so GPS is chosen without asking for any permission.
        boolean fine = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine || application.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
            String provider = fine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Because the listener is the singleton, calling this again replaces the existing
            // registration in LocationManager instead of adding a second one.
            locationManager.requestLocationUpdates(provider, 30000, 50, DriverLocationListener.getInstance(application));
        }
    }

    /**
     * Uses the same permission gate as startLocation, then removes the shared listener from
     * LocationManager.
     */
    public static void stopLocation(GalmelorApplication application) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (application.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                application.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
            // If no listener existed yet, getInstance creates one and there is nothing registered
            // to remove.
            locationManager.removeUpdates(DriverLocationListener.getInstance(application));
        }
    }
}
