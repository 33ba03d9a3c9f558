/*
 * Progress steps passed to PaymentMonitor.transactionProgress: mostly card reader stages, plus
 * host communication and consumer device presented.
 */
package pl.dortanex.mpos.mobile.payment.interfaces;

public enum PaymentEvent {
    EMV_INIT,
    EMV_ERROR,
    EMV_MANUAL_ENTRY,
    EMV_DCC_QUESTION,
    EMV_INSERT_CARD,
    EMV_DRAG_MAGSTRIPE,
    EMV_REMOVE_CARD,
    EMV_USE_EMV_READER,
    EMV_CONTACTLESS_CARD_CANNOT_BE_USED,
    EMV_PROCESSING,
    EMV_ENTER_PIN,
    EMV_PIN_INCORRECT_ENTERED,
    HOST_COMMUNICATION,
    CONSUMER_DEVICE_PRESENTED
}
