/*
 * Estimates the great-circle distance between two points with the spherical law of cosines and
 * returns it as text with two decimals and " km", or "-" when a nullable coordinate is missing.
 */
package org.velterix.galmelor.utils.helpers;

import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.OrderClient;

import org.osmdroid.util.GeoPoint;

public class DistanceCalculator {

    public static double toRadians(double deg) {
        return deg * Math.PI / 180.0;
    }

    public static double toDegrees(double rad) {
        return rad * 180.0 / Math.PI;
    }

    public static String getDistance(Location from, OrderClient to) {
        if(from.getLatitude()==null || from.getLongitude()==null) {
            return "-";
        }
        double lat1 =from.getLatitude();
        double lon1 =from.getLongitude();
        if(to.getLatitude()==null || to.getLongitude()==null) {
            return "-";
        }
        double lat2 = to.getLatitude();
        double theta = lon1 - to.getLongitude();
        double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        // Rounding can push the cosine slightly past ±1, which would make acos return NaN, so it
        // is clamped first.
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = toDegrees(dist);
        // The angle in degrees is turned into statute miles at 69.09 per degree, then into
        // kilometres, so one degree gives about 111.19 km.
        dist = dist * 69.09;
        dist = dist * 1.609344;
        return String.format("%.2f", dist)+" km";
    }

    /**
     * Same formula with the roles swapped; only the Location coordinates are nullable here, and
     * the result does not depend on the order of the points.
     */
    public static String getDistance(Location from, GeoPoint to) {
        double lat1 = to.getLatitude();
        double lon1 = to.getLongitude();
        if(from.getLatitude()==null || from.getLongitude()==null) {
            return "-";
        }
        double lat2 = from.getLatitude();
        double theta = lon1 - from.getLongitude();
        double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = toDegrees(dist);
        dist = dist * 69.09;
        dist = dist * 1.609344;
        return String.format("%.2f", dist)+" km";
    }
}
