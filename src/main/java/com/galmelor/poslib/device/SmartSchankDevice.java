package com.galmelor.poslib.device;

import android.util.Log;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.List;

/**
 * Stand-in for the SmartSchank beer-tap controller that a location or a room names by IP and
 * port. The controller's protocol is nowhere in this program, so nothing is sent to it: the
 * credits are only logged, and a release is booked on the order line as the real device's
 * answer would be.
 */
public class SmartSchankDevice {

    private static final String LOG_TAG = "SmartSchankDevice";

    private final String ip;
    private final int port;

    public SmartSchankDevice(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /**
     * Gives the tap the drinks of these lines to pour.
     */
    public void sendCredits(List<OrderItem> orderItems) {
        for (OrderItem orderItem : orderItems) {
            Log.i(LOG_TAG, "credits for " + ip + ":" + port + ": " + orderItem.getQuantity() + " x " + orderItem.getId());
        }
    }

    /**
     * The line is settled at the tap without pouring: it is marked released and stored.
     */
    public void setSmartSchankReleased(OrderItem orderItem) {
        orderItem.setSmartSchankReleased(true);
        orderItem.persistWithTime(PBLDateUtils.getDate());
    }
}
