package com.galmelor.poslib.interfaces;

/**
 * A task whose listener subscribes before it runs and unsubscribes when it is no longer wanted.
 */
public interface Subscriber<T> {
    void subscribe(T listener);

    void unsubscribe();
}
