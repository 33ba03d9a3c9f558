package com.galmelor.poslib.device.scale.factories.elzab;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.scale.factories.ScaleAbstractCommand;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command for Elzab scales. The pattern set in the constructor is used as the parser.
 */
public class ScaleElzabCommand extends ScaleAbstractCommand {

    public ScaleElzabCommand(){
        super(Device.ScaleProtocol.ELZAB);
        setPattern(".*?([-]{0,1}\\d{1,2}.\\d{3}).*");
    }

    /**
     * Get weight command
     *
     * @return byte array
     */
     @Override
     public byte[] getBytes(){
       return new byte[] { (byte)0x1B, 0x4D, (byte)0x3, 0x72, 0xa};
     }

    /**
     * Message used to initialize the connection with the scale.
     *
     * @return init message
     */
    @Override
    public String initMessage() {
        return "\u001bM\u0003b\n";
    }

    /**
     * Parses the weight from the scale response.
     *
     * @param res string to parse
     * @return weight, 0 for an empty response, -1 if nothing matched
     */
    @Override
    public double parseResult(final String res) {
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(res);
        if (m.find()){
            return  Double.valueOf(m.group(1).replaceAll(" ", "")); // Remove spaces.
        } else if (res.equals("")){
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public double connectionLost(){
        return  -1;
    }
}
