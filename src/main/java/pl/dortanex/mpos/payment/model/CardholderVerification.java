/*
 * Value object pairing a CardholderIdMethod with a CardholderVerificationResult. The constructor
 * and both setters require each of them non-null and throw NullPointerException naming the field
 * otherwise. equals, hashCode and toString derive from these two fields only. equals follows the
 * canEqual pattern, so a subclass can refuse equality with a plain instance. Because the fields
 * are mutable, changing one after the object is placed in a hash-based collection changes its hash
 * code.
 */
package pl.dortanex.mpos.payment.model;

import lombok.NonNull;

import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;

public class CardholderVerification
{
    @NonNull
    private CardholderIdMethod cardholderIdMethod;
    @NonNull
    private CardholderVerificationResult cardholderVerificationResult;

    public CardholderVerification(@NonNull CardholderIdMethod cardholderIdMethod,
                                  @NonNull CardholderVerificationResult cardholderVerificationResult) {
        if (cardholderIdMethod == null) {
            throw new NullPointerException("cardholderIdMethod");
        }
        if (cardholderVerificationResult == null) {
            throw new NullPointerException("cardholderVerificationResult");
        }
        this.cardholderIdMethod = cardholderIdMethod;
        this.cardholderVerificationResult = cardholderVerificationResult;
    }

    /**
     * equals calls this on the other object, so a subclass overriding it to require its own type
     * makes equality fail in both directions.
     */
    public boolean canEqual(Object other) {
        return other instanceof CardholderVerification;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CardholderVerification)) {
            return false;
        }
        CardholderVerification other = (CardholderVerification) o;
        // Asking the other object rather than this one keeps equals symmetric when the other is a
        // subclass with its own canEqual.
        if (!other.canEqual(this)) {
            return false;
        }
        CardholderIdMethod thisIdMethod = getCardholderIdMethod();
        CardholderIdMethod otherIdMethod = other.getCardholderIdMethod();
        // Null-tolerant comparison: both null counts as equal, otherwise the enum equals decides.
        if (thisIdMethod == null ? otherIdMethod != null : !thisIdMethod.equals(otherIdMethod)) {
            return false;
        }
        CardholderVerificationResult thisResult = getCardholderVerificationResult();
        CardholderVerificationResult otherResult = other.getCardholderVerificationResult();
        if (thisResult == null ? otherResult != null : !thisResult.equals(otherResult)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        CardholderIdMethod idMethod = getCardholderIdMethod();
        // With field hashes h1 and h2 the result is (h1 + 59) * 59 + h2; for example h1 = 1 and h2
        // = 2 give 60 * 59 + 2 = 3542. Large hashes wrap around silently in int arithmetic.
        int result = (idMethod == null ? 0 : idMethod.hashCode()) + 59;
        CardholderVerificationResult verificationResult = getCardholderVerificationResult();
        // A null field contributes 0, mirroring the null handling in equals so equal objects hash
        // alike.
        return result * 59 + (verificationResult != null ? verificationResult.hashCode() : 0);
    }

    public void setCardholderIdMethod(@NonNull CardholderIdMethod cardholderIdMethod) {
        if (cardholderIdMethod == null) {
            throw new NullPointerException("cardholderIdMethod");
        }
        this.cardholderIdMethod = cardholderIdMethod;
    }

    public void setCardholderVerificationResult(@NonNull CardholderVerificationResult cardholderVerificationResult) {
        if (cardholderVerificationResult == null) {
            throw new NullPointerException("cardholderVerificationResult");
        }
        this.cardholderVerificationResult = cardholderVerificationResult;
    }

    @Override
    public String toString() {
        return "CardholderVerification(cardholderIdMethod=" + getCardholderIdMethod()
                + ", cardholderVerificationResult=" + getCardholderVerificationResult() + ")";
    }

    @NonNull
    public CardholderIdMethod getCardholderIdMethod() {
        return this.cardholderIdMethod;
    }

    @NonNull
    public CardholderVerificationResult getCardholderVerificationResult() {
        return this.cardholderVerificationResult;
    }
}
