/*
 * Fetches the current position of every delivery driver from the server and broadcasts the result
 * as an app-wide Intent. run makes one blocking request, then handleResponse walks the "data"
 * array, using parseDriver for each driver and getDriverRoute for its coordinates, and totals the
 * optional order list. Drivers without usable coordinates are left out. Every error is logged and
 * swallowed, so a failed run sends no broadcast at all.
 */
package org.velterix.galmelor.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.requests.ClientWithCoordinatesGetRequest;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.utils.helpers.DriverCoordinates;

public class GetDriversCoordinatesTask implements Runnable {

    /**
     * Intent action for the broadcast; receivers must filter on this exact string.
     */
    public static final String ACTION_DELIVERY_REFRESH = "refresh_delivery_drivers";
    /**
     * Bundle key under which the parcelable driver list is stored, shared with whoever reads the
     * broadcast.
     */
    public static final String ACTION_DELIVERY_DRIVER_LIST = "action_delivery_driver_list";

    public final GalmelorApplication app;

    public GetDriversCoordinatesTask(GalmelorApplication app) {
        this.app = app;
    }

    /**
     * Builds one DriverCoordinates per entry of "data" and broadcasts the whole list once. A
     * missing "driver" or "driver_route" key, a bad UUID or a non-numeric price throws inside the
     * try, so a single malformed entry drops the whole batch.
     */
    public final void handleResponse(JSONObject coordinatesResponse) {
        try {
            if (coordinatesResponse.getBoolean("status")) {
                ArrayList<DriverCoordinates> driverCoordinatesList = new ArrayList<>();

                JSONArray jsonArray = coordinatesResponse.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Stays empty when the entry has no "orders" key, so such drivers get a blank
                    // summary and zero active orders.
                    String totalText = "";
                    JSONObject routeResponse = jsonArray.getJSONObject(i);
                    User driver = parseDriver(routeResponse.getJSONObject("driver"));
                    JSONObject coordinatesJson = getDriverRoute(routeResponse.getJSONObject("driver_route"));
                    int activeOrders = 0;
                    if (routeResponse.has("orders")) {
                        JSONArray orders = routeResponse.getJSONArray("orders");
                        activeOrders = orders.length();
                        double total = 0;
                        for (int j = 0; j < orders.length(); j++) {
                            total = total + orders.getJSONObject(j).getDouble("gross_price_total");
                        }
                        // Example: orders priced 10.5 and 4.5 give activeOrders 2 and total 15.0,
                        // so the text is "2 - " followed by the money string for 15.0.
                        totalText = activeOrders + " - " + PBLStringUtils.getMoneyStringWithoutCurrency(total);
                    }
                    // Drivers whose route has no complete coordinate pair are skipped here rather
                    // than added with empty positions.
                    if (coordinatesJson != null) {
                        driverCoordinatesList.add(
                                new DriverCoordinates(
                                        driver.getId(),
                                        driver.getName(),
                                        driver.getSurname(),
                                        driver.getImageMediumPath(),
                                        driver.getEmail(),
                                        coordinatesJson.getDouble("longitude"),
                                        coordinatesJson.getDouble("latitude"),
                                        activeOrders,
                                        totalText
                                )
                        );
                    }
                }
                broadcastDriverList(driverCoordinatesList);
            } else {
                Log.e(GetDriversCoordinatesTask.class.getSimpleName(), "ServerResponse: " + coordinatesResponse);
            }
        } catch (Exception e) {
            Log.e(GetDriversCoordinatesTask.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Sends the list as a system broadcast through the application context, so any registered
     * receiver for ACTION_DELIVERY_REFRESH gets it, even an empty list.
     */
    public final void broadcastDriverList(ArrayList<DriverCoordinates> driverCoordinatesList) {
        Intent intent = new Intent(ACTION_DELIVERY_REFRESH);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ACTION_DELIVERY_DRIVER_LIST, driverCoordinatesList);
        intent.putExtras(bundle);

        app.sendBroadcast(intent);
    }

    /**
     * Returns the nested "coordinates" object only when it is present, not JSON null, and has both
     * "longitude" and "latitude"; otherwise returns null, which handleResponse treats as "skip
     * this driver".
     */
    public final JSONObject getDriverRoute(JSONObject coordinatesObject) throws JSONException {
        if (!coordinatesObject.isNull("coordinates")) {
            JSONObject coordinatesJson = coordinatesObject.getJSONObject("coordinates");

            if (coordinatesJson.has("longitude") && coordinatesJson.has("latitude")) {
                return coordinatesJson;
            }
        }
        return null;
    }

    /**
     * Copies the driver JSON into a fresh User. Each field becomes null when its key is absent or
     * JSON null, and "id" must be a valid UUID string or UUID.fromString throws.
     */
    public final User parseDriver(JSONObject driver) throws JSONException {
        User user = new User();
        user.setName(driver.isNull("name") ? null : driver.getString("name"));
        user.setSurname(driver.isNull("surname") ? null : driver.getString("surname"));
        user.setEmail(driver.isNull("email") ? null : driver.getString("email"));
        user.setImageMediumPath(driver.isNull("avatar_medium_path") ? null : driver.getString("avatar_medium_path"));
        user.setPhone(driver.isNull("phone") ? null : driver.getString("phone"));
        user.setId(driver.isNull("id") ? null : UUID.fromString(
                driver.getString("id"))
        );
        return user;
    }

    @Override
    public void run() {
        try {
            // The request runs synchronously on whatever thread runs this task, so the task must
            // not be run on the main thread.
            JSONObject coordinatesResponse = new ClientWithCoordinatesGetRequest(app).getResponseObject();
            handleResponse(coordinatesResponse);
        } catch (Exception e) {
            Log.e(GetDriversCoordinatesTask.class.getSimpleName(), e.toString(), e);
        }
    }
}
