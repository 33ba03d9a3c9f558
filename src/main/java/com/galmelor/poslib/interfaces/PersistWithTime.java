package com.galmelor.poslib.interfaces;

import java.util.Date;

/**
 * A bean saved with the time of the change.
 */
public interface PersistWithTime {
    void persistWithTime(Date time);
}
