/*
 * Grades how fresh a last-update time is, using thresholds that are multiples of
 * POSlibApp.LONG_SYNC_INTERVAL, and maps each grade to a connection icon drawable.
 */
package com.galmelor.poslib.enums;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;

import java.util.Date;

public enum ConnectionState {
    good,
    waiting,
    error;

    private ConnectionState() {
    }

    /**
     * The interval is treated as milliseconds, since it is added to epoch millis. With an interval
     * I, a date more than 6I old gives error, more than 2I old gives waiting, and anything else
     * gives good. With I = 10 s, an update 30 s old is waiting. The comparisons are strict, so an
     * update exactly 2I old is still good. A future date is good, and a null date is error.
     */
    public static ConnectionState getConnectionState(Date date) {
        if (date != null) {
            long updateDate = date.getTime();
            long currentDate = System.currentTimeMillis();

            if (currentDate > updateDate + getErrorPeriod()) {
                return error;
            } else if (currentDate > updateDate + getWaitingConnection()) {
                return waiting;
            } else {
                return good;
            }

        } else {
            return error;
        }
    }

    public static long getErrorPeriod() {
        return POSlibApp.LONG_SYNC_INTERVAL * 6L;
    }

    /**
     * Ten intervals; the grading in getConnectionState does not use this value.
     */
    public static long getReconnectPeriod() {
        return POSlibApp.LONG_SYNC_INTERVAL * 10L;
    }

    public static long getWaitingConnection() {
        return POSlibApp.LONG_SYNC_INTERVAL * 2L;
    }

    public static ConnectionState[] getAllStates() {
        return new ConnectionState[]{good, waiting, error};
    }

    public int getConnectionIcon() {
        switch (this) {
            case good:
                return R.drawable.icon_connection;
            case waiting:
                return R.drawable.icon_connection_warn;
            case error:
                return R.drawable.icon_connection_error;
            default:
                return R.drawable.icon_connection;
        }
    }
}
