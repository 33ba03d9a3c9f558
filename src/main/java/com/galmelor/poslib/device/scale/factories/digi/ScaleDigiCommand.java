package com.galmelor.poslib.device.scale.factories.digi;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command for CAS AP1 scales. Responses are parsed with regular expressions,
 * see parseResult.
 */
class ScaleDigiCommand extends ScaleAbstractCommand {

    public ScaleDigiCommand(Device.ScaleProtocol protocol) {
        super(protocol);
        setPattern(".*([S])(.)(.{6})(\\w{2}).*");
    }

    /**
     * Returns the weight request command (ENQ).
     *
     * @return byte array
     */
    @Override
    public byte[] getBytes() {
        return new byte[]{(byte) 0x5};
    }

    /**
     * Message used to initialize the connection with the device.
     *
     * @return init message
     */
    @Override
    public String initMessage(){
        return "\u001bM\u0003b\n";
    }

    /**
     * Parse incoming message. Supports a status message with a unit
     * and a plain number with at least three digits on each side of the dot.
     *
     * @param res string for parsing weight
     * @return weight in kg, 0 for a negative reading, -1 if nothing matched
     */
    @Override
    public double parseResult(String res){

        Log.e(ScaleDigiCommand.class.getSimpleName(), res);

        Pattern p = Pattern.compile(".*([S])(.)(.{6})(\\w{2}).*");
        Matcher m = p.matcher(res);
        boolean kg = m.find();

        Pattern p1 = Pattern.compile(".*(\\d{3,}\\.\\d{3,}).*");
        Matcher m1 = p1.matcher(res);
        boolean just_numbers = m1.find();

        if (kg) {
            if ("-".equals(m.group(2))) {
                return 0;
            }
            // values not given in kg are divided by 1000
            int divisor = "kg".equals(m.group(4)) ? 1 : 1000;
            String string = m.group(3);
            Log.e(ScaleDigiCommand.class.getSimpleName(), string);
            return Double.valueOf(string) / divisor;
        } else if (just_numbers) {
            String string = m1.group(1);
            Log.e(ScaleDigiCommand.class.getSimpleName(), string);
            return Double.valueOf(string);
        } else if (res.isEmpty()) {
            return  -1;
        } else {
            return -1;
        }
    }

    @Override
    public double connectionLost(){
        return  -1;
    }
}
