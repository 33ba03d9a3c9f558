package com.galmelor.poslib.utils;

import android.content.res.Resources;

import com.galmelor.poslib.db.beans.Printer;

import java.security.Key;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Another device of the location reached over the network or Bluetooth (a terminal, a kitchen
 * display, a payment terminal): where it is, the key its messages are encrypted with, the printers
 * it shares and when it was last heard from. Two devices are the same when address and port are.
 */
public class BistroDevice {

    public String name;

    public String ip;

    public int port;

    public String terminalShortId;

    public String btAddress;

    public String tag;

    public Key key;

    public boolean blocked;

    public List<Printer> addedPrintersToThisDevice = new ArrayList<>();

    public Date lastConnection;

    public BistroDevice() {
    }

    public BistroDevice(String name, String ip, int port, String terminalShortId) {
        this.name = name;
        this.ip = ip;
        this.port = port;
        this.terminalShortId = terminalShortId;
    }

    /**
     * This terminal itself, at the loopback address.
     */
    public boolean isDev() {
        return "127.0.0.1".equals(ip);
    }

    /**
     * Marks the device as heard from now.
     */
    public void updateAvailability() {
        lastConnection = PBLDateUtils.getDate();
    }

    public String getLastConnection(Resources resources) {
        return lastConnection != null
                ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, resources.getConfiguration().locale).format(lastConnection)
                : "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getTerminalShortId() {
        return terminalShortId;
    }

    public void setTerminalShortId(String terminalShortId) {
        this.terminalShortId = terminalShortId;
    }

    public String getBTAddress() {
        return btAddress;
    }

    public void setBTAddress(String btAddress) {
        this.btAddress = btAddress;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * A Bluetooth device is tagged with its address.
     */
    public void setTag(android.bluetooth.BluetoothDevice device) {
        this.tag = device != null ? device.getAddress() : null;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public List<Printer> getAddedPrintersToThisDevice() {
        return addedPrintersToThisDevice;
    }

    public void setAddedPrintersToThisDevice(List<Printer> printers) {
        this.addedPrintersToThisDevice = printers;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BistroDevice && Objects.equals(ip, ((BistroDevice) other).ip)
                && port == ((BistroDevice) other).port;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }
}
