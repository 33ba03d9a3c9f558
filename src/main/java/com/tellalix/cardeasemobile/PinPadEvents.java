package com.tellalix.cardeasemobile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An event a PIN pad session posts to CardEaseMobile, which hands it to the listener on its event
 * thread. Each kind of event carries the values of one listener call.
 */
public abstract class PinPadEvents {

    public enum EventType {
        ProcessUpdate, Signature, IdVerification, TransactionResult, CardDetails, VoiceReferral,
        DeferredAuthorization, PartialApproval, ForcedAcceptance
    }

    private final EventType type;

    PinPadEvents(EventType type) {
        this.type = type;
    }

    public EventType getType() {
        return type;
    }

    static List toList(Collection values) {
        return values == null ? new ArrayList() : new ArrayList(values);
    }

    public static class ProcessUpdateEvent extends PinPadEvents {
        private final ProcessUpdate update;

        public ProcessUpdateEvent(ProcessUpdate update) {
            super(EventType.ProcessUpdate);
            this.update = update;
        }

        public ProcessUpdate getUpdate() {
            return update;
        }
    }

    /** Signature verification: cheque validation, override, abort and the receipt to sign. */
    public static class ReceiptEvent extends PinPadEvents {
        private final boolean signature;
        private final boolean pan;
        private final boolean amount;
        private final ReceiptData flag;

        public ReceiptEvent(boolean signature, boolean pan, boolean amount, ReceiptData flag) {
            super(EventType.Signature);
            this.signature = signature;
            this.pan = pan;
            this.amount = amount;
            this.flag = flag;
        }

        public boolean getSignature() {
            return signature;
        }

        public boolean getPan() {
            return pan;
        }

        public boolean getAmount() {
            return amount;
        }

        public ReceiptData getFlag() {
            return flag;
        }
    }

    /** Identity verification, with the override flag. */
    public static class PinPadStartedEvent extends PinPadEvents {
        private final boolean identity;

        public PinPadStartedEvent(boolean identity) {
            super(EventType.IdVerification);
            this.identity = identity;
        }

        public boolean getIdentity() {
            return identity;
        }
    }

    /** Forced acceptance, with the override flag. */
    public static class PinPadStoppedEvent extends PinPadEvents {
        private final boolean accepted;

        public PinPadStoppedEvent(boolean accepted) {
            super(EventType.ForcedAcceptance);
            this.accepted = accepted;
        }

        public boolean getAccepted() {
            return accepted;
        }
    }

    /** The end of a transaction: its result (null on failure) and the errors met. */
    public static class TransactionErrorEvent extends PinPadEvents {
        private final StandaloneTransactionResult result;
        private final List receipt;

        public TransactionErrorEvent(StandaloneTransactionResult result, Collection errors) {
            super(EventType.TransactionResult);
            this.result = result;
            this.receipt = toList(errors);
        }

        public StandaloneTransactionResult getResult() {
            return result;
        }

        public List getReceipt() {
            return receipt;
        }
    }

    public static class CardDetailsEvent extends PinPadEvents {
        private final String pan;
        private final String cardHash;
        private final String cardIdentifier;
        private final boolean truncatedPan;
        private final List encryptedData;

        public CardDetailsEvent(String pan, String cardHash, String cardIdentifier, boolean truncatedPan, Collection encryptedData) {
            super(EventType.CardDetails);
            this.pan = pan;
            this.cardHash = cardHash;
            this.cardIdentifier = cardIdentifier;
            this.truncatedPan = truncatedPan;
            this.encryptedData = toList(encryptedData);
        }

        public String getPan() {
            return pan;
        }

        public String getCardHash() {
            return cardHash;
        }

        public String getCardIdentifier() {
            return cardIdentifier;
        }

        public boolean getTruncatedPan() {
            return truncatedPan;
        }

        public List getEncryptedData() {
            return encryptedData;
        }
    }

    /** Voice referral: abort, telephone number, override. */
    public static class StatusEvent extends PinPadEvents {
        private final boolean approved;
        private final String reference;
        private final boolean note;

        public StatusEvent(boolean approved, String reference, boolean note) {
            super(EventType.VoiceReferral);
            this.approved = approved;
            this.reference = reference;
            this.note = note;
        }

        public boolean getApproved() {
            return approved;
        }

        public String getReference() {
            return reference;
        }

        public boolean getNote() {
            return note;
        }
    }

    public static class AuthorizationDeferredEvent extends PinPadEvents {
        private final boolean approved;
        private final boolean authCode;
        private final DeferredAuthorizationReason reason;

        public AuthorizationDeferredEvent(boolean approved, boolean authCode, DeferredAuthorizationReason reason) {
            super(EventType.DeferredAuthorization);
            this.approved = approved;
            this.authCode = authCode;
            this.reason = reason;
        }

        public boolean getApproved() {
            return approved;
        }

        public boolean getAuthCode() {
            return authCode;
        }

        public DeferredAuthorizationReason getReason() {
            return reason;
        }
    }

    /** Partial approval: the approved amount and the override flag. */
    public static class MessageEvent extends PinPadEvents {
        private final String approved;
        private final boolean note;

        public MessageEvent(String approved, boolean note) {
            super(EventType.PartialApproval);
            this.approved = approved;
            this.note = note;
        }

        public String getApproved() {
            return approved;
        }

        public boolean getNote() {
            return note;
        }
    }
}
