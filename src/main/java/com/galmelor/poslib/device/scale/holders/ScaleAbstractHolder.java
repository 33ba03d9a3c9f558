package com.galmelor.poslib.device.scale.holders;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.connection.ScaleAbstractConnection;
import com.galmelor.poslib.device.scale.connection.ScaleIOThread;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * What one open scale link holds: its device, the commands its read thread repeats, the thread and
 * the last weight read.
 */
public abstract class ScaleAbstractHolder {

    protected final Device device;
    protected final List<ScaleAbstractCommand> commands = new ArrayList<>();
    protected final ScaleAbstractConnection connection;
    protected volatile ScaleIOThread readThread;
    protected volatile double lastWeight;

    public ScaleAbstractHolder(Device device, ScaleAbstractCommand command, ScaleAbstractConnection connection) {
        this.device = device;
        this.connection = connection;
        if (command != null) {
            commands.add(command);
        }
    }

    public Device getDevice() {
        return device;
    }

    public List<ScaleAbstractCommand> getCommands() {
        return commands;
    }

    public ScaleAbstractConnection getConnection() {
        return connection;
    }

    public ScaleIOThread getReadThread() {
        return readThread;
    }

    public void setReadThread(ScaleIOThread readThread) {
        this.readThread = readThread;
    }

    public double getLastWeight() {
        return lastWeight;
    }

    public void setLastWeight(double lastWeight) {
        this.lastWeight = lastWeight;
    }
}
