/*
 * Receives location updates for a driver and passes each accurate fix on as the broadcast
 * "bundle_new_location", carrying the coordinates as a JSON string. When a provider is disabled it
 * broadcasts "bundle_check_location_settings". A single shared instance is used so that
 * LocationUtils registers and removes the same listener object.
 */
package org.velterix.galmelor.utils.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;

public class DriverLocationListener implements LocationListener {

    /**
     * Created by the first getInstance call. The application passed on later calls is ignored.
     */
    public static DriverLocationListener instance;

    public final GalmelorApplication application;

    public DriverLocationListener(GalmelorApplication application) {
        this.application = application;
    }

    public static DriverLocationListener getInstance(GalmelorApplication application) {
        if (instance == null) {
            instance = new DriverLocationListener(application);
        }
        return instance;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        try {
            // Accuracy is a radius in meters. A fix of 12 m is sent, while fixes of 20 m or more,
            // or fixes without any accuracy, are dropped.
            if (location.hasAccuracy() && location.getAccuracy() < 20) {
                JSONObject locationJson = LocationUtils.locationToJson(location);
                Intent intent = new Intent("bundle_new_location");
                intent.putExtra("bundle_coordinates", locationJson.toString());
                application.sendBroadcast(intent);
            }
        } catch (Exception ex) {
            // JSON and broadcast failures are logged and swallowed, so a bad fix does not stop
            // later updates.
            Log.e(DriverLocationListener.class.getSimpleName(), ex.toString(), ex);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // Sent for every disabled provider, with no check of which provider it was.
        application.sendBroadcast(new Intent("bundle_check_location_settings"));
    }
}
