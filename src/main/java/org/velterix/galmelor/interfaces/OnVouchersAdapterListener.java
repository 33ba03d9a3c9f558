/*
 * Extends OnGetAppListener so a vouchers adapter can also read the current VoucherCode.
 */
package org.velterix.galmelor.interfaces;

import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.interfaces.OnGetAppListener;

public interface OnVouchersAdapterListener extends OnGetAppListener {
    VoucherCode getVoucherCode();
}
