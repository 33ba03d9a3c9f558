package com.galmelor.poslib.utils;

import java.util.Date;

/**
 * When something (an item, a set, a discount) may be sold or applied: which kinds of limit apply
 * (a bit per Discount.Availability kind) and the limits themselves.
 */
public interface AvailabilityInterface {
    int getAvailabilityTypeMask();

    long getAvailableDateMask();

    Date getAvailableStartAt();

    Date getAvailableEndsAt();

    int getAvailableWeekdayMask();

    String getAvailableFrom();

    String getAvailableTo();
}
