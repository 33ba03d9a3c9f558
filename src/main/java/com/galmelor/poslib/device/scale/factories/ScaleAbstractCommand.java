package com.galmelor.poslib.device.scale.factories;

import com.galmelor.poslib.db.beans.Device;

/**
 * One request to a scale: the bytes that ask for the weight and the parsing of the answer.
 */
public abstract class ScaleAbstractCommand {

    protected final Device.ScaleProtocol protocol;
    protected String pattern;

    public ScaleAbstractCommand(Device.ScaleProtocol protocol) {
        this.protocol = protocol;
    }

    public abstract byte[] getBytes();

    public abstract String initMessage();

    /**
     * Weight in kg read from the answer, -1 when nothing in it is a weight.
     */
    public abstract double parseResult(String result);

    /**
     * The value read returns when the link to the scale is gone.
     */
    public abstract double connectionLost();

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
