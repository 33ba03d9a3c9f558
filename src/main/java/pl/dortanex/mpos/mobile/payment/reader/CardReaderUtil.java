/*
 * Controls the reader device outside a payment step: its lifecycle, pinpad screen and beeper, card
 * presence, CA key loading, the host link for remote key injection, and device status reporting.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import pl.dortanex.mpos.mobile.payment.interfaces.DeviceStatusListener;
import pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.payment.model.CAKey;

public interface CardReaderUtil {
    void initialize();

    void showDefaultScreen();

    boolean isCardPresent();

    void waitForRemoveCard();

    void clearScreen();

    void showText(PinpadMessage message, String amount);

    void showText(PinpadMessage message);

    void showText(String message);

    /**
     * PaymentCardReaderManager.beep calls this with 2000, 100, 100 for each beep.
     */
    void beep(int type, int priority, int duration);
    
    void uploadCA(CAKey[] caKeys) throws CardReaderError;
    
    void setRKIHostCommunication(RKIHostCommunication rkiHostCommunication);
    
    void deinitialize();
    
    void setDeviceStatusListener(DeviceStatusListener deviceStatusListener);
}
