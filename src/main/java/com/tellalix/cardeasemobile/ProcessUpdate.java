package com.tellalix.cardeasemobile;

/**
 * Progress of a transaction on the PIN pad, each step with its numeric code.
 */
public enum ProcessUpdate {
    StartingTransaction(8001),
    OnlineAuthorisation(8002),
    CardEntryPrompted(8003),
    SmartcardInserted(8004),
    SmartcardRemovePrompted(8005),
    SmartcardRemoved(8006),
    CardSwiped(8007),
    CardSwipeError(8008),
    CardEntryAborted(8009),
    CardEntryBypassed(8010),
    CardEntryTimedOut(8011),
    ApplicationSelectionStarted(8012),
    ApplicationSelectionCompleted(8013),
    PinEntryStarted(8014),
    PinEntryCompleted(8015),
    PinEntryAborted(8016),
    PinEntryBypassed(8017),
    PinEntryIncorrect(8018),
    PinEntryTimedOut(8019),
    LastPinEntry(8020),
    AmountConfirmationStarted(8021),
    AmountConfirmationCompleted(8022),
    AmountConfirmationAborted(8023),
    AmountConfirmationBypassed(8024),
    AmountConfirmationTimedOut(8025),
    SignatureVerificationStarted(8026),
    SignatureVerificationCompleted(8027),
    VoiceReferralStarted(8028),
    VoiceReferralCompleted(8029),
    GratuityStarted(8030),
    GratuityCompleted(8031),
    IdVerificationStarted(8032),
    IdVerificationCompleted(8033),
    PartialApprovalConfirmationStarted(8034),
    PartialApprovalConfirmationCompleted(8035);

    private final int code;

    ProcessUpdate(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
