/*
 * Connects to a card reader over Bluetooth LE through one of five GATT services that share a fixed
 * set of four characteristics. When a service is found, onPinPlusServiceFound looks each
 * characteristic up by UUID into inherited fields, then either stops with a failure if any is
 * absent or turns on notifications for the power-state characteristic. The wake-up message is the
 * reader's Bluetooth name as bytes. prepare installs an AirInputCacheManager bound to this
 * transport.
 */
package com.fenvevo.readerlib.pinplus.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.pinplus.AirInputCacheManager;
import com.fenvevo.readerlib.pinplus.CacheManager;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * API level 18 is the Android release that added the Bluetooth LE GATT classes used here.
 */
@TargetApi(18)
public class BtSmartAirTransport extends BtSmartTransport implements
        AirInputCacheManager.MessageListener, CacheManager.MessageCompleteListener {

    /**
     * Characteristic UUIDs are looked up inside whichever accepted service is found, so all five
     * services must expose the same four.
     */
    private static final UUID WRITE_TO_PERIPHERAL_CHARACTERISTIC = UUID
            .fromString("B378DB85-4EC3-4DAA-828E-1B99607BD6A0");
    private static final UUID READ_FROM_PERIPHERAL_CHARACTERISTIC = UUID
            .fromString("1F6B14C9-97FA-4F1E-AAA6-7E152FDD04F4");
    private static final UUID POWER_STATE_CHARACTERISTIC = UUID
            .fromString("22FFC547-1BEF-48E2-AA87-B87E23AC0BBD");
    private static final UUID CONNECT_CHARATERISTIC = UUID
            .fromString("F953144B-E33A-4079-B202-E3D7C1F3DBB0");

    public static final UUID BP_55_PIN_SERVICE_UUID = UUID
            .fromString("D839FC3C-84DD-4C36-9126-187B07255125");

    public static final UUID AIR_LITE_SERVICE_UUID = UUID
            .fromString("D839FC3C-84DD-4C36-9126-187B07255126");

    public static final UUID AIR_LITE_V2_SERVICE_UUID = UUID
            .fromString("D839FC3C-84DD-4C36-9126-187B07255128");

    public static final UUID AIR_PIN_SERVICE_UUID = UUID
            .fromString("D839FC3C-84DD-4C36-9126-187B07255127");

    public static final UUID AIR_V3_SERVICE_UUID = UUID
            .fromString("D839FC3C-84DD-4C36-9126-187B07255129");

    /**
     * Arrays.asList gives a fixed-size list: add or remove throws, and set changes the shared
     * constant.
     */
    public static final List<UUID> PINPLUS_AIR_SERVICE_UUIDS = Arrays.asList(AIR_LITE_SERVICE_UUID,
            AIR_LITE_V2_SERVICE_UUID,
            AIR_PIN_SERVICE_UUID,
            AIR_V3_SERVICE_UUID,
            BP_55_PIN_SERVICE_UUID);

    public BtSmartAirTransport(Context context,
                               TransportListener transportListener,
                               ReaderParameters readerParameter) {
        super(context, transportListener, readerParameter);
    }

    /**
     * BluetoothGattService.getCharacteristic returns null for a UUID the service lacks, so a null
     * field here means that characteristic is absent.
     */
    private boolean isMissingCharacteristics() {
        return (mWriteCharacteristic == null ||
                mReadCharacteristic == null ||
                mPowerStateCharacteristic == null ||
                mWakeCharacteristic == null);
    }

    /**
     * Always throws; string concatenation prints an absent characteristic as "null", so the
     * message shows which lookups failed.
     */
    private void throwMissingCharacteristicsException() {
        String exceptionString = "write characteristic = " + mWriteCharacteristic + "\n" +
                "read characteristic = " + mReadCharacteristic + "\n" +
                "power characteristic = " + mPowerStateCharacteristic + "\n" +
                "wake characteristic = " + mWakeCharacteristic + "\n";

        throw new IllegalStateException("Characteristics cannot be null:\n" + exceptionString);

    }

    @Override
    public List<UUID> getPinPlusServiceUUUIDs() {
        return PINPLUS_AIR_SERVICE_UUIDS;
    }

    @Override
    public byte[] getWakeUpMessage() {
        // Encoded with the platform default charset; a null Bluetooth name throws
        // NullPointerException here.
        return mReaderParameters.getBluetoothName().getBytes();
    }

    @Override
    public void onPinPlusServiceFound(BluetoothGattService service) {
        Objects.toString(service.getUuid());
        // Each call overwrites all four fields, so a second service found replaces the first one's
        // characteristics.
        mWriteCharacteristic = service.getCharacteristic(WRITE_TO_PERIPHERAL_CHARACTERISTIC);
        mReadCharacteristic = service.getCharacteristic(READ_FROM_PERIPHERAL_CHARACTERISTIC);
        mPowerStateCharacteristic = service.getCharacteristic(POWER_STATE_CHARACTERISTIC);
        mWakeCharacteristic = service.getCharacteristic(CONNECT_CHARATERISTIC);

        // Checked only after all four lookups, so the failure message reports every missing
        // characteristic at once.
        if (isMissingCharacteristics()) {
            Log.w("One or more characteristics are missing");

            // Internal builds fail loudly; other builds report a communication failure instead,
            // and the return skips enabling notifications.
            if (CardReaderManager.getInstance().isInternalBuild()) {
                throwMissingCharacteristicsException();
            } else {
                onCommunicationFailed();
            }
            return;
        }
        // Only the power-state characteristic gets notifications here.
        setCharacteristicNotification(mPowerStateCharacteristic, true);
    }

    @Override
    public void prepare() {
        // Each call replaces any earlier cache manager.
        mCacheManager = new AirInputCacheManager(this);
    }
}
