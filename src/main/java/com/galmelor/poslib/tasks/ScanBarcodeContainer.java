package com.galmelor.poslib.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.enums.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class ScanBarcodeContainer.
 */
public class ScanBarcodeContainer {

    /**
     * The Constant LOG_TAG.
     */
    public static final String LOG_TAG = ScanBarcodeContainer.class.getName();

    /**
     * The Constant MAX_DELAY.
     */
    public static final long MAX_DELAY = 150;

    /**
     * The instance.
     */
    public static ScanBarcodeContainer instance;

    /**
     * The key times.
     */
    public final List<Long> keyTimes = new ArrayList<>();

    /**
     * The barcode buffer.
     */
    public StringBuffer barcodeBuffer = new StringBuffer();

    /**
     * The app.
     */
    public final POSlibApp app;

    /**
     * Instantiates a new scan barcode container.
     *
     * @param instance the instance
     */
    public ScanBarcodeContainer(final POSlibApp instance) {
        // Key input is ignored until initScanBarcodeTask sets the shared instance.
        app = instance;
    }

    /**
     * Adds the key code.
     *
     * @param keyCode the key code
     */
    public static void addKeyCode(char keyCode) {
        if (instance != null) {
            instance.appendChar(keyCode);
        }
    }

    /**
     * Adds the key event.
     *
     * @param event the event
     */
    public static void addKeyEvent(KeyEvent event) {
        if (instance != null) {
            instance.handleKeyEvent(event);
        }
    }

    /**
     * Inits the scan barcode task.
     *
     * @param app the app
     */
    public static void initScanBarcodeTask(POSlibApp app) {
        instance = new ScanBarcodeContainer(app);
    }

    /**
     * Append char.
     *
     * @param character the character
     */
    public final void appendChar(char character) {
        // A newline ends the scan; control and non-printable characters are dropped and get no
        // timestamp.
        if (character == '\n') {
            finishScan();
        } else if (isPrintable(character)) {
            barcodeBuffer.append(character);
            keyTimes.add(System.currentTimeMillis());
        }
    }

    /**
     * Handle key event.
     *
     * @param event the event
     */
    public final void handleKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only key-down events count, so each key is recorded once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                finishScan();
            } else if (isPrintable((char) event.getUnicodeChar())) {
                barcodeBuffer.append((char) event.getUnicodeChar());
                keyTimes.add(System.currentTimeMillis());
            }
        }
    }

    /**
     * Checks if is fast scan.
     *
     * @return true, if is fast scan
     */
    public final boolean isFastScan() {
        // Scanners type quickly, so input counts as a scan only if every gap between keys is at
        // most MAX_DELAY ms. For example, gaps of 20, 30 and 140 ms pass, but a 200 ms gap fails.
        // A single character never counts.
        if (keyTimes.size() > 1) {
            long maxDelay = 0L;
            for (int i = 1; i < keyTimes.size(); i++) {
                long delay = (keyTimes.get(i) - keyTimes.get(i - 1));
                if (delay > maxDelay) {
                    maxDelay = delay;
                }
            }
            return maxDelay <= MAX_DELAY;
        }
        return false;
    }

    /**
     * Checks if is printable.
     *
     * @param character the character
     * @return true, if is printable
     */
    public final boolean isPrintable(char character) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(character);
        return (!Character.isISOControl(character))
                       && (character != 0)
                       && block != null
                       && block != Character.UnicodeBlock.SPECIALS;
    }

    /**
     * Finish scan.
     */
    public final void finishScan() {
        if (isFastScan()) {
            String number = barcodeBuffer.toString();
            if (!number.isEmpty()) {
                vibrate();
                broadcastNumber(number);
            }
        }
        // The buffer is cleared even when input was rejected, so slow manual typing never mixes
        // into the next scan.
        barcodeBuffer = new StringBuffer();
        keyTimes.clear();
    }

    /**
     * Broadcast number.
     *
     * @param number the number
     */
    public final void broadcastNumber(String number) {
        Intent intent = new Intent("process_number");
        Bundle bundle = new Bundle(2);
        bundle.putString("bundle_number", number);
        bundle.putString("bundle_number_source", DeviceType.barcode.name());
        intent.putExtras(bundle);
        app.sendBroadcast(intent);
    }

    /**
     * Vibrate.
     */
    public final void vibrate() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
}
