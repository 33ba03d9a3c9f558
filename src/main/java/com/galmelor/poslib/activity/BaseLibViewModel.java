package com.galmelor.poslib.activity;

import androidx.lifecycle.ViewModel;

/**
 * The state of a screen that outlives its recreation; it keeps the key of the screen started for
 * a result, so the result still reaches its callback after a rotation.
 */
public class BaseLibViewModel extends ViewModel {

    public String pendingResultKey;

    public String getPendingResultKey() {
        return pendingResultKey;
    }

    public void setPendingResultKey(String pendingResultKey) {
        this.pendingResultKey = pendingResultKey;
    }
}
