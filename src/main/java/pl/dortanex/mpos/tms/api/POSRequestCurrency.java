/*
 * Currency in a request: a required code and an optional alphabetic code; POSCurrency extends it
 * with response-side fields.
 */
package pl.dortanex.mpos.tms.api;

import java.io.Serializable;

import org.hibernate.validator.constraints.NotBlank;

import pl.dortanex.mpos.tms.api.validation.TmsApiValidationGroup;

public class POSRequestCurrency implements Serializable {
    private static final long serialVersionUID = 8911701104686064538L;

    /**
     * NotBlank rejects null, empty and whitespace-only codes, but only when validating with
     * TmsApiValidationGroup; codeAlpha has no constraint.
     */
    @NotBlank(message = "Empty currency code", groups = TmsApiValidationGroup.class)
    private String code;

    private String codeAlpha;

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeAlpha(String codeAlpha) {
        this.codeAlpha = codeAlpha;
    }

    public String getCode() {
        return code;
    }

    public String getCodeAlpha() {
        return codeAlpha;
    }

}
