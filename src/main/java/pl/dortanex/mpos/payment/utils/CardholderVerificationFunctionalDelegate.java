/*
 * Collects the cardholder ID method, whether a signature is required, and the signature check
 * result, then turns them into the list of verification entries to report for a payment. A caller
 * sets these values first, then calls getCardholderVerificationList with the user status and any
 * decline reason. The result depends on both the stored state and the arguments, and it can hold
 * one or two entries or be empty.
 */
package pl.dortanex.mpos.payment.utils;

import com.google.common.collect.Lists;

import java.util.List;

import pl.dortanex.mpos.payment.model.CardholderVerification;
import pl.dortanex.mpos.payment.model.DeclineAbortReason;
import pl.dortanex.mpos.payment.model.PaymentUserStatus;
import pl.dortanex.mpos.tms.api.CardholderIdMethod;
import pl.dortanex.mpos.tms.api.CardholderVerificationResult;

public class CardholderVerificationFunctionalDelegate {
    private CardholderIdMethod cardholderIdMethod;
    /**
     * Stays null until set; the list then reports the signature result as UNKNOWN.
     */
    private CardholderVerificationResult cardholderSignatureVerificationResult;
    private boolean cardholderSignatureRequired = false;


    public void setCardholderIdMethod(CardholderIdMethod cardholderIdMethod) {
        this.cardholderIdMethod = cardholderIdMethod;
    }

    public void setCardholderSignatureRequired(boolean cardholderSignatureRequired) {
        this.cardholderSignatureRequired = cardholderSignatureRequired;
    }

    public void setCardholderSignatureVerificationResult(CardholderVerificationResult cardholderSignatureVerificationResult) {
        this.cardholderSignatureVerificationResult = cardholderSignatureVerificationResult;
    }

    public CardholderIdMethod getCardholderIdMethod() {
        return cardholderIdMethod;
    }

    public boolean isCardholderSignatureRequired() {
        return cardholderSignatureRequired;
    }

    public CardholderVerificationResult getCardholderSignatureVerificationResult() {
        return cardholderSignatureVerificationResult;
    }

    /**
     * With PIN, ACCEPTED and signature required, the result is [PIN/CORRECT,
     * SIGNATURE/UNKNOWN-or-set-result]. If the method is null and no signature is required, the
     * list is empty.
     */
    public List<CardholderVerification> getCardholderVerificationList(PaymentUserStatus userStatus, DeclineAbortReason declineReason  ) {
        List<CardholderVerification> list = Lists.newArrayList();

        if(getCardholderIdMethod() == CardholderIdMethod.PIN){
            if(userStatus == PaymentUserStatus.ACCEPTED){
                list.add(new CardholderVerification(CardholderIdMethod.PIN, CardholderVerificationResult.CORRECT));
            }else{
                // Only the two PIN decline reasons mark the PIN as INCORRECT; any other
                // non-accepted status, including a null reason, gives UNKNOWN.
                if(declineReason == DeclineAbortReason.PIN_INVALID || declineReason == DeclineAbortReason.PIN_INCORRECT){
                    list.add(new CardholderVerification(CardholderIdMethod.PIN, CardholderVerificationResult.INCORRECT));
                }else{
                    list.add(new CardholderVerification(CardholderIdMethod.PIN, CardholderVerificationResult.UNKNOWN));
                }
            }
        }
        // The signature entry is added on its own flag as well, so it can follow a PIN entry in
        // the same list.
        if(isCardholderSignatureRequired() || getCardholderIdMethod() == CardholderIdMethod.SIGNATURE){
            list.add(new CardholderVerification(CardholderIdMethod.SIGNATURE, cardholderSignatureVerificationResult == null ? CardholderVerificationResult.UNKNOWN : cardholderSignatureVerificationResult ));
        }

        if(getCardholderIdMethod() == CardholderIdMethod.NONE){
            list.add(new CardholderVerification(CardholderIdMethod.NONE, CardholderVerificationResult.UNKNOWN));
        }

        if(getCardholderIdMethod() == CardholderIdMethod.UNKNOWN){
            list.add(new CardholderVerification(CardholderIdMethod.UNKNOWN, CardholderVerificationResult.UNKNOWN));
        }

        return list;
    }
}
