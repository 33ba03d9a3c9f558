/*
 * Connects to card readers over Bluetooth LE through six GATT services that use two characteristic
 * layouts. The PINCSR and PIN Lite services split data, power state and wake across separate
 * characteristics. The rest use one characteristic for both reading and writing. Outgoing and
 * incoming bytes pass through BtSmartGmxEncodeUtil, and mIsNewEOMSupported picks the encoding used
 * when sending. The wake-up message is a CRC16 of the reader's Bluetooth name. Wuble readers
 * announce readiness two seconds late on a background thread.
 */
package com.fenvevo.readerlib.pinplus.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.pinplus.GmxInputCacheManager;
import com.fenvevo.readerlib.pinplus.util.BtSmartGmxEncodeUtil;
import com.fenvevo.readerlib.utils.CRC16;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class BtSmartGmxTransport extends BtSmartTransport {

    public static final UUID GMX_SERVICE_UUID = UUID
            .fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F0");

    public static final UUID GMX_WUBLE_SERVICE_UUID = UUID
            .fromString("BC2F4CC6-AAEF-4351-9034-D66268E328F1");

    public static final UUID GMX_PINCSR_SERVICE_UUID = UUID
            .fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4B");

    public static final UUID GMX_PINCSR_WAKE_FIX_SERVICE_UUID = UUID
            .fromString("E3BBC0AC-6AB5-4D40-A86C-F6AB146C9B4C");

    public static final UUID GMX_PIN_LITE_SERVICE_UUID = UUID
            .fromString("11A7A236-D841-42D1-A99C-061C6E909BF9");

    public static final UUID GMX_PIN_LITE_V2_SERVICE_UUID = UUID
            .fromString("11A7A236-D841-42D1-A99C-061C6E909BFA");

    public static final List<UUID> PINPLUS_GMX_SERVICE_UUIDS = Arrays.asList(GMX_SERVICE_UUID,
            GMX_WUBLE_SERVICE_UUID,
            GMX_PINCSR_SERVICE_UUID,
            GMX_PINCSR_WAKE_FIX_SERVICE_UUID,
            GMX_PIN_LITE_SERVICE_UUID,
            GMX_PIN_LITE_V2_SERVICE_UUID);

    private static final UUID DATA_CHARACTERISTIC = UUID
            .fromString("06D1E5E7-79AD-4A71-8FAA-373789F7D93C");

    private static final UUID PINCSR_STATE_CHARACTERISTIC = UUID
            .fromString("D329A8CB-B872-4C13-971B-72BCA85EF0CD");

    private static final UUID PINCSR_WAKE_CHARACTERISTIC = UUID
            .fromString("4E6EFAB4-7028-49D4-8458-95E69A93607D");

    private static final UUID PINCSR_DATA_CHARACTERISTIC = UUID
            .fromString("D1F4C2D0-F8C2-4565-9349-E0312EFFD1EE");

    /**
     * Starts false and is read on every encodeData call; the shown code sets it but never clears
     * it.
     */
    private boolean mIsNewEOMSupported;

    public BtSmartGmxTransport(Context context,
                               TransportListener transportListener,
                               ReaderParameters readerParameter) {
        super(context, transportListener, readerParameter);
        // Pin Lite and PinCSR readers get the new end-of-message encoding from construction; other
        // readers get it only if setNewEOMSupported is called later.
        if (mReaderParameters.isPinLite() || mReaderParameters.isPinCSR()) {
            setNewEOMSupported();
        }
    }

    @Override
    public byte[] decode(byte[] data) {
        // Decoding takes no end-of-message flag, so the same call handles frames from either
        // encoding.
        return BtSmartGmxEncodeUtil.decode(data);
    }

    @Override
    public byte[] encodeData(byte[] data) {
        // Uses the flag's value at the time of each call, so setting it mid-session changes only
        // later frames.
        return BtSmartGmxEncodeUtil.encode(data, mIsNewEOMSupported);
    }

    @Override
    public List<UUID> getPinPlusServiceUUUIDs() {
        return PINPLUS_GMX_SERVICE_UUIDS;
    }

    @Override
    public byte[] getWakeUpMessage() {
        // Default-charset bytes of the name, as in the CRC input below; a null name throws.
        final byte[] bluetoothName = mReaderParameters.getBluetoothName().getBytes();
        final CRC16 crc16 = new CRC16();
        crc16.update(bluetoothName, 0, bluetoothName.length);
        // Sends the inverted byte form the CRC16 helper produces rather than the raw name.
        return crc16.toInvertedByteArray();
    }

    @Override
    public void onPinPlusServiceFound(BluetoothGattService service) {
        // These four UUIDs select the split layout; the other two services fall through to the
        // single data characteristic.
        if (service.getUuid().equals(GMX_PINCSR_SERVICE_UUID) || service.getUuid().equals(GMX_PINCSR_WAKE_FIX_SERVICE_UUID)
            || service.getUuid().equals(GMX_PIN_LITE_SERVICE_UUID) || service.getUuid().equals(GMX_PIN_LITE_V2_SERVICE_UUID)) {
            // Reads and writes share one data characteristic in this layout too.
            mReadCharacteristic = mWriteCharacteristic = service.getCharacteristic(PINCSR_DATA_CHARACTERISTIC);
            mPowerStateCharacteristic = service.getCharacteristic(PINCSR_STATE_CHARACTERISTIC);
            mWakeCharacteristic = service.getCharacteristic(PINCSR_WAKE_CHARACTERISTIC);
            // Notifications go on the state characteristic, not on the data characteristic.
            setCharacteristicNotification(mPowerStateCharacteristic, true);
        } else {
            // one characteristic serves both reading and writing
            mReadCharacteristic = mWriteCharacteristic = service.getCharacteristic(DATA_CHARACTERISTIC);
            // In this branch the power-state and wake fields are not assigned, so they keep
            // whatever values they already held.
            setCharacteristicNotification(mWriteCharacteristic, true);
        }
    }

    @Override
    public void onTransportReady() {
        // Wuble readers report ready from a background thread after a two second sleep; all other
        // readers report ready at once.
        if (mReaderParameters.isWubleReader()) {
            // Starts a new unnamed thread on each call, so onTransportReady returns before
            // readiness is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt is only printed; sendTransportReady still runs, just
                        // earlier than two seconds.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendTransportReady();
                }
            }).start();
        } else {
            sendTransportReady();
        }
    }

    @Override
    public void prepare() {
        // Each call replaces any earlier cache manager.
        mCacheManager = new GmxInputCacheManager(this);
    }

    /**
     * Public and one-way, so callers can turn on the new end-of-message encoding for readers the
     * constructor does not match.
     */
    public void setNewEOMSupported() {
        mIsNewEOMSupported = true;
    }
}
