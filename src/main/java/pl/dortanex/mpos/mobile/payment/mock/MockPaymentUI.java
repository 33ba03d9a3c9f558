/*
 * Implements PaymentUI by recording which screen the payment flow last asked for instead of
 * drawing anything. Each show callback stores one MockPaymentUIScreen value through setScreen,
 * which logs it at debug level. Callers then check or drive the flow with assertScreen,
 * assertAskReceiptScreen, enterAmount and enterConfirmation, which throw IllegalStateException
 * when the recorded screen is not the expected one. showTransactionEnded alone also keeps the
 * PaymentData it is given.
 */
package pl.dortanex.mpos.mobile.payment.mock;

import lombok.extern.slf4j.Slf4j;

import pl.dortanex.mpos.mobile.payment.interfaces.PaymentHandler;
import pl.dortanex.mpos.mobile.payment.interfaces.PaymentUI;
import pl.dortanex.mpos.mobile.payment.reader.HaveListener;
import pl.dortanex.mpos.payment.model.PaymentData;

@Slf4j
public class MockPaymentUI extends HaveListener<PaymentHandler> implements PaymentUI {
    /**
     * Null until the first show callback or setScreen call, so an early assertScreen fails with a
     * message ending "have null".
     */
    private MockPaymentUIScreen screen;
    /**
     * Written only by showTransactionEnded, so it holds the data of the last completed transaction
     * or null.
     */
    private PaymentData paymentData;

    /**
     * No show callback here sets AMOUNT_ENTRY, so setScreen(AMOUNT_ENTRY) has to be called first
     * or this always throws.
     */
    public void enterAmount(int amount) {
        if (getScreen() != MockPaymentUIScreen.AMOUNT_ENTRY) {
            throw new IllegalStateException("Amount entry screen not active");
        }
    }

    /**
     * Passes only while the last callback was showAskConfirmation, the one that sets
     * ASK_CONFIRMATION.
     */
    public void enterConfirmation(boolean confirmed) {
        if (getScreen() != MockPaymentUIScreen.ASK_CONFIRMATION) {
            throw new IllegalStateException("Confirmation screen not active");
        }
    }

    public MockPaymentUIScreen getScreen() {
        return screen;
    }

    /**
     * screen.name() is called before the assignment, so a null screen throws NullPointerException
     * and the previous screen is kept.
     */
    public void setScreen(MockPaymentUIScreen screen) {
        log.debug("UI: setting screen to {}", screen.name());
        this.screen = screen;
    }

    /**
     * Example: expecting ASK_RECEIPT while CANCELLED is recorded gives "Expected UI Screen to be
     * ASK_RECEIPT, have CANCELLED", with ": " and msg appended only when msg is not null.
     */
    public void assertScreen(MockPaymentUIScreen screen, String msg) {
        if (getScreen() != screen) {
            String message = "Expected UI Screen to be " + screen + ", have " + getScreen();

            if (msg != null) {
                message += ": " + msg;
            }

            throw new IllegalStateException(message);
        }
    }

    public void assertScreen(MockPaymentUIScreen screen) {
        assertScreen(screen, null);
    }

    /**
     * ASK_RECEIPT is set by showTransactionEnded, so this passes right after a completed
     * transaction and before any further callback.
     */
    public void assertAskReceiptScreen() {
        assertScreen(MockPaymentUIScreen.ASK_RECEIPT);
    }

    /**
     * Every show callback ignores its PaymentData except showTransactionEnded; INUT_SIGNATURE is
     * spelled as the enum constant declares it.
     */
    @Override
    public void showInputSignature(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.INUT_SIGNATURE);
    }

    @Override
    public void showAskSignatureConfirmation(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.ASK_SIGNATURE_CONFIRMATION);
    }

    @Override
    public void showAskConfirmation(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.ASK_CONFIRMATION);
    }

    /**
     * Maps the end of a transaction to the receipt question screen and keeps the data so it stays
     * available after the screen changes.
     */
    @Override
    public void showTransactionEnded(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.ASK_RECEIPT);
        this.paymentData = paymentData;
    }

    @Override
    public void showCancelled(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CANCELLED);
    }

    @Override
    public void showTransactionDeclined(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.DECLINED);
    }

    @Override
    public void showEMVEnterPIN(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_ENTER_PIN);
    }

    @Override
    public void showEMVError(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_ERROR);
    }

    @Override
    public void showEMVCardError(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_CARD_ERROR);
    }

    @Override
    public void showEMVInit(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_INIT);
    }

    @Override
    public void showEMVInsertCard(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_INSERT_CARD);
    }

    @Override
    public void showEMVProcessing(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.EMV_PROCESSING);
    }

    @Override
    public void showConfirmationError(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CONFIRMATION_ERROR);
    }

    @Override
    public void showHostCommunication(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.HOST_COMMUNICATION);
    }

    /**
     * Several EMV callbacks map to constants without the EMV_ prefix: DRAG_MAGSTRIPE here,
     * REMOVE_CARD and USE_EMV below.
     */
    @Override
    public void showEMVDragMagstripe(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.DRAG_MAGSTRIPE);
    }

    @Override
    public void showEMVRemoveCard(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.REMOVE_CARD);
    }

    @Override
    public void showEMVUseEMVReader(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.USE_EMV);
    }

    @Override
    public void showEMVCardValidationError(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CARD_VALIDATION_ERROR);
    }

    @Override
    public void showTransactionReversed(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.REVERSED);

    }

    @Override
    public void showTransactionConfirmed(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CONFIRMED);
    }

    @Override
    public void showTransactionInDoubt(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.IN_DOUBT);
    }

    @Override
    public void showInDoubtQuestion(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.IN_DOUBT_QUESTION);
    }

    @Override
    public void showEMVContactlessCardCannotBeUsed(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CONTACTLESS_CANNOT_BE_USED);
    }

    @Override
    public void showEMVPinIncorrectEntered(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.PIN_INCORECT_ENTERED);
    }

    /**
     * showManualEntry records START_MANUAL_ENTRY, whereas showRequestManualInfo records the
     * separate REQUEST_MANUAL_INFO.
     */
    @Override
    public void showManualEntry(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.START_MANUAL_ENTRY);
    }

    @Override
    public void showRequestManualInfo(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.REQUEST_MANUAL_INFO);
    }

    @Override
    public void showDccQuestion(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.DCC_QUESTION);
    }

    @Override
    public void showConsumerDevicePresented(PaymentData paymentData) {
        setScreen(MockPaymentUIScreen.CONSUMER_DEVICE_PRESENTED);
    }
}
