/*
 * Snapshot of what a terminal is allowed to do: its entry modes, transaction types and DCC
 * eligibility. It is built from a parametrization response and stamped with the time of
 * conversion. Lombok supplies getters, equality and a builder whose @Singular set methods collect
 * entries.
 */
package pl.dortanex.mpos.model;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.Wither;

import pl.dortanex.mpos.payment.model.TransactionMode;
import pl.dortanex.mpos.tms.api.EntryMode;
import pl.dortanex.mpos.tms.api.POSTerminalParametrizationResponse;
import pl.dortanex.mpos.tms.api.TransactionType;

@Getter @ToString @EqualsAndHashCode @AllArgsConstructor @Builder
public class TerminalPermissions {
	@NonNull @Wither @Singular
	private final Set<EntryMode> availableEntryModes;
	@NonNull @Wither @Singular
	private final Set<TransactionType> availableTransactionTypes;

	@NonNull
	private final boolean dccEligible;
	@NonNull
	private final Date lastRefreshTime;

	public boolean canEqual(Object o) {
		return o instanceof TerminalPermissions;
	}

	/**
	 * Card-present is always offered, and manual entry is added only when KEY_ENTERED is among the
	 * entry modes. Each call builds a new mutable set.
	 */
	public Set<TransactionMode> getAvailableTransactionModes() {
		final HashSet<TransactionMode> transactionModes = new HashSet<>();
		transactionModes.add(TransactionMode.CARD_PRESENT);
		if (availableEntryModes.contains(EntryMode.KEY_ENTERED)) {
			transactionModes.add(TransactionMode.MANUAL_ENTRY);
		}
		return transactionModes;
	}

	/**
	 * lastRefreshTime is the local time of this call, not a value taken from the response.
	 */
	public static TerminalPermissions fromTerminalParametrizationResponse(POSTerminalParametrizationResponse response) {
		return TerminalPermissions.builder()
				.availableEntryModes(response.getAvailableEntryModes())
				.availableTransactionTypes(response.getAvailableTransactionTypes())
				.dccEligible(response.isDccEligible())
				.lastRefreshTime(new Date())
				.build();
	}
}
