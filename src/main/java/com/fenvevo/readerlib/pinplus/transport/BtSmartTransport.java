/*
 * Runs a PIN+ card reader link over Bluetooth Low Energy GATT, leaving the service UUIDs, the
 * characteristics, the wake-up bytes and any payload encoding to subclasses. A
 * BtSmartStackProtector performs the GATT operations and reports back through one callback object.
 * The constructor connects; then services are discovered, the matching service is handed to a
 * subclass hook, and power-state notifications drive waking the reader, optional bonding and
 * enabling notifications on the read characteristic. Completion of that descriptor write marks the
 * transport ready and notifies the listener. Outgoing data is encoded, split into chunks and
 * queued as writes that are counted down as they are acknowledged; incoming chunks go to the cache
 * manager, and each completed message is decoded, filtered for repeated NACKs and forwarded. Any
 * fatal path runs cleanup once, and from then on the stack callbacks return early.
 */
package com.fenvevo.readerlib.pinplus.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.model.PythiaReaderLibLogEvent;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.CacheManager;
import com.fenvevo.readerlib.pinplus.model.BaseMessage;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.pinplus.util.ChunkUtil;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base GATT transport; subclasses supply prepare(), the service UUID list, the
 * onPinPlusServiceFound hook and the wake-up message, and may override decode/encodeData. One
 * instance serves one connection attempt: once the cleanup flag is set it is never cleared.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
abstract class BtSmartTransport implements CacheManager.MessageCompleteListener, PinPlusTransport {

    /**
     * Standard Client Characteristic Configuration descriptor UUID (0x2902); writing it switches
     * notifications on the reader side, and its write completion on the read characteristic is
     * what marks the transport ready.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Outgoing messages are split into pieces of at most this many bytes, the payload a single
     * write carries under the default BLE MTU of 23.
     */
    private static final int CHUNK_SIZE = 20;
    /**
     * Chosen in onPowerStateRead when a PINPLUS_AIR reader reports OFF_UNSECURED.
     */
    private static final int WAKEUP_TIMEOUT_AIR_UNSECURED_MS = 5000;
    /**
     * Chosen when the discovered service is the GMX PIN lite v2 service and the Air-unsecured case
     * did not apply.
     */
    private static final int WAKEUP_TIMEOUT_PIN_PLUS_LITE_V2_MS = 6000;
    /**
     * Default time allowed between writing the wake-up message and the reader reporting ON; on
     * expiry the transport fails.
     */
    private static final int WAKEUP_TIMEOUT_MS = 3000;

    /**
     * Power state '0': Off
     */
    private static final int DEVICE_POWER_STATE_OFF = 48;

    /**
     * Power state '1': On
     */
    private static final int DEVICE_POWER_STATE_ON = 49;

    /**
     * Power state '3': Off_Unsecured
     */
    private static final int DEVICE_POWER_STATE_OFF_UNSECURED = 51;

    /**
     * Power state '4': On_Unsecured
     */
    private static final int DEVICE_POWER_STATE_ON_UNSECURED = 52;

    /**
     * Receives readiness, sent, received, disconnect and fatal-error events, and installs or
     * cancels the init timeout around bonding.
     */
    private final TransportListener mTransportListener;

    /**
     * Used for the wake-up timeout and the delayed bonding check
     */
    private final Handler mTimeoutHandler;
    /**
     * Last byte reported by the power-state characteristic; null until the first notification and
     * reset to null by cleanBt.
     */
    private Byte mPowerState;
    private boolean mIsSendingHeartBeat;
    /**
     * Set by the first NACK after a send so later NACKs are dropped; sendData clears it for each
     * new message.
     */
    private boolean mNackReceived;
    final ReaderParameters mReaderParameters;
    /**
     * Collects notification chunks from the read characteristic; this class, as its
     * MessageCompleteListener, receives whole messages in onMessageComplete. It is not assigned
     * here.
     */
    CacheManager mCacheManager;
    private final long mStartTime;
    private Handler mHeartBeatHandler;
    /**
     * Set exactly once by cleanup(); every stack callback checks it first so nothing runs against
     * a closed GATT.
     */
    private AtomicBoolean mIsCleanupInProgress = new AtomicBoolean();
    private BtSmartStackProtector mBtSmartStackProtector;

    BluetoothGattCharacteristic mWriteCharacteristic;
    BluetoothGattCharacteristic mReadCharacteristic;
    BluetoothGattCharacteristic mWakeCharacteristic;
    BluetoothGattCharacteristic mPowerStateCharacteristic;

    /**
     * True only after the CCCD write on the read characteristic completes; isConnected and
     * sendTransportReady depend on it.
     */
    private boolean mIsTransportReady;
    /**
     * True from the first ON power state until readiness, so repeated ON notifications do not
     * restart the power-on sequence.
     */
    private boolean mIsTransportBooting;

    /**
     * Number of chunks of the current message not yet acknowledged; guarded by the instance lock
     * shared by sendData and the write callback.
     */
    private int mChunksToSend = 0;
    private List<byte[]> mChunks;
    /**
     * First unacknowledged chunk of a message abandoned by a new sendData call; its late write
     * acknowledgment is swallowed so it does not count against the new message.
     */
    private byte[] mStaleChunk;

    private UUID mServiceFound;

    private BroadcastReceiver mBluetoothBondingStateReceiver;

    /**
     * Each beat writes a single zero byte to the wake characteristic through the protector's
     * queue.
     */
    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            mBtSmartStackProtector.addWriteCharacteristicAction(mWakeCharacteristic, new byte[]{0x00});
        }
    };

    /**
     * Order matters: the callback object exists before prepare() and connect(), so every event
     * arriving after connect finds it in place.
     */
    public BtSmartTransport(Context context, TransportListener transportListener,
                            ReaderParameters readerParameters) {
        mContext = context;
        mTransportListener = transportListener;
        mReaderParameters = readerParameters;
        mTimeoutHandler = new Handler();
        mHeartBeatHandler = new Handler();
        mBtSmartStackProtector = new BtSmartStackProtector(context, new BtSmartStackProtector.Callback() {
            @Override
            public void onConnected() {
                // After cleanup the GATT is being closed, so late events are dropped.
                if (isCleanupInProgress()) {
                    return;
                }

                // Connection only triggers priority raise and service discovery; readiness comes
                // later.
                onDeviceConnected();
            }

            @Override
            public void onDisconnected() {
                if (isCleanupInProgress()) {
                    return;
                }

                // Cleanup runs before the listener is told, so the flag blocks anything the
                // listener or the stack does afterwards.
                cleanup();
                mTransportListener.onTransportDisconnected();
            }

            @Override
            public void onServicesDiscovered() {
                if (isCleanupInProgress()) {
                    return;
                }

                handleServicesDiscovered();
            }

            @Override
            public void onDescriptorWritten(BluetoothGattDescriptor descriptor, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }

                // Only the configuration descriptor of the read characteristic counts; descriptor
                // writes on other characteristics leave the state unchanged.
                if (descriptor.getCharacteristic().equals(mReadCharacteristic)
                        && descriptor.getUuid().equals(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG))) {
                    mIsTransportBooting = false;
                    mIsTransportReady = true;
                    onTransportReady();
                }
            }

            @Override
            public void onDescriptorRead(BluetoothGattDescriptor descriptor, byte[] value) {

            }

            @Override
            public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value) {

            }

            @Override
            public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }

                // Two notification sources: power-state bytes drive the wake and bond flow, while
                // read-characteristic bytes are message fragments for reassembly.
                if (characteristic.equals(mPowerStateCharacteristic)) {
                    onPowerStateRead(value);
                } else if (characteristic.equals(mReadCharacteristic)){
                    // Store value in cache
                    mCacheManager.addChunk(value);
                }
            }

            @Override
            public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, byte[] value) {
                if (isCleanupInProgress()) {
                    return;
                }

                if (characteristic.equals(mWriteCharacteristic)) {
                    // Each successful chunk write counts down the chunks queued by sendData(). The
                    // listener hears onMessageSent() exactly when the last chunk is acknowledged.
                    // A late write of an abandoned message is not counted.
                    boolean messageSent;
                    synchronized (BtSmartTransport.this) {
                        // Only the first write acknowledgment after sendData is compared;
                        // mStaleChunk is cleared either way, so a match later on is treated as a
                        // normal chunk.
                        if (mStaleChunk != null && Arrays.equals(value, mStaleChunk)) {
                            mStaleChunk = null;
                            return;
                        }
                        mStaleChunk = null;
                        // Example: a message split into 3 chunks counts 3, 2, 1, 0, and only the
                        // write reaching 0 reports sent; an acknowledgment with the counter
                        // already at 0 changes nothing.
                        messageSent = mChunksToSend > 0 && --mChunksToSend == 0;
                    }

                    if (messageSent) {
                        mTransportListener.onMessageSent();
                    }
                } else if (characteristic.equals(mWakeCharacteristic)) {
                    // A completed heartbeat write schedules the next one while heartbeats are
                    // required, forming a loop with a 500 ms gap.
                    if (isHeartbeatRequired()) {
                        sendHeartBeat();
                    }
                }
            }

            @Override
            public void onFatalError() {
                if (isCleanupInProgress()) {
                    return;
                }

                onCommunicationFailed();
            }
        });

        // Subclass setup runs before the connection is requested.
        prepare();

        Map<String, String> properties = new HashMap<>();
        // Start point for the elapsed time reported in sendTransportReady.
        mStartTime = System.currentTimeMillis();
        // A refused connect request fails the transport immediately and logs a BtCycle event with
        // success false; otherwise a success event is logged and the flow continues in the
        // callbacks.
        if (!mBtSmartStackProtector.connect(readerParameters.getAddress())) {
            onCommunicationFailed();
            properties.put("bt_cycle", "call_to_gatt");
            properties.put("success", "false");
            CardReaderManager.getInstance().logToPythia(new PythiaReaderLibLogEvent("BtCycle", properties));
            return;
        }
        properties.put("bt_cycle", "call_to_gatt");
        properties.put("success", "true");
        CardReaderManager.getInstance().logToPythia(new PythiaReaderLibLogEvent("BtCycle", properties));
    }

    private void bondDevice(BluetoothDevice device) {
        device.createBond();
    }

    /**
     * Tears down in order: bonding receiver, state flags, pending timeouts and heartbeats,
     * protector queue, then disconnect followed by close.
     */
    private void cleanBt() {
        if (mBluetoothBondingStateReceiver != null) {
            mContext.unregisterReceiver(mBluetoothBondingStateReceiver);
            mBluetoothBondingStateReceiver = null;
        }

        mIsTransportReady = false;
        mIsTransportBooting = false;
        mPowerState = null;

        // Removes a pending wake-up timeout or delayed bond check so it cannot fire after
        // teardown.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mHeartBeatHandler.removeCallbacksAndMessages(null);

        mBtSmartStackProtector.cleanup();

        // Disconnect before close
        mBtSmartStackProtector.disconnect();
        // Blocks the calling thread for 100 ms between the disconnect request and closing the GATT
        // client.
        SystemClock.sleep(100);
        mBtSmartStackProtector.close();
    }

    @Override
    public void cleanup() {
        // compareAndSet lets only the first caller run cleanBt even if several failure paths race.
        if (mIsCleanupInProgress.compareAndSet(false, true)) {
            cleanBt();
        }
    }

    @Override
    public void disconnect() {
        mBtSmartStackProtector.disconnect();
    }

    /**
     * @return the service UUIDs that identify a PIN+ reader
     */
    abstract public List<UUID> getPinPlusServiceUUUIDs();

    @Override
    public boolean isConnected() {
        // Connected alone is not enough: notifications on the read characteristic must also be
        // enabled.
        return mBtSmartStackProtector.isConnected() && mIsTransportReady;
    }

    private boolean isCleanupInProgress() {
        if (mIsCleanupInProgress.get()) {
            return true;
        }
        return false;
    }

    /**
     * @return true if transport should send heart beats; currently never
     */
    private boolean isHeartbeatRequired() {
        // The result of this call is discarded; the method's answer does not depend on the reader
        // type.
        mReaderParameters.isPinLite();
        return false;
    }

    /**
     * Decodes a received message; returns it unchanged unless overridden
     */
    public byte[] decode(byte[] bytes) {
        return bytes;
    }

    public byte[] encodeData(byte[] data) {
        return data;
    }

    /**
     * UUIDs are tried in the order the subclass returns them, so the first one present wins; if
     * none is present the transport fails.
     */
    private void handleServicesDiscovered() {
        final BluetoothGatt gatt = mBtSmartStackProtector.getGatt();

        for (UUID uuid : getPinPlusServiceUUUIDs()) {
            if (mBtSmartStackProtector.getGatt().getService(uuid) != null) {
                onServiceFound(gatt.getService(uuid));
                return;
            }
        }

        // None of the UUIDs are in the service list.
        Log.e("'Discovery failed: No PIN+ Service found");
        onCommunicationFailed();
    }

    public abstract byte[] getWakeUpMessage();

    /**
     * Registered only when the reader is found unbonded at the delayed bond check; cleanBt
     * unregisters it.
     */
    private void initBondingStateReceiver() {
        mBluetoothBondingStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();

                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);

                        // Disregard all devices but the current one
                        if (!mReaderParameters.getAddress().equals(device.getAddress())) {
                            return;
                        }

                        final int prevBondState = extras.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                        final int bondState = extras.getInt(BluetoothDevice.EXTRA_BOND_STATE);

                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                // While bonding is in progress the init timeout is cancelled;
                                // onDeviceBonded installs it again.
                                mTransportListener.cancelInitTimeout();
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                onDeviceBonded();
                                break;
                            case BluetoothDevice.BOND_NONE:
                                // A drop from BONDING to NONE is a failed pairing and fatal; a
                                // drop from BONDED to NONE starts bonding again.
                                if (prevBondState == BluetoothDevice.BOND_BONDING) {
                                    Log.w("Bonding failed with " + device.getName());
                                    onBondingFailed();
                                } else if (prevBondState == BluetoothDevice.BOND_BONDED){
                                    bondDevice(device);
                                }
                            default:
                                break;
                        }
                        break;
                    default:
                        Log.w("Unhandled action " + action);
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothBondingStateReceiver, intentFilter);
    }

    /**
     * Receives each reassembled message; decoding happens before the NACK filter so the filter
     * sees plain message bytes.
     */
    @Override
    public void onMessageComplete(byte[] message) {
        String str = HexUtils.bsToString(message, false);

        byte[] decoded = decode(message);

        if (shouldForwardMessage(decoded)) {
            String decodedStr = HexUtils.bsToString(decoded);
            mTransportListener.onReceive(decoded);
        } else {
            String decodedStr = HexUtils.bsToString(decoded);
        }
    }

    /**
     * Reads only the first byte, so the value must be non-empty. OFF states either start a wake-up
     * or, if the transport is already booting or ready, disconnect; ON states start the power-on
     * sequence once.
     */
    private void onPowerStateRead(byte[] value) {
        mPowerState = value[0];
        String msg = HexUtils.bsToString(value);

        if (mPowerState.byteValue() == DEVICE_POWER_STATE_OFF
                || mPowerState.byteValue() == DEVICE_POWER_STATE_OFF_UNSECURED) {
            if (!mIsTransportReady && !mIsTransportBooting) {
                // The wake-up message is queued on the wake characteristic, and a timeout guards
                // the wait for the reader to report ON.
                mBtSmartStackProtector.addWriteCharacteristicAction(mWakeCharacteristic,
                        getWakeUpMessage());

                int timeoutMs = WAKEUP_TIMEOUT_MS;

                // Example: a reader on the GMX PIN lite v2 service reporting plain OFF (48) fails
                // the Air-unsecured test and gets 6000 ms; an Air reporting OFF_UNSECURED (51)
                // gets 5000 ms; anything else gets 3000 ms.
                if (mPowerState.byteValue() == DEVICE_POWER_STATE_OFF_UNSECURED
                        && mReaderParameters.getReaderType() == ReaderType.PINPLUS_AIR) {
                    timeoutMs = WAKEUP_TIMEOUT_AIR_UNSECURED_MS;
                } else if (BtSmartGmxTransport.GMX_PIN_LITE_V2_SERVICE_UUID.equals(mServiceFound)) {
                    timeoutMs = WAKEUP_TIMEOUT_PIN_PLUS_LITE_V2_MS;
                }

                mTimeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("Wakeup timeout reached");
                        onCommunicationFailed();
                    }
                }, timeoutMs);
            } else {
                mBtSmartStackProtector.disconnect();
            }


        } else if (mPowerState.byteValue() == DEVICE_POWER_STATE_ON
                || mPowerState.byteValue() == DEVICE_POWER_STATE_ON_UNSECURED) {
            if (!mIsTransportBooting && !mIsTransportReady) {
                mIsTransportBooting = true;
                onDevicePoweredOn();
            }
        }
    }

    private void onBondingFailed() {
        Log.w("onBondingFailed()");
        onCommunicationFailed();
    }

    /**
     * The init timeout is installed again here; if the read characteristic is not yet known,
     * discovery is rerun before notifications can be enabled.
     */
    private void onDeviceBonded() {
        mTransportListener.installInitTimeout();

        boolean servicesClear = mReadCharacteristic != null;
        if (servicesClear) {
            onReadyToCommunicate();
        } else {
            Log.w("Bonding triggered before service discovery, triggering services discovery again");
            onDeviceConnected();
        }
    }

    /**
     * Raises connection priority before discovery; the result arrives in onServicesDiscovered.
     */
    private void onDeviceConnected() {
        mBtSmartStackProtector.increaseConnectionPriority();

        mBtSmartStackProtector.discoverServices();
    }

    /**
     * Called once the CCCD write on the read characteristic completes; public so subclasses can
     * override it to insert steps before the listener is told.
     */
    public void onTransportReady() {
        sendTransportReady();
    }

    abstract public void onPinPlusServiceFound(BluetoothGattService service);

    /**
     * Only a secured ON state on PINPLUS_AIR or a PIN lite reader goes through the bonding check;
     * ON_UNSECURED and other readers enable notifications at once. Both paths cancel the pending
     * wake-up timeout.
     */
    private void onDevicePoweredOn() {
        if (isHeartbeatRequired()) {
            sendHeartBeat();
        }

        if (mPowerState.byteValue() == DEVICE_POWER_STATE_ON
                && (mReaderParameters.getReaderType() == ReaderType.PINPLUS_AIR
                || mReaderParameters.isPinLite())) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            // The bond check waits 2000 ms after power-on; internal builds skip the
            // still-connected test.
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTimeoutHandler.removeCallbacksAndMessages(null);

                    if (!CardReaderManager.getInstance().isInternalBuild() && !mBtSmartStackProtector.isConnected()) {
                        Log.w("Transport no longer connected");
                        onCommunicationFailed();
                        return;
                    }

                    BluetoothDevice device = mBtSmartStackProtector.getGatt().getDevice();
                    int bondState = device.getBondState();

                    // Unbonded readers get the receiver registered before createBond so the
                    // bond-state broadcasts are caught; bonded readers continue straight away.
                    if (bondState != BluetoothDevice.BOND_BONDED) {
                        initBondingStateReceiver();
                        bondDevice(device);
                    } else {
                        onDeviceBonded();
                    }
                }
            }, 2000);
        } else {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            onReadyToCommunicate();
        }
    }

    private void onReadyToCommunicate() {
        // Enable notifications on the read characteristic to receive messages from the reader
        setCharacteristicNotification(mReadCharacteristic, true);
    }

    /**
     * Public so subclasses can report failures; the cleanup guard means the listener hears at most
     * one fatal error per instance.
     */
    public void onCommunicationFailed() {
        Log.e("onCommunicationFailed()");
        if (isCleanupInProgress()) {
            return;
        }
        cleanup();
        mTransportListener.onFatalTransportError();
    }

    /**
     * Records the UUID so onPowerStateRead can pick the lite v2 wake-up timeout.
     */
    private void onServiceFound(BluetoothGattService service) {
        mServiceFound = service.getUuid();
        onPinPlusServiceFound(service);
    }

    abstract public void prepare();

    /**
     * Starting a new message abandons any unfinished one: its queued writes are cleared and its
     * counter reset. Example: with 3 chunks of which 1 is acknowledged, mChunksToSend is 2 and
     * index 3 - 2 = 1 picks the second chunk as stale.
     */
    @Override
    synchronized public void sendData(byte[] data) {
        mStaleChunk = null;
        if (mChunksToSend != 0) {
            Log.w("Queue not empty, clearing queue");
            mBtSmartStackProtector.clearQueue();
            // The first unacknowledged chunk may still be in flight
            mStaleChunk = mChunks.get(mChunks.size() - mChunksToSend);
            mChunksToSend = 0;
        }

        // Reset per message so the first NACK to this send is forwarded.
        mNackReceived = false;

        // The abandoned-queue handling above runs even when the transport then fails here.
        if (!isConnected()) {
            Log.w("Device not connected");
            onCommunicationFailed();
            return;
        }

        // Discards any partially received reply before the new request goes out.
        mCacheManager.reset();
        byte[] encodedData = encodeData(data);
        List<byte[]> msgChunks = ChunkUtil.chunk(encodedData, CHUNK_SIZE);
        mChunks = msgChunks;
        // The counter is set before any write is queued, so no acknowledgment can arrive before
        // the expected count exists.
        mChunksToSend = msgChunks.size();

        for (byte[] chunk: msgChunks) {
            mBtSmartStackProtector.addWriteCharacteristicAction(mWriteCharacteristic, chunk);
        }
    }

    /**
     * The lock is the instance lock used by sendData and the write callback; the beat itself runs
     * 500 ms later from mHeartBeatHandler.
     */
    private void sendHeartBeat() {
        synchronized (this) {
            if (mIsSendingHeartBeat) {
                return;
            }

            mHeartBeatHandler.postDelayed(mHeartBeatRunnable, 500);
            mIsSendingHeartBeat = false;
        }
    }

    /**
     * Drops repeated NACK messages so that only the first one after a send is forwarded.
     *
     * @param data payload
     * @return true if message can be forwarded, false otherwise.
     */
    private boolean shouldForwardMessage(byte[] data) {
        // Empty or unparseable payloads are always forwarded; only parsed NACKs are deduplicated.
        if (data == null || data.length == 0) {
            return true;
        }

        BaseMessage msg;
        try {
            msg = new BaseMessage(data, true);
        } catch (PinPlusParseErrorException e) {
            return true;
        }

        if (msg.isNack()) {
            if (mNackReceived) {
                // This is the 2nd Nack received, drop it on the floor then.
                return false;
            }

            mNackReceived = true;
        }

        return true;
    }

    private final Context mContext;

    /**
     * Enables or disables notifications for the given characteristic
     * @param characteristic
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if ((characteristic == null) || (mBtSmartStackProtector.getGatt() == null)) {
            Log.w("Characteristic can not be null");

            if (CardReaderManager.getInstance().isInternalBuild()) {
                throw new IllegalStateException("Characteristic or Gatt can not be null. characteristic = "
                        + characteristic + ". mBtSmartStackProtector.getGatt()= " + mBtSmartStackProtector.getGatt());
            }
            onCommunicationFailed();
            return;
        }

        mBtSmartStackProtector.addCharacteristicNotificationAction(characteristic);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));

        if (descriptor == null) {
            // Crash with throwMissingDescriptorException on internal builds
            if (CardReaderManager.getInstance().isInternalBuild()) {
                throwMissingDescriptorException(characteristic, descriptor);
            } else {
                onCommunicationFailed();
            }
            return;
        }

        if (enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        mBtSmartStackProtector.addWriteDescriptorAction(descriptor);
    }

    private void throwMissingDescriptorException(BluetoothGattCharacteristic characteristic,
                                                 BluetoothGattDescriptor descriptor) {
        String msg = "characteristic = " + characteristic + "\n";
        msg += "descriptor = " + descriptor + "\n";
        throw new IllegalStateException("Descriptor of characteristic cannot be null:\n" + msg);
    }

    /**
     * Notifies the listener that the transport is ready to communicate
     */
    public void sendTransportReady() {
        // cleanBt resets the ready flag, so a teardown between the descriptor write and this call
        // ends in failure instead of a ready event.
        if (!mIsTransportReady) {
            Log.e("Transport has been disconnected while waiting for reader to wake up");
            onCommunicationFailed();
            return;
        }

        // Elapsed time since the constructor requested the connection.
        String diff = String.format("sendTransportReady() called after %s ms",
                (System.currentTimeMillis() - mStartTime));

        mTransportListener.onTransportReady();
    }

}
