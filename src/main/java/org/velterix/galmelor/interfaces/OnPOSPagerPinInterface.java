/*
 * Exposes the BistroActivity host and receives either the entered PIN or an exception.
 */
package org.velterix.galmelor.interfaces;

import org.velterix.galmelor.activities.BistroActivity;

public interface OnPOSPagerPinInterface {
    BistroActivity getBistroActivity();

    void onSuccess(String pin);

    void onError(Exception exception);
}
