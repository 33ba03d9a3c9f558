package com.galmelor.poslib.helpers.activityresult;

import android.content.Intent;

/**
 * Called with the result data when a screen started for a result ends any other way.
 */
public interface OnActivityCancel {
    void onCancel(Intent data);
}
