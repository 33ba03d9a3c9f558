package com.galmelor.poslib.interfaces;

/**
 * Something that saves itself off the main thread.
 */
public interface OnNotMainThreadSaveInterface {
    void save(Object... params);
}
