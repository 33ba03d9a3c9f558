/*
 * Provides device services over a Mirivo Pinpad: battery state, serial number, model name, screen
 * text and images, beeps, card presence and removal waiting, key reading, and CA public key
 * upload. Battery data comes from a HardwareInfo snapshot reused for 30 seconds, while a fetched
 * serial number is kept for the object's lifetime. Text for PinpadMessage values comes from a
 * static provider shared by all instances, which must be set first. Pinpad failures are mostly
 * rethrown after ErrorUtil.adaptException converts them.
 */
package pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless;

import com.mirivo.pinpad.HardwareInfo;
import com.mirivo.pinpad.Pinpad;
import com.mirivo.pinpad.PinpadException;
import com.mirivo.tlv.BerTlv;
import com.mirivo.tlv.Tag;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.dortanex.mpos.mobile.payment.interfaces.CAKeyUploader;
import pl.dortanex.mpos.mobile.payment.interfaces.CardReaderMessageProvider;
import pl.dortanex.mpos.mobile.payment.interfaces.DeviceStatusListener;
import pl.dortanex.mpos.mobile.payment.interfaces.PinpadMessage;
import pl.dortanex.mpos.mobile.payment.interfaces.RKIHostCommunication;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderError;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderInfoUtil;
import pl.dortanex.mpos.mobile.payment.reader.CardReaderUtil;
import pl.dortanex.mpos.mobile.payment.reader.EMVErrorStatus;
import pl.dortanex.mpos.mobile.payment.reader.EMVProcessingError;
import pl.dortanex.mpos.mobile.payment.reader.ErrorUtil;
import pl.dortanex.mpos.mobile.payment.reader.mirivo.contactless.tags.MirivoTag;
import pl.dortanex.mpos.payment.model.CAKey;
import pl.dortanex.mpos.payment.model.Ridi;

/**
 * Device utility over the Mirivo Pinpad; hardware info and serial number are cached to avoid
 * repeated round trips.
 */
public class ContactlessCardReaderUtil implements CardReaderUtil, CardReaderInfoUtil {
    private static final Logger LOG = LoggerFactory.getLogger(ContactlessCardReaderUtil.class);
    /**
     * This is how long, in whole seconds, a fetched HardwareInfo is reused before refreshInfo
     * queries the pinpad again.
     */
    private static final int REFRESH_INTERVAL_SECONDS = 30;

    /**
     * The provider is static, so one setMessageProvider call serves every instance. While it is
     * null, the showText overloads taking a PinpadMessage and getMessageValue throw
     * NullPointerException.
     */
    private static CardReaderMessageProvider messageProvider;
    public Pinpad pinpad;
    private String serialNumber;

    private DeviceStatusListener deviceStatusListener;
    private HardwareInfo info;
    /**
     * Starting at zero means the first refreshInfo always fetches, because current epoch seconds
     * minus 0 far exceeds 30.
     */
    private long lastInfoFetchTimestamp = 0;

    public ContactlessCardReaderUtil(Pinpad pinpad) {
        this.pinpad = pinpad;
    }

    /**
     * The cache is measured in whole seconds. For example, with a last fetch at second 100, a call
     * at 129 gives 29 and reuses info, while a call at 130 gives 30 and fetches again. The
     * timestamp moves only on success, so after a failure the next call retries, and the exception
     * reaches the caller.
     */
    private void refreshInfo() {
        long currentTimestamp = System.currentTimeMillis() / 1000;
        if (currentTimestamp - lastInfoFetchTimestamp >= REFRESH_INTERVAL_SECONDS) {
            LOG.debug("Refreshing pinpad information");

            try {
                info = pinpad.sysGetHardwareInfo();
                lastInfoFetchTimestamp = currentTimestamp;
            } catch (Exception e) {
                LOG.error("Error fetching pinpad information", e);
                throw ErrorUtil.adaptException(e);
            }

        }
    }

    @Override
    public int getBatteryCapacity() {
        refreshInfo();
        // refreshInfo either fills info or throws, so the battery getters never read info before a
        // first successful fetch.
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
    public String getSerialNumber() {
        // A fetched serial number is returned from memory from then on. A failed fetch stores
        // nothing, so the next call tries the pinpad again.
        if (serialNumber != null) {
            return serialNumber;
        }

        try {
            return serialNumber = pinpad.getIdentification().getDeviceSerialNumber();
        } catch (Exception e) {
            LOG.error("Error fetching pinpad serial number");
            throw ErrorUtil.adaptException(e);
        }
    }


    @Override
    public void initialize() throws CardReaderError {
        // setDeviceStatusListener must be called first. Otherwise this call throws
        // NullPointerException.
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

            // TODO add color scheme as part of TMS, so it's parameterizable
            int defaultBgColor = 0;
            // This is the same background value that showText fills with before it draws text.
            pinpad.uiFillScreen(defaultBgColor);

        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    @Override
    public void showText(String text) {
        try {
            // The screen is cleared first. A single byte with value 1 is then drawn before the
            // text, even when the text is null or empty.
            pinpad.uiFillScreen(0);


            byte[] b = new byte[1];
            b[0] = 1;
            pinpad.uiDrawString(new String(b));
            if (text != null && !text.isEmpty()) {
                // The text is sent as ISO8859-2 bytes, and String.getBytes replaces characters
                // that charset cannot encode. An unsupported charset name would surface as an
                // adapted error.
                byte[] bytes = text.getBytes("ISO8859-2");
                pinpad.uiDrawString(bytes); // line 1
            }
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    @Override
    public void showText(PinpadMessage pinpadMessage) {
        String value = messageProvider.getMessage(pinpadMessage);
        showText(value);
    }

    @Override
    public void showText(PinpadMessage pinpadMessage, String suffix) {
        String value = messageProvider.getMessage(pinpadMessage);
        // String concatenation turns a null message or null suffix into the literal text "null"
        // rather than failing.
        showText(value + suffix);
    }

    @Override
    public void beep(int times, int pattern1, int pattern2) {
        LOG.debug("Beeping on pinpad");
        try {
            pinpad.sysBeep(times, pattern1, pattern2);
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * <p>Tells whether or not the reader detects a card.</p>
     * <p>Returns true if the reader detects a card.</p>
     * <p>Returns false if there is no card in the reader.</p>
     *
     * @return whether or not the reader detected a card.
     * @throws {@link CardReaderError} if an error occurred.
     */
    @Override
    public boolean isCardPresent() {
        try {
            // If scCheckCard(0) returns normally, a card is present. A PinpadException with error
            // code 8 is the only failure read as no card; every other failure is thrown as an
            // adapted error.
            pinpad.scCheckCard(0);
            return true;
        } catch (PinpadException p) {
            if (p.getErrorCode() == 8) {
                return false;
            }
            throw ErrorUtil.adaptException(p);
        } catch (Exception e) {
            throw ErrorUtil.adaptException(e);
        }
    }


    @Override
    public void waitForRemoveCard() {

        try {
            // When a card is present, the remove-card message is shown and the method waits 2
            // seconds, then beeps and polls once a second until the card is gone. There is no time
            // limit. An interrupt re-sets the thread's flag and returns early, while reader errors
            // propagate.
            if (isCardPresent()) {

                showText(PinpadMessage.REMOVE_CARD);

                TimeUnit.SECONDS.sleep(2L);
                while (isCardPresent()) {
                    beep(2000, 100, 100);

                    TimeUnit.SECONDS.sleep(1L);
                    // TODO blink
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void uploadCA(CAKey[] caKeys) throws CardReaderError {
        // A fresh uploader is built over the same pinpad on each call.
        new Emv2PinpadKeyUploader(pinpad).uploadCA(caKeys);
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
        ContactlessCardReaderUtil.messageProvider = messageProvider;
    }

    public String getMessageValue(PinpadMessage pinpadMessage) {
        return messageProvider.getMessage(pinpadMessage);
    }


    /**
     * Each constant pairs the line width and line count the UI allows with the font number passed
     * to the pinpad. For example, SMALL allows 32 characters on each of 5 lines using pinpad font
     * 2.
     */
    public enum FontSize {

        SMALL(32, 5, 2),
        MIDDLE(21, 4, 0),
        BIG(16, 2, 1),


        ;

        private final int maxCharacterInLine;
        private final int maxLines;
        private final int pinpadEquivalentFont;

        FontSize(int maxCharacterInLine, int maxLines, int pinpadEquivalentFont) {
            this.maxCharacterInLine = maxCharacterInLine;
            this.maxLines = maxLines;
            this.pinpadEquivalentFont = pinpadEquivalentFont;
        }

        public int getMaxCharacterInLine() {
            return maxCharacterInLine;
        }

        public int getMaxLines() {
            return maxLines;
        }

        public int getPinpadEquivalentFont() {
            return pinpadEquivalentFont;
        }
    }


    /**
     * Opens a text window sized for the given font.
     *
     * @param fontSize font whose limits define the window
     * @param lWidth   characters in line, between 1 and the font's maximum
     * @param lHeight  lines, between 1 and the font's maximum
     * @throws IOException
     */
    public void showTextScreen(FontSize fontSize, int lWidth, int lHeight) throws IOException {
        // Width and height must each lie between 1 and the font's limits, or
        // IllegalArgumentException is thrown. For MIDDLE, that means 1 to 21 characters and 1 to 4
        // lines. The window then opens at the origin, sized to the font's full maxima.
        Preconditions.checkArgument(lWidth <= fontSize.maxCharacterInLine && lWidth > 0);
        Preconditions.checkArgument(lHeight <= fontSize.maxLines && lHeight > 0);

        // TODO, try other combination
        pinpad.uiOpenTextWindow(0, 0, fontSize.getMaxCharacterInLine(), fontSize.getMaxLines(), fontSize.getPinpadEquivalentFont(), 1);
    }

    public void showTextScreen(FontSize fontSize) throws IOException {
        // Passing the font's own maxima always satisfies the argument checks.
        showTextScreen(fontSize, fontSize.getMaxCharacterInLine(), fontSize.getMaxLines());
    }

    public void drawImage(int left, int top, int width, int height, int[] pixels) throws IOException {
        pinpad.uiDisplayImage(left, top, width, height, pixels);
    }

    public int readKey() throws IOException {
        LOG.debug("Reading key...");
        // The keyboard is enabled before every read, so a caller polling in a loop needs no
        // separate setup.
        pinpad.uiKeyboardControl(true);
        try {
            int key = pinpad.uiReadKey();
            LOG.debug("... read key={}", (char) key);
            return key;
        } catch (PinpadException e) {
            // Error code 8 is mapped to 0, which callers such as confirm treat as "no key yet" and
            // keep polling.
            if (e.getErrorCode() == 8) {
                LOG.debug("... no key pressed");
                return 0;
            }
            throw ErrorUtil.adaptException(e);
        }
    }

    /**
     * Shows the prompt, then polls keys about every 100 ms. 'A' calls acceptDCCOffer and 'C' calls
     * rejectDCCOffer; other keys keep waiting. A value of zero or less waits without limit.
     * Otherwise, once the whole elapsed seconds reach the limit, for example 30 with
     * secondsToAccept 30, EMVProcessingError with DCC_DECISION_TIMEOUT is thrown.
     */
    private void confirm(String i18n, int secondsToAccept, PinpadDCCListener dccListener) throws IOException {
        clearScreen();

        showText(i18n);
        long startTimestamp = System.currentTimeMillis();

        while (secondsToAccept <= 0 || (System.currentTimeMillis() - startTimestamp) / 1000 < secondsToAccept) {
            int key = readKey();
            if (key == 'A') {
                dccListener.acceptDCCOffer();
                return;
            } else if (key == 'C') {
                dccListener.rejectDCCOffer();
                return;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw ErrorUtil.adaptException(e);
                }
            }
        }
        // throw timeout
        throw new EMVProcessingError(EMVErrorStatus.DCC_DECISION_TIMEOUT, "DCC decision timeout");
    }

    @Override
    public String getModel() {
        return "MPED-400";
    }

    public static class Emv2PinpadKeyUploader implements CAKeyUploader {
        private static final byte DEFAULT_HASH_TYPE = 0x01;
        private static final Logger LOG = LoggerFactory.getLogger(Emv2PinpadKeyUploader.class);

        private Pinpad pinpad;

        public Emv2PinpadKeyUploader(Pinpad pinpad) {
            this.pinpad = pinpad;
        }

        /**
         * Uploads collection of CA keys to pinpad
         *
         * @param caKeys keys to upload for contact and contactless processing
         */
        @Override
        public void uploadCA(CAKey[] caKeys) throws CardReaderError {
            // Each key becomes one TLV tagged E2 that holds six entries: RID, modulus, exponent,
            // hash, sign algorithm and key index. The same encoded list loads the contact store
            // and then the contactless store. If the contactless load fails, the contact keys are
            // already loaded, and the IOException surfaces wrapped in a RuntimeException. A null
            // array fails on caKeys.length.
            List<BerTlv> keyList = new ArrayList<BerTlv>(caKeys.length);

            for (CAKey key : caKeys) {
                // The initial capacity matches the six tags added for each key.
                Map<Tag, byte[]> keyMap = new HashMap<Tag, byte[]>(6);
                Ridi ridiHelper = key.getRidiHelper();
                createTagAndAddToMap(MirivoTag.DAT_TAG_CAPK_RID, ridiHelper.getRidAsByteArray(), keyMap);
                createTagAndAddToMap(MirivoTag.DAT_TAG_CAPK_MODULUS, key.getModuleAsByte(), keyMap);
                createTagAndAddToMap(MirivoTag.DAT_TAG_CAPK_EXPONENT, key.getExponentAsByte(), keyMap);
                createTagAndAddToMap(MirivoTag.DAT_TAG_CAPK_HASH, key.getChecksumAsByte(), keyMap);
                createTagAndAddToMap(MirivoTag.DAT_TAG_CAPK_SIGN_ALGORITHM, new byte[]{DEFAULT_HASH_TYPE}, keyMap);
                createTagAndAddToMap(MirivoTag.CL_TAG_9F22_CERTIFICATION_AUTHORITY_PUBLIC_KEY_INDEX_ALT, ridiHelper.getIndexAsByteArray(), keyMap);
                BerTlv keyTlv = BerTlv.create(new Tag(0x00E2), BerTlv.mapToByteArray(keyMap));
                keyList.add(keyTlv);
            }


            try {
                pinpad.emv2LoadContactCAPK(BerTlv.listToByteArray(keyList));
                pinpad.emv2LoadContactlessCAPK(BerTlv.listToByteArray(keyList));
            } catch (IOException e) {
                LOG.error("Error during loading CA keys", e);
                throw new RuntimeException("Error during loading CA configuration", e);
            }
        }

        private void createTagAndAddToMap(MirivoTag tagEnumCode, byte[] valueByteArray, Map<Tag, byte[]> tagMap) {
            Tag tag = new Tag(tagEnumCode.getTagCode());
            tagMap.put(tag, valueByteArray);
        }

    }

}
