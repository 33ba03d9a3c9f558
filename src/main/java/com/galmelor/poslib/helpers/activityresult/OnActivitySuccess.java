package com.galmelor.poslib.helpers.activityresult;

import android.content.Intent;

/**
 * Called with the result data when a screen started for a result ends with RESULT_OK.
 */
public interface OnActivitySuccess {
    void onSuccess(Intent data);
}
