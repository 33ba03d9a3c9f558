package com.fenvevo.readerlib.pinplus.util;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.Locale;

/**
 * PinPlus specific utils
 */
public class PinPlusUtils {
    /**
     * Number of leading firmware bytes read by getFirmwareVersionInteger, packed big-endian into
     * one int.
     */
    public static final int SVPP_SOFTWARE_VERSION_BYTES_LENGTH = 4;

    /**
     * Returns the firmware version in form "major.minor.build.number"
     *
     * @param firware firmware bytes
     * @return String representation of firmware bytes
     */
    public static String getFirmwareVersionAsString(final byte[] firware) {
        if (firware == null) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < firware.length; i++) {
            sb.append(Utils.unsignedByte(firware[i]));
            if (i < firware.length - 1) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    public static int getFirmwareVersionInteger(byte[] firmware) {
        if (firmware == null) {
            return 0;
        }

        // Reads exactly the first four bytes as a big-endian int; shorter arrays make HexUtils
        // throw IllegalArgumentException. A first byte of 0x80 or more yields a negative int.
        return HexUtils.binaryBsToInt(firmware, SVPP_SOFTWARE_VERSION_BYTES_LENGTH);
    }


    /**
     * Returns the serial number
     *
     * @param byteArray the serial number bytes
     * @return The serial number
     */
    public static long getSerialNumberAsLong(byte[] byteArray) {
        // A null array is not handled here and throws NullPointerException. Arrays longer than
        // eight bytes lose their leading bytes in the shift inside binaryBsToLong.
        if (byteArray.length == 0) {
            return 0;
        }

        long serialNumber = HexUtils.binaryBsToLong(byteArray);
        // drop the two lowest bits
        serialNumber = serialNumber >> 2;
        return serialNumber;
    }

    /**
     * Returns the serial number formatted as a string with leading zeros.
     */
    public static String getSerialNumberAsString(byte[] byteArray) {
        long serialNumber = getSerialNumberAsLong(byteArray);
        // Pads to at least twelve digits; e.g. bytes {0x00, 0x10} give 0x10 >> 2 = 4, printed as
        // "000000000004".
        return String.format(Locale.ENGLISH, "%012d", serialNumber);
    }

    public static boolean isDeviceStillAttached(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // True when any USB device is attached, not only the reader.
        boolean attached = !manager.getDeviceList().isEmpty();

        if (!attached) {
            Log.w("Device plugged out!");
        }
        return attached;
    }

    /**
     * Sends data to the device via audio port to wake it up when it is in sleep mode.
     *
     * @return true if audiodata can be written to output
     */
    public static boolean wakePinPlusAudio() {
        // 12000 samples at 8000 Hz play for 1.5 s. A period of 8 samples gives a 1000 Hz tone.
        double[] samples = new double[12 * 1000];
        byte[] pData = new byte[24 * 1000];

        for (int i = 0; i < 12 * 1000; i++) {
            samples[i] = Math.sin(i * 2.0 * Math.PI / 8.0);
        }

        int offset = 0;
        for (int i = 0; i < 12 * 1000; i++) {
            // Scales to 16-bit PCM. Stored little-endian, low byte first, as ENCODING_PCM_16BIT
            // expects.
            short val = (short) (samples[i] * 32767);
            pData[offset++] = (byte) (val & 0x00ff);
            pData[offset++] = (byte) ((val & 0xff00) >>> 8);
        }

        // In MODE_STATIC the buffer size must hold the whole clip: 12000 samples times 2 bytes.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 12 * 2 * 1000, AudioTrack.MODE_STATIC);
        // In static mode the data must be written before play().
        audioTrack.write(pData, 0, 12 * 2 * 1000);
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            Log.w("AudioTrack not initialized. Aborting play()");
            audioTrack.release();
            return false;
        }
        // Release the native track once the whole clip (12000 frames) has played.
        audioTrack.setNotificationMarkerPosition(12 * 1000);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                track.release();
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }
        });
        audioTrack.play();

        return true;
    }
}
