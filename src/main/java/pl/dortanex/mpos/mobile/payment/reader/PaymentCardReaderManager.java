/*
 * Base for device-specific managers. Subclasses supply the async payment reader, the info utility
 * and the device utility, and this class builds battery status, screen reset, CA key upload,
 * deinitialization and repeated beeps on top of them. Battery levels are judged against two public
 * thresholds that callers may change.
 */
package pl.dortanex.mpos.mobile.payment.reader;

import java.io.InputStream;
import java.io.OutputStream;

import pl.dortanex.mpos.payment.model.CAKey;

public abstract class PaymentCardReaderManager {

    private static final int DEFAULT_LOW_CAPACITY = 20;
    private static final int DEFAULT_VERY_LOW_CAPACITY = 10;

    /**
     * Both thresholds are strict lower bounds: with the defaults 20 and 10, a capacity of 9 is
     * VERY_LOW, 10 and 15 are LOW, and 20 is NORMAL.
     */
    public int  lowCapacity = DEFAULT_LOW_CAPACITY;
    public int veryLowCapacity = DEFAULT_VERY_LOW_CAPACITY;

    /**
     * @return adapted card reader (payment) object
     */
    abstract public CardReaderAsync createCardReaderAsync();

    /**
     * @return card reader information utility
     */
    abstract public CardReaderInfoUtil getCardReaderInfoUtil();
    
    /**
     * @return card reader utility
     */
    abstract public CardReaderUtil getCardReaderUtil();

    /**
     * Charging takes precedence over level, so a charging reader at 5 reports CHARGING. Any
     * exception from either utility call, including a null utility, becomes a CardReaderError.
     * FULL is never returned here.
     */
    public BatteryStatus getBatteryStatus() throws CardReaderError {
        try {
            int capacity = getCardReaderInfoUtil().getBatteryCapacity();
            // -1 means the capacity could not be read
            if (capacity == -1) {
                return BatteryStatus.UNKNOWN;
            } else {
                if (getCardReaderInfoUtil().isCharging()) {
                    return BatteryStatus.CHARGING;
                } else {
                    if (capacity < veryLowCapacity) {
                        return BatteryStatus.VERY_LOW;
                    } else if (capacity < lowCapacity) {
                        return BatteryStatus.LOW;
                    } else {
                        return BatteryStatus.NORMAL;
                    }
                }
            }
        } catch (Exception e){
            throw new CardReaderError("No active connection!", e);
        }

    }
    
    public void showDefaultScreen() {
        try {
            getCardReaderUtil().showDefaultScreen();
        } catch (Exception e){
            throw new CardReaderError("No active connection!", e);
        }
    }
    
    public void deinitialize() {
        // Unlike getBatteryStatus and showDefaultScreen, this and uploadCAKeys let exceptions pass
        // through unwrapped.
        getCardReaderUtil().deinitialize();
    }

    public void uploadCAKeys(CAKey[] caKeys) throws CardReaderError {
        getCardReaderUtil().uploadCA(caKeys);
    }
    
    /**
     * Beeps number times, with a 250 ms pause between beeps but none after the last; zero or a
     * negative number does nothing. For 3, the sequence is beep, pause, beep, pause, beep. An
     * interrupt during a pause restores the flag and skips the remaining beeps.
     */
    public void beep(int number) {
        while(number > 0) {
            getCardReaderUtil().beep(2000, 100, 100);
            if (number > 1) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            number--;
        }
    }

    public abstract void setPinpad(InputStream is, OutputStream os);

    public enum BatteryStatus {
        VERY_LOW, LOW, NORMAL, CHARGING, FULL, UNKNOWN
    }


}
