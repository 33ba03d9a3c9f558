/*
 * Handed over with manualInfoRequested; the receiver reports the manual entry mode chosen and the
 * CVV2 absence reason.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

import pl.dortanex.mpos.tms.api.Cvv2AbsenceReason;
import pl.dortanex.mpos.tms.api.ManualEntryMode;

public interface ManualEntryHandler {
    public void updateManualInfo(ManualEntryMode manualEntryMode, Cvv2AbsenceReason absenceReason);
}
