/*
 * Carries the order channel and, optionally, why no CVV2 is present. Lombok supplies getters,
 * setters and a builder. The all-args constructor is private, so outside code creates instances
 * through the builder.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;

@Getter
@Setter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ManualInfo implements Serializable {

	private static final long serialVersionUID = 298971196957844899L;

	/**
	 * Required only under TmsApiValidationGroup; cvv2AbsenceReason has no rule.
	 */
	@NotNull(groups = { TmsApiValidationGroup.class })
	private ManualEntryMode manualEntryMode;

	private Cvv2AbsenceReason cvv2AbsenceReason;

}
