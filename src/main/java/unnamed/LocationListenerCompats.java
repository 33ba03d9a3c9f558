/*
 * Static defaults for location-listener callbacks. Only the list form of onLocationChanged does
 * any work, replaying a batch as single-location calls; the other hooks ignore their input.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListenerCompats {
    public static void onFlushComplete(LocationListenerCompat locationListenerCompat, int requestCode) {
    }

    public static void onLocationChanged(LocationListenerCompat locationListenerCompat, List list) {
        // Each element is cast to Location and delivered in list order. An empty list makes no
        // calls, a null list throws NullPointerException, and an element that is not a Location
        // throws ClassCastException.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Location location = (Location) list.get(i);
            locationListenerCompat.onLocationChanged(location);
        }
    }

    public static void onProviderDisabled(LocationListenerCompat locationListenerCompat, String provider) {
    }

    public static void onProviderEnabled(LocationListenerCompat locationListenerCompat, String provider) {
    }

    public static void onStatusChanged(LocationListenerCompat locationListenerCompat, String provider, int status, Bundle extras) {
    }
}
