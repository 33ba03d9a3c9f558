/*
 * Sends the eService test request (identifier "26") and reads its answer. isCorrect checks the
 * result code, and getTid takes one value from the comma-separated third element.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EServiceTestCommand extends EServiceAbstractCommand{

    public boolean isCorrect(List<String> field) {
        // The answer needs three elements, but the result code is the second, read as hex. A
        // non-hex value throws NumberFormatException because nothing here catches it.
        return field != null && field.size() > 2 && Integer.valueOf(field.get(1), 16) == 0;
    }

    public String getTid(List<String> parameters) {
        if (parameters != null && parameters.size() > 2) {
            // Returns the fifth comma-separated value of the third element; fewer than five values
            // gives null.
            List<String> fields = new ArrayList<>(Arrays.asList(parameters.get(2).split(",")));
            if (fields.size() > 4) {
                return fields.get(4);
            }
        }
        return null;
    }

    @Override
    public String initMessage() {
        try {
            // The message is '1', FS (byte 28), then '1' for sub-function 1.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            //Function index
            out.write(49);
            out.write(28);

            //SubFun = 1
            out.write(49);

            return out.toString();
        } catch (Exception e) {
            Log.e(EServiceBatchReadCommand.class.getName(), e.toString(), e);
        }
        return null;
    }

    @Override
    public String getFunctionIdentifier() {
        return "26";
    }


}
