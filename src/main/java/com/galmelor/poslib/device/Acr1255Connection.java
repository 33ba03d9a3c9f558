/*
 * Connects to a Bluetooth LE card reader over GATT, runs a two-step challenge/response
 * authorization, and then exchanges AES-encrypted commands to read a code. Control starts in
 * startAuthorization. From there gattCallback moves through connect, service discovery and
 * enableNotifications, and the descriptor-write completion sends the first plain command. Incoming
 * notification chunks are joined in receiveBuffer by handleReceivedData. Each complete frame is
 * parsed as an AuthorizeMessage until serverKey is set, and as an EncryptedMessage after that.
 * Outgoing frames are built by sendPlainCommand or sendEncryptedCommand, split into 20-byte chunks
 * and written with retries, all on the single executor thread. lastCommand links each encrypted
 * reply to the command that caused it.
 */
package com.galmelor.poslib.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.interfaces.Acr1255ConnectionListener;
import com.galmelor.poslib.utils.PBLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * The annotation only silences the lint permission check, so callers must already hold the
 * Bluetooth runtime permissions before any method here touches the device.
 */
@SuppressLint("MissingPermission")
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Acr1255Connection {

    public static final UUID serviceUuid = UUID.fromString("");
    public static final UUID writeCharacteristicUuid = UUID.fromString("");
    public static final UUID notifyCharacteristicUuid = UUID.fromString("");
    public static final UUID notificationDescriptorUuid = UUID.fromString("");
    public static final byte[] noKey = {};
    /**
     * Sixteen random bytes that are sent to the device in the first authorization reply and
     * compared with the device's second answer. The array is static, so every constructor call
     * refills it.
     */
    public static final byte[] randomChallenge = new byte[16];
    /**
     * A single thread, so notification setup, chunk writes and the pauses between them run
     * strictly in submission order. A blocking sleep inside one task delays every task queued
     * after it.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public static final String logTag = Acr1255Connection.class.getName();
    public final BluetoothDevice device;
    public final Acr1255ConnectionListener listener;
    public final POSlibApp app;
    /**
     * Holds notification chunks until they form one complete frame. It is reset after a frame is
     * handled, or when more than 200 ms pass between chunks.
     */
    public final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * The device's decrypted challenge from the first authorization step. Its first 8 bytes become
     * the first half of serverKey.
     */
    public byte[] sessionKey;
    /**
     * Stays null until authorization succeeds. Once set, it switches handleReceivedData from
     * authorization parsing to encrypted parsing, and it lets readCode proceed.
     */
    public byte[] serverKey;
    public long lastReceiveTime = System.currentTimeMillis();
    /**
     * The last command sent by sendEncryptedCommand, starting at 0 before any send. Reply
     * classification in EncryptedMessage depends on it.
     */
    public byte lastCommand;


    /**
     * Set when the connection succeeds and cleared on disconnect, on error or by close. readCode
     * refuses to send while it is null.
     */
    public BluetoothGatt gatt;

    /**
     * Does not connect by itself; startAuthorization must be called afterwards to begin the
     * exchange.
     */
    public Acr1255Connection(POSlibApp app, Acr1255ConnectionListener listener, BluetoothDevice device) {
        this.listener = listener;
        this.app = app;
        this.device = device;
        new SecureRandom().nextBytes(randomChallenge);
    }

    /**
     * Each callback only hands work to the executor through the async helpers, so the Bluetooth
     * callback thread never blocks on writes or sleeps.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any non-success status is treated as failure, whatever newState is: the handle is
            // closed and the listener gets onError.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.d(logTag, "Successfully connected to " + gatt.getDevice().getAddress());
                    Acr1255Connection.this.gatt = gatt;
                    // The result of discovery arrives later in onServicesDiscovered.
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.w(logTag, "Successfully disconnected from " + gatt.getDevice().getAddress());
                    // A clean disconnect is also reported to the listener through onError.
                    gatt.close();
                    Acr1255Connection.this.gatt = null;
                    listener.onError();
                }
            } else {
                Log.e(logTag, "Error status: " + status + ", newState: " + newState + " encountered for " + gatt.getDevice().getAddress());
                gatt.close();
                Acr1255Connection.this.gatt = null;
                listener.onError();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.d(logTag, "onDescriptorWrite " + descriptor.getUuid() + ", status " + status);
            // Writing the notify characteristic's descriptor is the last setup step. The first
            // plain authorization command is sent only after it completes, so the device's reply
            // can be received.
            if (descriptor.getCharacteristic().getUuid().equals(notifyCharacteristicUuid)) {
                sendPlainCommandAsync(gatt, new byte[]{});
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.d(logTag, "onServicesDiscovered for " + gatt.getDevice().getAddress() + " status: " + status);

            // With no services, setup stops here silently: notifications are not enabled and no
            // error reaches the listener.
            if (gatt.getServices().isEmpty()) {
                Log.i(logTag, "No service and characteristic available, call discoverServices() first?");
                return;
            }

            enableNotifications(gatt);
        }

        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt,
                                            @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
            super.onCharacteristicChanged(gatt, characteristic, value);
            // On API 33 and later the platform delivers the value to this overload. The opposite
            // version check in the other overload keeps each notification from being handled
            // twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Log.d(logTag, "onCharacteristicChanged " + characteristic.getUuid() + " value: " + Hex.toHexString(value));
                handleReceivedData(characteristic, value);
            }
        }

        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt,
                                            @NonNull BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                Log.d(logTag, "onCharacteristicChanged " + characteristic.getUuid());
                // Older platforms carry the value on the characteristic itself; a null or empty
                // value is ignored.
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    handleReceivedData(characteristic, value);
                }
            }
        }
    };

    /**
     * Reads a big-endian 16-bit length from bytes 1 and 2. For example, 0x01 and 0x02 give 256*1+2
     * = 258, and the range is 0 to 65535. Arrays shorter than 3 bytes throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int readLength(byte[] message) {
        int result = 0;

        result += 256 * (message[1] & 0xff);
        result += (message[2] & 0xff);

        return result;
    }

    /**
     * XORs every byte of both arrays together. For example, {0x10, 0x20} with {0x01} gives 0x31.
     * Two empty arrays give 0.
     */
    public static byte checksum(byte[] message, byte[] data) {
        byte cs = 0;
        for (byte m : message) {
            cs = (byte) (cs ^ m);
        }
        for (byte d : data) {
            cs = (byte) (cs ^ d);
        }
        return cs;
    }

    // frame: 0x05, 2-byte length, payload, checksum, 0x0A
    public static boolean isValidFrame(byte[] message) {
        // The length field counts only the payload, so a frame is the payload plus 5 bytes (start,
        // two length bytes, checksum, end). A 16-byte payload therefore gives 21 bytes. The
        // checksum byte itself is not verified here.
        return message.length > 5 && message[0] == 0x05 &&
                message[message.length - 1] == 0x0A && readLength(message) + 5 == message.length;
    }

    /**
     * Builds a 16-byte AES-128 key from the first 8 bytes of masterKey followed by the first 8
     * bytes of challenge. Either array being shorter than 8 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] deriveSessionKey(byte[] masterKey, byte[] challenge) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] v = new byte[8];
        System.arraycopy(masterKey, 0, v, 0, 8);
        stream.write(v);
        byte[] c = new byte[8];
        System.arraycopy(challenge, 0, c, 0, 8);
        stream.write(c);
        return stream.toByteArray();
    }

    /**
     * AES in CBC mode with an IV of zeroes and no padding, so every call starts from the same IV.
     * The input length must be a multiple of 16 or doFinal throws IllegalBlockSizeException, and
     * the key must be 16, 24 or 32 bytes.
     */
    public static byte[] decrypt(byte[] message, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(key, "AES"),
                ivParams);
        return cipher.doFinal(message);
    }

    /**
     * Uses the same settings as decrypt; sendEncryptedCommand pads its input to exactly 16 bytes
     * to meet the block-multiple rule.
     */
    public static byte[] encrypt(byte[] message, byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(key, "AES"),
                ivParams);
        return cipher.doFinal(message);
    }

    /**
     * Splits into 20-byte pieces, the default BLE write payload (a 23-byte MTU minus the 3-byte
     * ATT header). A 45-byte frame becomes pieces of 20, 20 and 5 bytes, and empty input gives an
     * empty list.
     */
    public final List<byte[]> splitIntoChunks(@NonNull byte[] bytes) {
        List<byte[]> chunks = new ArrayList<>();
        int offset = 0;

        while (offset < bytes.length) {
            int chunkSize = Math.min(bytes.length - offset, 20);
            byte[] chunk = new byte[chunkSize];
            System.arraycopy(bytes, offset, chunk, 0, chunkSize);
            chunks.add(chunk);

            offset += chunkSize;
        }

        return chunks;
    }

    /**
     * Closes the handle without a separate disconnect call; calling it again does nothing because
     * gatt is already null.
     */
    public void close() {
        if (gatt != null) {
            Log.d(logTag, "close socket");
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Big-endian two-byte length, the inverse of readLength. For example, 300 becomes 0x01, 0x2C.
     * Lengths above 65535 lose their high bits.
     */
    public final byte[] encodeLength(byte[] message) {
        int len = message.length;
        byte[] result = new byte[2];
        result[1] = (byte) (len & 0xFF);
        result[0] = (byte) ((len >> 8) & 0xFF);
        return result;
    }

    /**
     * Queues a pause on the executor instead of blocking the caller, so the delay applies only to
     * tasks submitted after it.
     */
    public void sleep(int millis) {
        executor.execute(() -> PBLUtils.sleep(millis));
    }

    /**
     * Uses a direct connection (autoConnect false). Every later step is driven by gattCallback.
     */
    public void startAuthorization() {
        device.connectGatt(
                app,
                false,
                gattCallback
        );
    }

    /**
     * Starts the read sequence with command 0x62. In handleReceivedData, a 0x80 reply with status
     * 0 leads to 0x65, a 0x81 reply with status 0 leads to 0x6F, and a 0x80 reply with status 0
     * after 0x6F carries the number.
     */
    public void readCode() {
        if (gatt != null && serverKey != null) {
            sendEncryptedCommandAsync(gatt, (byte) 0x62, new byte[0], serverKey);
        } else {
            listener.onError();
        }
    }

    /**
     * Joins notification chunks from the notify characteristic into one frame and dispatches it.
     * The frame goes to the authorization steps while serverKey is null, and to the encrypted read
     * sequence afterwards.
     */
    public final void handleReceivedData(BluetoothGattCharacteristic characteristic,
                                         byte[] value) {
        try {
            if (characteristic.getUuid().equals(notifyCharacteristicUuid) && value.length > 0) {
                // A gap of more than 200 ms means any partial data left in the buffer is stale, so
                // it is discarded before the new chunk is appended.
                if (System.currentTimeMillis() - lastReceiveTime > 200) {
                    receiveBuffer.reset();
                }
                lastReceiveTime = System.currentTimeMillis();
                receiveBuffer.write(value);
                byte[] message = receiveBuffer.toByteArray();
                // An incomplete frame stays buffered until more chunks complete it, or until a 200
                // ms gap clears it.
                if (isValidFrame(message)) {
                    Log.d(logTag, "Received message: " + Hex.toHexString(message));
                    if (serverKey == null) {
                        //authorization
                        AuthorizeMessage msg = new AuthorizeMessage(message);
                        // First step: the device's 16-byte challenge is transformed with noKey and
                        // kept as sessionKey. The reply sent in plain is randomChallenge followed
                        // by that value, passed through the same cipher call.
                        if (msg.isChallenge()) {
                            byte[] challenge = msg.getData();
                            byte[] responseData = decrypt(challenge, noKey);
                            Log.d(logTag, "Decrypted auth1");
                            sessionKey = responseData;

                            ByteArrayOutputStream ba = new ByteArrayOutputStream();
                            ba.write(new byte[]{});

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            baos.write(randomChallenge);
                            baos.write(responseData);
                            byte[] ra = baos.toByteArray();
                            byte[] encryptedData = decrypt(ra, noKey);
                            ba.write(encryptedData);
                            sendPlainCommandAsync(gatt, ba.toByteArray());
                        } else if (msg.isResponse()) {
                            byte[] challenge = msg.getData();
                            byte[] responseData = decrypt(challenge, noKey);
                            Log.d(logTag, "Decrypted auth2");
                            // The device proves it holds the key by returning randomChallenge. A
                            // mismatch does nothing: no key is set and no error is reported.
                            if (Arrays.equals(responseData, randomChallenge)) {
                                // Because responseData equals randomChallenge here, serverKey is
                                // the first 8 bytes of sessionKey followed by the first 8 bytes of
                                // randomChallenge.
                                this.serverKey = Acr1255Connection.deriveSessionKey(sessionKey, responseData);
                                Log.d(logTag, "Created server key");
                                listener.onSuccessAuthorization(serverKey);
                            }
                        } else {
                            listener.onError();
                        }
                    } else {
                        // check status
                        EncryptedMessage msg = new EncryptedMessage(message, serverKey);
                        Log.d(logTag, "Decrypted message: " + Hex.toHexString(msg.getDecrypted()));
                        // The checks are ordered and keyed on lastCommand, so the same reply bytes
                        // can mean different steps depending on which command was sent last.
                        if (msg.isStatusRequest(lastCommand)) {
                            sendEncryptedCommandAsync(gatt, (byte) 0x65, new byte[0], serverKey);
                        } else if (msg.isAckMessage(lastCommand)) {
                            sendEncryptedCommandAsync(gatt, (byte) 0x6F, new byte[]{}, serverKey);
                        } else if (msg.isNumberMessage(lastCommand)) {
                            String number = msg.getNumber();
                            // getNumber returns null when there are fewer than 4 response bytes;
                            // in that case nothing reaches the listener.
                            if (number != null) {
                                Log.e(logTag, "Received number: " + number);
                                listener.onCodeRead(number);
                            }
                        } else {
                            // Any other reply, including one with a nonzero status, ends the
                            // sequence with onNoCode.
                            listener.onNoCode();
                        }
                    }
                    // Clearing here makes the next frame start from an empty buffer. If an
                    // exception skips this line, the old bytes stay until the next 200 ms gap.
                    receiveBuffer.reset();
                }
            }
        } catch (Exception e) {
            // Parse and cipher failures are only logged; the listener is not told.
            Log.e(logTag, e.toString(), e);
        }
    }

    /**
     * Enables local notification on both the write and notify characteristics, then writes the
     * enable value to the notify characteristic's descriptor. The 20 ms pauses space the GATT
     * operations, since Android handles one outstanding operation at a time.
     */
    public final void enableNotifications(BluetoothGatt gatt) {
        executor.execute(() -> {
            BluetoothGattService service = gatt.getService(serviceUuid);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharacteristicUuid);
            boolean success = gatt.setCharacteristicNotification(characteristic, true);
            Log.d(logTag, "onServicesDiscovered setCharacteristicNotification " + characteristic.getUuid() + " success " + success);
            PBLUtils.sleep(20);
            characteristic = service.getCharacteristic(notifyCharacteristicUuid);
            success = gatt.setCharacteristicNotification(characteristic, true);
            Log.d(logTag, "onServicesDiscovered setCharacteristicNotification " + characteristic.getUuid() + " success " + success);
            PBLUtils.sleep(20);

            BluetoothGattDescriptor descriptor =
                    characteristic.getDescriptor(notificationDescriptorUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            success = gatt.writeDescriptor(descriptor);
            Log.d(logTag, "onServicesDiscovered writeDescriptor " + descriptor.getUuid() + " success " + success);
            PBLUtils.sleep(20);
        });
    }

    /**
     * The inner packet is 0x6B, the message length, a checksum over those header bytes plus the
     * message, and then the message. The outer frame wraps it as 0x05, the inner length, the inner
     * packet, the checksum and 0x0A. An inner packet of n bytes gives n+5 bytes, which matches
     * isValidFrame.
     */
    public final void sendPlainCommand(byte[] message, BluetoothGatt gatt) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(0x6B);
            baos.write(encodeLength(message));
            baos.write(new byte[]{});
            // The checksum is computed before the message is appended, but both arrays are passed
            // in, so it covers the header and the message.
            baos.write(Acr1255Connection.checksum(baos.toByteArray(), message));
            baos.write(message);

            ByteArrayOutputStream fullMsg = new ByteArrayOutputStream();
            fullMsg.write(0x05);
            byte[] data = baos.toByteArray();
            byte[] len = encodeLength(data);
            fullMsg.write(len);
            fullMsg.write(data);
            // The outer checksum covers the length bytes and the data but not the 0x05 start byte.
            byte chksum = Acr1255Connection.checksum(len, data);
            fullMsg.write(chksum);
            fullMsg.write(0x0A);
            Log.d(logTag, "sendCommandNonEncrypted command: " + Hex.toHexString(fullMsg.toByteArray()));

            BluetoothGattService service = gatt.getService(serviceUuid);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharacteristicUuid);
            List<byte[]> chunks = splitIntoChunks(fullMsg.toByteArray());
            // Each chunk gets up to 5 attempts, with a 100 ms pause after every attempt,
            // successful or not. After 5 failures onError fires, yet the remaining chunks are
            // still tried.
            for (byte[] chunk : chunks) {
                boolean sent = false;
                int tries = 0;
                while (tries < 5 && !sent) {
                    // API 33 and later return an int status from the write; older releases return
                    // a boolean, so each branch derives sent differently.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        int status = gatt.writeCharacteristic(characteristic, chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        Log.d(logTag, "sendCommandNonEncryptedPart " + Hex.toHexString(chunk) + " status: " + status);
                        tries++;
                        sent = status == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        characteristic.setValue(chunk);
                        sent = gatt.writeCharacteristic(characteristic);
                        Log.d(logTag, "sendCommandNonEncryptedPart " + Hex.toHexString(chunk) + " status: " + sent);
                        tries++;
                    }
                    PBLUtils.sleep(100);
                }
                if (!sent) {
                    listener.onError();
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString(), e);
        }
    }

    /**
     * Builds the same inner header as the plain path, padded with 0xFF to one 16-byte block and
     * AES-encrypted with key. The encrypted frame is therefore always 21 bytes. An inner packet
     * longer than 16 bytes makes the arraycopy throw, and the exception is caught and logged.
     */
    public final void sendEncryptedCommand(byte command, byte[] message, byte[] key, BluetoothGatt gatt) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(command);
            baos.write(encodeLength(message));
            baos.write(new byte[]{});
            baos.write(Acr1255Connection.checksum(baos.toByteArray(), message));
            baos.write(message);

            ByteArrayOutputStream fullMsg = new ByteArrayOutputStream();
            fullMsg.write((byte) 0x05);
            Log.d(logTag, "sendCommandEncrypted " + Hex.toHexString(new byte[]{command}) + ", hex: " + Hex.toHexString(baos.toByteArray()));
            // pad the command to one AES block with 0xFF
            byte[] data = new byte[16];
            Arrays.fill(data, (byte) 0xFF);
            System.arraycopy(baos.toByteArray(), 0, data, 0, baos.toByteArray().length);
            byte[] encrMsg = encrypt(data, key);
            byte[] len = encodeLength(encrMsg);
            fullMsg.write(len);
            fullMsg.write(encrMsg);
            byte chksum = Acr1255Connection.checksum(len, encrMsg);
            fullMsg.write(chksum);
            fullMsg.write((byte) 0x0A);
            Log.d(logTag, "sendCommandEncrypted " + Hex.toHexString(new byte[]{command}) + ", hex: " + Hex.toHexString(fullMsg.toByteArray()));

            BluetoothGattService service = gatt.getService(serviceUuid);
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharacteristicUuid);
            List<byte[]> chunks = splitIntoChunks(fullMsg.toByteArray());
            for (byte[] chunk : chunks) {
                boolean sent = false;
                int tries = 0;
                while (tries < 5 && !sent) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        int status = gatt.writeCharacteristic(characteristic, chunk, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        Log.d(logTag, "sendCommandEncrypted " + Hex.toHexString(chunk) + " status: " + status);
                        tries++;
                        sent = status == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                        characteristic.setValue(chunk);
                        sent = gatt.writeCharacteristic(characteristic);
                        Log.d(logTag, "sendCommandEncrypted " + Hex.toHexString(chunk) + " status: " + sent);
                        tries++;
                    }
                    // Set after every attempt, including failed ones, so reply matching always
                    // refers to this command.
                    lastCommand = command;
                    // Unlike the plain path, this one pauses (200 ms) only after a failed attempt.
                    if (!sent) {
                        PBLUtils.sleep(200);
                    }
                }
                if (!sent) {
                    listener.onError();
                }
            }
        } catch (Exception e) {
            Log.e(logTag, e.toString(), e);
        }
    }

    /**
     * Queues the send so the callback thread returns at once and frames never interleave on the
     * wire.
     */
    public final void sendPlainCommandAsync(BluetoothGatt gatt, byte[] message){
        executor.execute(() -> sendPlainCommand(message, gatt));
    }

    /**
     * Serialized on the same executor as the plain sends and the notification setup.
     */
    public final void sendEncryptedCommandAsync(BluetoothGatt gatt, byte command, byte[] message, byte[] key){
        executor.execute(() -> sendEncryptedCommand(command, message, key, gatt));
    }

    /**
     * Parses an authorization frame. The payload starts at offset 3 with its length from bytes 1
     * and 2. The payload's own bytes 1 and 2 give the response length, and the response starts at
     * payload offset 7. For example, a 28-byte payload declaring 21 bytes gives responseData from
     * payload bytes 7 to 27. A payload of 6 bytes or fewer throws IllegalArgumentException, and a
     * declared response longer than the bytes present makes the arraycopy throw.
     */
    public static class AuthorizeMessage {

        public final int messageLength;
        public final byte[] fullMessageData;
        public final byte command;
        public final int responseLength;
        public final byte[] responseData;

        public AuthorizeMessage(byte[] message) {
            messageLength = readLength(message);
            fullMessageData = new byte[messageLength];
            System.arraycopy(message, 3, fullMessageData, 0, messageLength);
            if (fullMessageData.length <= 6) {
                Log.e(logTag, "Wrong response data: " + Hex.toHexString(fullMessageData));
                throw new IllegalArgumentException("Wrong message");
            }
            command = fullMessageData[0];
            responseLength = readLength(fullMessageData);
            responseData = new byte[responseLength];
            if (fullMessageData.length > 7) {
                System.arraycopy(fullMessageData, 7, responseData, 0, responseLength);
            }
        }

        /**
         * Drops the 5-byte type prefix; for a 21-byte response this leaves 16 bytes, exactly one
         * AES block for decrypt.
         */
        public byte[] getData() {
            return Arrays.copyOfRange(responseData, 5, responseData.length);
        }

        /**
         * Only a 21-byte response qualifies, and only when its first five bytes match the prefix
         * compared here.
         */
        public boolean isChallenge() {
            if (responseData.length == 21) {
                byte[] type = Arrays.copyOfRange(responseData, 0, 5);
                return Arrays.equals(type, new byte[]{});
            } else {
                return false;
            }
        }

        /**
         * handleReceivedData tests isChallenge first, so a message matching both checks is handled
         * as a challenge.
         */
        public boolean isResponse() {
            if (responseData.length == 21) {
                byte[] type = Arrays.copyOfRange(responseData, 0, 5);
                return Arrays.equals(type, new byte[]{});
            } else {
                return false;
            }
        }
    }

    /**
     * Decrypts the whole payload as one unit, so the payload length must be a multiple of 16. The
     * decrypted layout matches AuthorizeMessage: command at byte 0, length at bytes 1 and 2,
     * status at byte 5, data from byte 7.
     */
    public static class EncryptedMessage {

        public final int messageLength;
        public final byte[] fullMessageData;
        public final byte[] decrypted;
        public final byte command;
        public final int responseLength;
        public final byte[] responseData;
        public final byte status;

        public EncryptedMessage(byte[] message, byte[] key)
                throws InvalidAlgorithmParameterException, InvalidKeyException,
                NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            messageLength = readLength(message);
            fullMessageData = new byte[messageLength];
            System.arraycopy(message, 3, fullMessageData, 0, messageLength);
            if (fullMessageData.length <= 6) {
                Log.e(logTag, "Wrong response data: " + Hex.toHexString(fullMessageData));
                throw new IllegalArgumentException("Wrong message");
            }
            decrypted = decrypt(fullMessageData, key);
            command = decrypted[0];
            responseLength = readLength(decrypted);
            status = decrypted[5];
            responseData = new byte[responseLength];
            if (decrypted.length > 7) {
                System.arraycopy(decrypted, 7, responseData, 0, responseLength);
            }
        }

        /**
         * Seven or more bytes give the first 7 as 14 uppercase hex digits, and 4 to 6 bytes give
         * the first 4 as 8 digits. For example, {0x04, 0xA1, 0x2B, 0x3C} gives "04A12B3C". Fewer
         * than 4 bytes give null.
         */
        public String getNumber() {
            if (responseData.length > 6) {
                byte[] data = new byte[7];
                System.arraycopy(responseData, 0, data, 0, data.length);
                return Hex.toHexString(data).toUpperCase();
            } else if (responseData.length > 3) {
                byte[] data = new byte[4];
                System.arraycopy(responseData, 0, data, 0, data.length);
                return Hex.toHexString(data).toUpperCase();
            } else {
                return null;
            }
        }

        public byte[] getDecrypted() {
            return decrypted;
        }

        /**
         * The value -128 is 0x80 as a signed byte. This check and isStatusRequest expect the same
         * reply and are told apart only by lastCommand, 0x6F here versus 0x62 there.
         */
        public boolean isNumberMessage(byte lastCommand) {
            return lastCommand == 0x6F && command == -128 && status == 0;
        }

        public boolean isAckMessage(byte lastCommand) {
            return lastCommand == 0x65 && command == (byte)0x81 && status == 0;
        }

        public boolean isStatusRequest(byte lastCommand) {
            return lastCommand == 0x62 && command == -128 && status == 0;
        }
    }
}
