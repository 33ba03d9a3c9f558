package com.galmelor.poslib.db;

import android.Manifest;

import java.util.Date;

/**
 * The shared values that are not table or column names (those are in Contract).
 */
public interface Constants {

    /**
     * Keys under which the kitchen display and the presentation (customer display) roles are kept
     * in the KDS settings map.
     */
    int KITCHEN_TYPE_PORT = 1;

    int PRESENTATION_TYPE_PORT = 2;

    /**
     * The warning name for @SuppressWarnings on unchecked casts.
     */
    String UNCHECKED = "unchecked";

    /**
     * 2020-01-01T00:00:00Z: a work time that starts or ends before it means the device clock was
     * wrong.
     */
    Date BORDER_DATE_TIME = new Date(1577836800000L);

    /**
     * The runtime permissions of the manifest that the app asks for before Android 12 (API 31).
     */
    String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS
    };

    /**
     * From API 31 Bluetooth devices need the nearby-devices permissions too.
     */
    String[] REQUIRED_PERMISSIONS_API31 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };

    /**
     * From API 33 notifications need a permission too.
     */
    String[] REQUIRED_PERMISSIONS_API33 = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.POST_NOTIFICATIONS
    };
}
