/*
 * Request for a transaction derived from an earlier one, which the class-level constraint requires
 * to carry a device transaction id. Every constraint here, the class-level one included, belongs
 * only to TmsApiValidationGroup, so validating with the default group checks none of them.
 */
package pl.dortanex.mpos.tms.api;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;

import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;
import pl.dortanex.mpos.tms.api.validation.transaction.DeviceTransactionIdPresence;

@DeviceTransactionIdPresence(groups = { TmsApiValidationGroup.class })
public class POSDerivedTransactionRequest extends POSRequest {
	private static final long serialVersionUID = 8795712259185729935L;
	// Zero passes; only negative amounts fail.
	@Min(value = 0, message = "Amount must not be negative", groups = { TmsApiValidationGroup.class })
	private long amount;
	// @Valid cascades into the currency, so its NotBlank code check runs in the same group.
	@NotNull(message = "Empty currency", groups = { TmsApiValidationGroup.class })
	@Valid
	private POSRequestCurrency currency;
	// An empty string matches, and Bean Validation treats a null description as valid; for
	// example, "Order 12" passes and "Order #12" fails.
	@Pattern(regexp = "[a-zA-Z0-9 ]*", message = "Description must contain only alphanumeric and space characters", groups = {
	        TmsApiValidationGroup.class })
	private String description;
	// REVERT applies whenever the caller leaves the mode unset.
	private TimeoutMode timeoutMode = TimeoutMode.REVERT;

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public void setCurrency(POSRequestCurrency currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTimeoutMode(TimeoutMode timeoutMode) {
		this.timeoutMode = timeoutMode;
	}

	public long getAmount() {
		return amount;
	}

	public POSRequestCurrency getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public TimeoutMode getTimeoutMode() {
		return timeoutMode;
	}
}
