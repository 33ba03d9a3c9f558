/*
 * Asks to confirm a transaction; it adds no fields, and its class-level constraint, checked only
 * in TmsApiValidationGroup, requires a host transaction id.
 */
package pl.dortanex.mpos.tms.api;

import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;
import pl.dortanex.mpos.tms.api.validation.transaction.HostTransactionIdPresence;

@HostTransactionIdPresence(groups = { TmsApiValidationGroup.class })
public class POSConfirmationRequest extends POSRequest {
	private static final long serialVersionUID = -7579420420231445823L;
}
