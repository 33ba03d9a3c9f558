/*
 * Turns key events from a barcode scanner that behaves as a keyboard into a code once ENTER
 * arrives. The constructor records the first event, and later events are added through addKeyEvent
 * while doInBackground spins for up to TIMEOUT waiting for obtainedEnterKeyEvent. On ENTER the
 * code comes from editTextBarcode when it is set, otherwise from the collected letters and digits;
 * the device vibrates and a "process_number" intent is broadcast through the host activity.
 * onPostExecute acts only when there is no code: it calls onNotRetrievedObject when every key gap
 * was within MAX_DELAY, otherwise onCancel.
 */
package org.velterix.galmelor.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.OnRetrieveObjectByCodeFromScannerListener;

import pl.aprilapps.ui.AaAsyncTask;

public class ScanBarcodeTask extends AaAsyncTask<Void, Void, String> {


    public static final String LOG_TAG = ScanBarcodeTask.class.getName();

    /**
     * Largest gap in milliseconds allowed between consecutive key presses for checkDelays to
     * accept them.
     */
    public static final long MAX_DELAY = 150l;
    /**
     * How long doInBackground waits, in milliseconds, for ENTER before giving up.
     */
    public static final long TIMEOUT = 1000l;


    /**
     * keyEvents and timesBetweenInputs are appended together under the keyEvents lock, so index i
     * in both describes the same press.
     */
    public List<KeyEvent> keyEvents = new ArrayList<>();
    /**
     * Despite the name, this holds the absolute time of each press; checkDelays computes the gaps.
     */
    public List<Long> timesBetweenInputs = new ArrayList<>();
    public String barcode;
    public BistroActivity hostActivity;
    public String editTextBarcode;
    /**
     * volatile so the spinning loop in doInBackground sees the flag set by addKeyEvent from
     * another thread.
     */
    public volatile boolean obtainedEnterKeyEvent = false;

    /**
     * Key code of the last accepted ACTION_DOWN event, or -1 before any.
     */
    public int previousKey = -1;

    public ScanBarcodeTask(OnRetrieveObjectByCodeFromScannerListener listener, KeyEvent keyEvent) {
        super(listener);
        addKeyEvent(keyEvent);

        // The host activity is taken from the listener type; for any other listener type it stays
        // null.
        if (listener instanceof BistroActivity) {
            hostActivity = (BistroActivity) listener;
        } else if (listener instanceof BistroDialogFragment) {
            hostActivity = ((BistroDialogFragment) listener).getBistroActivity();
        } else if (listener instanceof BistroFragment) {
            hostActivity = ((BistroFragment) listener).getBistroActivity();
        }
    }

    public ScanBarcodeTask(OnRetrieveObjectByCodeFromScannerListener listener, KeyEvent keyEvent, String editTextBarcode) {
        super(listener);
        addKeyEvent(keyEvent);
        // The edit text value is kept only when the first event is already an ENTER press, because
        // only that addKeyEvent call can have set the flag at this point.
        if(obtainedEnterKeyEvent) {
            this.editTextBarcode = editTextBarcode;
        }

        if (listener instanceof BistroActivity) {
            hostActivity = (BistroActivity) listener;
        } else if (listener instanceof BistroDialogFragment) {
            hostActivity = ((BistroDialogFragment) listener).getBistroActivity();
        } else if (listener instanceof BistroFragment) {
            hostActivity = ((BistroFragment) listener).getBistroActivity();
        }
    }

    @Override
    public String doInBackground(Void... params) {
        PBLUtils.setThreadName(this);
        Date startDate = new Date();
        // Busy-wait until ENTER arrives or the timeout passes
        while (!obtainedEnterKeyEvent && new Date().getTime() < startDate.getTime() + TIMEOUT) {
        }

        if (obtainedEnterKeyEvent) {
            // Text from the edit field takes priority over the collected key events.
            if (!TextUtils.isEmpty(editTextBarcode)) {
                barcode = editTextBarcode;
            } else {
                barcode = transformKeyEventsToString();
            }
            if (barcode != null) {
                Vibrator v = (Vibrator) hostActivity.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(500);
                Intent intent = new Intent("process_number");
                // The broadcast carries the code under "bundle_number" and marks its source as a
                // barcode device.
                Bundle bundle = new Bundle(2);
                bundle.putString("bundle_number", barcode);
                bundle.putString("bundle_number_source", DeviceType.barcode.name());
                intent.putExtras(bundle);
                hostActivity.sendBroadcast(intent);
                return barcode;
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String item) {
        // A found code needs no callback here, because doInBackground already broadcast it.
        if (item == null) {
            if (checkDelays()) {
                getListener().onNotRetrievedObject(barcode);
            } else {
                getListener().onCancel();
            }
        }
    }

    public void addKeyEvent(KeyEvent keyEvent) {
        // Volume and power keys are dropped entirely and never count as input.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP &&
                keyEvent.getKeyCode() != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyEvent.getKeyCode() != KeyEvent.KEYCODE_POWER) {

            // Some devices send two ENTER events - the first one stops the
            // barcode reading process and the second one is ignored
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                obtainedEnterKeyEvent = true;
            }

            // Only key presses are recorded; key releases are ignored.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // With two ENTER presses in a row, the second one sets the flag again above, then
                // finds previousKey is ENTER, clears the flag and returns without storing the
                // event.
                if (previousKey == KeyEvent.KEYCODE_ENTER && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && obtainedEnterKeyEvent) {
                    // Let's ignore second ENTER event coming from some devices
                    obtainedEnterKeyEvent = false;
                    return;
                }

                previousKey = keyEvent.getKeyCode();

                synchronized (keyEvents) {
                    keyEvents.add(keyEvent);
                    timesBetweenInputs.add(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Needs at least two presses. Times 0, 40 and 90 give gaps of 40 and 50, a largest gap of 50
     * and true; times 0 and 200 give a gap of 200 and false, and a single press gives false.
     */
    public final boolean checkDelays() {
        if (timesBetweenInputs.size() > 1) {
            long distance = 0;
            for (int i = 1; i < timesBetweenInputs.size(); i++) {
                long itemDistance = timesBetweenInputs.get(i) - timesBetweenInputs.get(i - 1);

                if (itemDistance > distance)
                    distance = itemDistance;
            }

            if (distance <= MAX_DELAY)
                return true;
        }

        return false;
    }


    /**
     * Stops at the first ENTER and keeps only characters that getUnicodeChar reports as letters or
     * digits, so presses of '1', 'A', '-', '2' and then ENTER give "1A2".
     */
    public final String transformKeyEventsToString() {
        StringBuilder s = new StringBuilder();
        synchronized (keyEvents) {
            for (KeyEvent event : keyEvents) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    break;
                } else if (Character.isDigit(event.getUnicodeChar()) || Character.isLetter(event.getUnicodeChar())) {
                    s.append((char) event.getUnicodeChar());
                }
            }
        }

        return s.toString();
    }

    @Override
    public OnRetrieveObjectByCodeFromScannerListener getListener() {
        return (OnRetrieveObjectByCodeFromScannerListener) super.getListener();
    }
}
