/*
 * Parameterless callback signalling that vouchers finished loading.
 */
package org.velterix.galmelor.interfaces;

public interface OnVouchersListener {
    void onVouchersLoaded();
}
