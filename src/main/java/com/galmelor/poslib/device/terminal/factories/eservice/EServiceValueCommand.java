/*
 * Builds an eService request (identifier "23") that carries one key and one value, sent as '1',
 * FS, key, FS, value.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;

public class EServiceValueCommand extends EServiceAbstractCommand{
    public String key;
    public String value;

    public EServiceValueCommand(String key, String value) {
        super();
        this.key = key;
        this.value = value;
    }

    @Override
    public String getFunctionIdentifier() {
        return "23";
    }

    @Override
    public String initMessage() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //Function index
            out.write(49);
            out.write(28);

            //Key
            out.write(key.getBytes());
            out.write(28);

            //Value
            out.write(value.getBytes());

            // No separator byte follows the value.
            return out.toString();
        } catch (Exception e) {
            Log.e(EServiceBatchReadCommand.class.getName(), e.toString(), e);
        }
        return null;
    }
}
