package com.galmelor.poslib.device.terminal.factories.frob;

import android.util.Log;

import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.UUID;

public abstract class FrobAbstractCommand extends TerminalAbstractCommand {
    protected static final char US = '\u001F'; // unit separator
    protected static final char FS = '\u001C'; // field separator
    protected static final char STX = '\u0002'; // start of text
    protected static final char ETX = '\u0003'; // end of text
    protected static final char ACK = '\u0006'; // response ACK
    protected static final char NAK = '\u0015'; // response NAK
    protected final int port;
    protected final String token;
    protected boolean send = false;

    public FrobAbstractCommand(int port) {
        super(Device.TerminalProtocol.FROB, UUID.randomUUID());
        this.port = port;
        token = generateToken();
    }

    public final String generateToken(){
        Random rand = new Random();
        StringBuilder b = new StringBuilder();
        while(b.length() < 6) {
            b.append(Integer.toHexString(rand.nextInt(10)));
        }
        String token = b.substring(0, 6);
        return token;
    }

    public abstract FrobResponseType getFROBType();

    @Override
    public int getTimeout() {
        return 600000;
    }

    @Override
    public byte[] getBytes() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
            String message = initMessage();
            buffer.write(STX);
            dataBuffer.write(message.getBytes());
            dataBuffer.write(ETX);
            int LRC = FrobTerminalFactory.getLRC(dataBuffer);
            dataBuffer.writeTo(buffer);
            buffer.write(LRC);
            Log.d(FrobAbstractCommand.class.getName(), getClass().getSimpleName() + ", Message: " + message);
            Log.d(FrobAbstractCommand.class.getName(), getClass().getSimpleName() + ", Bytes: " + HexUtils.hexify(buffer.toByteArray(), true));
            return buffer.toByteArray();
        } catch (Exception e) {
            Log.e(FrobAbstractCommand.class.getName(), e.toString(), e);
            return new byte[0];
        }
    }

    @Override
    public int getPort() {
        return port;
    }

    public String getToken() {
        return token;
    }

    public boolean isSend() {
        return send;
    }

    @Override
    public PaymentTerminalInfo parseResult(byte[] result) {
        PaymentTerminalInfo ptInfo = new PaymentTerminalInfo(Device.TerminalProtocol.FROB);
        if (result != null) {
            switch (result[0]) {
                case ACK:
                    ptInfo.setTransactionStatus(TerminalStatus.ok.name());
                    break;
                case STX:
                    ptInfo.setTransactionStatus(TerminalStatus.ok.name());
                    break;
                default:
                    ptInfo.setTransactionStatus(TerminalStatus.unknown.name());
            }
        }else {
            ptInfo.setTransactionStatus(TerminalStatus.error.name());
        }
        return ptInfo;
    }

    public void setSend(boolean send) {
        this.send = send;
    }
}
