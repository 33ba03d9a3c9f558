/*
 * Adapts one Mirivo Pinpad connection to the reader-control and device-info interfaces, rethrowing
 * each device failure through ErrorUtil.adaptException. Hardware info is fetched at most once per
 * 30 seconds, and the serial number at most once per instance after a successful read.
 * PinpadMessage text comes from a static provider shared by all instances;
 * MPED400PaymentCardReaderManager's constructor installs it, and the message-based showText calls
 * need it. Card removal is detected by polling the card check.
 */
package pl.dortanex.mpos.mobile.payment.reader.mped400;

import com.mirivo.pinpad.HardwareInfo;
import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.DeviceStatusListener;
import pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderInfoUtil;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderUtil;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.payment.model.CAKey;

/**
 * Adapter for one Mirivo pinpad, serving both the reader-control and the device-info interfaces
 * over the same Pinpad connection.
 */
public class MPED400CardReaderUtil implements CardReaderUtil, CardReaderInfoUtil {

    private static final Logger LOG = LoggerFactory.getLogger(MPED400CardReaderUtil.class);

    /**
     * Epoch second of the last successful hardware-info fetch; starting at 0 makes the first
     * refreshInfo call always fetch.
     */
    private long lastInfoFetchTimestamp = 0L;
    private String serialNumber;
    private DeviceStatusListener deviceStatusListener;
    private HardwareInfo info;
    /**
     * Static, so every instance shares it and the most recent setMessageProvider call applies to
     * all of them.
     */
    private static CardReaderMessageProvider messageProvider;

    public Pinpad pinpad;

    public MPED400CardReaderUtil(Pinpad pinpad) {
        this.pinpad = pinpad;
    }

    /**
     * Fetches hardware info only when at least 30 seconds have passed since the last success. For
     * example, after a fetch at second 1000, a call at 1029 reuses it and a call at 1030 fetches
     * again. The timestamp is updated only after the fetch returns, so a failed fetch keeps the
     * old info and retries on the next call.
     */
    private void refreshInfo() {
        final long CURRENT_SECOND = System.currentTimeMillis() / 1000L;
        final long SECONDS_TO_REFRESH_INFO = 30L;

        if (CURRENT_SECOND - lastInfoFetchTimestamp >= SECONDS_TO_REFRESH_INFO) {
            LOG.debug("Refreshing pinpad information");

            try {
                info = pinpad.sysGetHardwareInfo();
                lastInfoFetchTimestamp = CURRENT_SECOND;
            } catch (Exception e) {
                LOG.error("Error fetching pinpad information", e);
                throw ErrorUtil.adaptException(e);
            }
        }
    }

    /**
     * Each battery getter refreshes first, so its value is at most about 30 seconds old; a failed
     * fetch throws before info is read.
     */
    @Override
    public int getBatteryCapacity() {
        refreshInfo();
        return info.getCapacity();
    }

    @Override
    public boolean isCharging() {
        refreshInfo();
        return info.isCharging();
    }

    @Override
    public boolean isLowBattery() {
        refreshInfo();
        return info.isLowBattery();
    }

    @Override
    public boolean isVeryLowBattery() {
        refreshInfo();
        return info.isVeryLowBattery();
    }

    @Override
    public String getModel() {
        return "MPED-400";
    }

    /**
     * Caches the serial number after the first successful read; a failure leaves it null, so the
     * next call asks the device again.
     */
    @Override
    public String getSerialNumber() {
        if (serialNumber != null)
            return serialNumber;
        else {
            try {
                serialNumber = pinpad.getIdentification().getDeviceSerialNumber();
            } catch (Exception e) {
                LOG.error("Error fetching pinpad serial number");
                throw ErrorUtil.adaptException(e);
            }
            return serialNumber;
        }
    }

    /**
     * Only notifies the listener; setDeviceStatusListener must have been called before, since the
     * field is used without a null check.
     */
    @Override
    public void initialize() {
        deviceStatusListener.onDeviceInitialized();
    }

    @Override
    public void deinitialize() {
        LOG.info("Deinitialize not implemented for Mirivo");
    }

    @Override
    public void showDefaultScreen() {
        try {
            pinpad.uiInitScreen();
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void clearScreen() {
        try {
            pinpad.sysStatusLine(false);
            pinpad.uiStopAnimation(-1);
            pinpad.uiFillScreen(0);
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void showText(String text) {
        // Clears the screen and sends a fixed control byte before the text; null or empty text
        // leaves only that. Text is encoded as ISO8859-2, so characters outside that charset are
        // replaced by the encoder.
        try {
            pinpad.uiFillScreen(0);
            pinpad.uiDrawString(new String(new byte[]{0x01}));
            if (text != null && !text.isEmpty()) {
                pinpad.uiDrawString(text.getBytes("ISO8859-2"));
            }
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    @Override
    public void showText(PinpadMessage message) {
        showText(messageProvider.getMessage(message));
    }

    @Override
    public void showText(PinpadMessage message, String postfix) {
        showText(messageProvider.getMessage(message) + postfix);
    }

    @Override
    public void beep(int frequency, int duration, int count) {
        LOG.debug("Beeping on pinpad");

        try {
            pinpad.sysBeep(frequency, duration, count);
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * A normal return from scCheckCard(0) means a card is present, and PinpadException code 0x8
     * means no card; any other failure is thrown adapted rather than read as absence.
     */
    @Override
    public boolean isCardPresent() {
        try {
            pinpad.scCheckCard(0);
        } catch (PinpadException e) {
            if (e.getErrorCode() == 0x8) {
                return false;
            } else {
                throw ErrorUtil.adaptException(e);
            }
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }

        return true;
    }

    /**
     * Prompts once, gives the cardholder 2 seconds, then beeps and rechecks once a second until
     * the card is gone. An interrupt restores the thread's flag and returns early, possibly with
     * the card still inserted; device errors from isCardPresent propagate.
     */
    @Override
    public void waitForRemoveCard() {
        try {
            if (isCardPresent()) {
                showText(PinpadMessage.REMOVE_CARD);
                TimeUnit.SECONDS.sleep(2L);
                while (isCardPresent()) {
                    beep(2000, 100, 100);
                    TimeUnit.SECONDS.sleep(1L);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void uploadCA(CAKey[] caKeys) throws CardReaderError {
        new CAKeyUploaderImplementation(pinpad).uploadCA(caKeys);
    }

    @Override
    public void setRKIHostCommunication(RKIHostCommunication rkiHostCommunication) {
        throw new UnsupportedOperationException("Not yet implemented for Mirivo pinpad");
    }

    @Override
    public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
        this.deviceStatusListener = deviceStatusListener;
    }

    public static CardReaderMessageProvider getMessageProvider() {
        return messageProvider;
    }

    public static void setMessageProvider(CardReaderMessageProvider messageProvider) {
        MPED400CardReaderUtil.messageProvider = messageProvider;
    }

    public String getMessageValue(PinpadMessage message) {
        return MPED400CardReaderUtil.messageProvider.getMessage(message);
    }
}
