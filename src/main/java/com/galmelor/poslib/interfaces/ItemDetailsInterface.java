package com.galmelor.poslib.interfaces;

/**
 * A screen showing an order item's details.
 */
public interface ItemDetailsInterface {
    void onChange(boolean value);
}
