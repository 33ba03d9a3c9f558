package com.galmelor.poslib.interfaces;

import android.content.Intent;
import android.os.Bundle;

import com.galmelor.poslib.db.beans.AbstractBean;

/**
 * Hands beans, and the current order, on to the next screen through a bundle or an intent.
 */
public interface OnPassableObjectListener {
    void prepareBeanToPass(Bundle bundle, AbstractBean bean, String bundleKey, String passKey);

    void prepareBeanToPass(Intent intent, AbstractBean bean, String intentKey, String passKey);

    void prepareCurrentOrderToPass(Bundle bundle);

    void prepareCurrentOrderToPass(Intent intent);
}
