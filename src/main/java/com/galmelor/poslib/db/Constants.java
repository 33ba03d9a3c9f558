package com.galmelor.poslib.db;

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
     * 2020-01-01T00:00:00Z: a work time that starts or ends before it means the device clock was
     * wrong.
     */
    Date BORDER_DATE_TIME = new Date(1577836800000L);
}
