package com.galmelor.poslib.sync;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.enums.BroadcastMessageType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The message devices of one location exchange on the LAN (UDP discovery, TCP 4998/4999) and over
 * Bluetooth: who sends (ip, server port, terminal short id, Bluetooth address), what kind of
 * message, the printers it offers, and a hash sum of the location id and the send time that
 * receivers of the same location check. Sent as its JSON (SyncDevicesUtils.getGson()).
 */
public class BroadcastObject {

    public String ip;
    public String serverSocket;
    public String terminalShortId;
    public BroadcastMessageType messageType;
    public List<Printer> addedPrinters;
    public String btAddress;
    public Date timestamp;
    public String hashSum;
    /** Serial number sent by a caller device (set by the device, not by this app). */
    public String id;
    public boolean posCaller;
    public boolean obdeRa;

    public BroadcastObject(String ip, String serverSocket, String terminalShortId, BroadcastMessageType messageType,
                           String locationId, List<Printer> addedPrinters, String btAddress, POSlibApp app) {
        this.ip = ip;
        this.serverSocket = serverSocket;
        this.terminalShortId = terminalShortId;
        this.messageType = messageType;
        this.addedPrinters = addedPrinters != null ? addedPrinters : new ArrayList<>();
        this.btAddress = btAddress;
        this.timestamp = new Date();
        this.hashSum = createHashSum(locationId, timestamp, app);
    }

    /** SHA-256 (hex) of the location id and the send time: only devices of the same location match it. */
    public static String createHashSum(String locationId, Date timestamp, POSlibApp app) {
        return sha256(locationId + ":" + timestamp.getTime());
    }

    /** The hash sum a caller device sends: of its send time and its serial number. */
    public static String createHashSumForCaller(Date timestamp, String id) {
        return sha256(timestamp.getTime() + ":" + id);
    }

    public static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getIp() {
        return ip;
    }

    public String getServerSocket() {
        return serverSocket;
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public BroadcastMessageType getMessageType() {
        return messageType;
    }

    public List<Printer> getAddedPrinters() {
        return addedPrinters;
    }

    public String getBTAddress() {
        return btAddress;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getHashSum() {
        return hashSum;
    }

    public void setHashSum(String hashSum) {
        this.hashSum = hashSum;
    }

    public String getId() {
        return id;
    }

    public boolean isPOScaller() {
        return posCaller;
    }

    public boolean isObdeRa() {
        return obdeRa;
    }

    @Override
    public String toString() {
        return SyncDevicesUtils.getGson().toJson(this);
    }
}
