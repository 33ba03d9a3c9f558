package com.galmelor.poslib.interfaces;

/**
 * Marks the order bean for the pulled-bean checks.
 */
public interface CheckOrderInterface {
}
