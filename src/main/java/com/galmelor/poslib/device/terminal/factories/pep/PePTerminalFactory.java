package com.galmelor.poslib.device.terminal.factories.pep;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.device.terminal.factories.frob.FrobTerminalFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PeP terminals: each command opens a socket, writes its frame, and reads the terminal's answer
 * frame after the ACK. The answer holds the same hex tags the commands send.
 */
public class PePTerminalFactory extends TerminalAbstractFactory<TerminalAbstractCommand> {

    public final OnTerminalInfo terminalInfoListener;

    public PePTerminalFactory(Device device, POSlibApp app, OnTerminalInfo terminalInfoListener, PaymentMethod paymentMethod) {
        super(Device.TerminalProtocol.PeP, device, app, paymentMethod);
        this.terminalInfoListener = terminalInfoListener;
    }

    /**
     * Asks the network for the terminal with this id (the discovery packet FrobTerminalFactory
     * builds, sent as a broadcast to the PeP port); the terminal that answers is the one found.
     */
    public static BistroDevice isTerminal(String terminalId, POSlibApp app) {
        Device.TerminalProtocol protocol = Device.TerminalProtocol.PeP;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(3000);
            byte[] packet = FrobTerminalFactory.getPacket(46, null, terminalId);
            socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("255.255.255.255"), protocol.getNetworkPort()));
            DatagramPacket answer = new DatagramPacket(new byte[512], 512);
            socket.receive(answer);
            String address = answer.getAddress().getHostAddress();
            Log.d(PePTerminalFactory.class.getName(), "found PeP terminal " + terminalId + " at: " + address);
            BistroDevice bistroDevice = new BistroDevice(protocol.name(), address, protocol.getNetworkPort(), app.getTerminalShortId());
            bistroDevice.setTag(terminalId);
            return bistroDevice;
        } catch (IOException e) {
            Log.e(PePTerminalFactory.class.getName(), e.toString());
            return null;
        }
    }

    @Override
    public <T> PaymentTerminalInfo sendCommand(T object) throws IOException {
        if (!(object instanceof PePAbstractCommand)) {
            return null;
        }
        PePAbstractCommand command = (PePAbstractCommand) object;
        try (Socket socket = createSocket(command, command.getPort())) {
            OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
            InputStream inputStream = new BufferedInputStream(socket.getInputStream());
            outputStream.write(command.getBytes());
            outputStream.flush();

            byte[] frame = readFrame(inputStream);
            PaymentTerminalInfo info = command.parseResult(frame);
            if (frame != null && TerminalStatus.ok.name().equals(info.getTransactionStatus())) {
                parseTags(frame, info);
            }
            return info;
        }
    }

    /**
     * The answer frame from STX to the check byte; the ACK before it is skipped. Null when the
     * terminal closes without one.
     */
    public static byte[] readFrame(InputStream inputStream) throws IOException {
        int b;
        do {
            b = inputStream.read();
            if (b == -1) {
                return null;
            }
        } while (b != 0x02);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(b);
        while ((b = inputStream.read()) != 0x03) {
            if (b == -1) {
                return null;
            }
            frame.write(b);
        }
        frame.write(b);
        frame.write(inputStream.read());
        return frame.toByteArray();
    }

    /**
     * Reads the tags after the two FS separators: DF02 amount ("21" and the digits in hundredths),
     * DF03 the transaction reference a void sends back, DF04 the authorization code (absent when
     * declined), DF08 the terminal id and DF09 the card number.
     */
    public final void parseTags(byte[] frame, PaymentTerminalInfo info) {
        String text = new String(frame, 1, frame.length - 3, StandardCharsets.ISO_8859_1);
        int start = text.lastIndexOf('\u001c');
        Map<String, String> tags = new LinkedHashMap<>();
        String body = text.substring(start + 1);
        for (int i = 0; i + 6 <= body.length(); ) {
            String name = body.substring(i, i + 4);
            int end = Math.min(body.length(), i + 6 + Integer.parseInt(body.substring(i + 4, i + 6), 16) * 2);
            tags.put(name, body.substring(i + 6, end));
            i = end;
        }
        Log.d(PePTerminalFactory.class.getName(), "Answer tags: " + tags);

        String authorization = text(tags.get(PePAbstractCommand.TAG_AUTHORIZATION));
        info.setTransactionStatus(TextUtils.isEmpty(authorization) ? TerminalStatus.error.name() : TerminalStatus.ok.name());
        info.setTransactionDate(PBLDateUtils.getDate());
        info.setAuthCode(authorization);
        info.setTransactionCode(tags.get(PePAbstractCommand.TAG_STATE));
        info.setPosid(text(tags.get(PePAbstractCommand.TAG_TERMINAL_ID)));
        info.setPan(text(tags.get(PePAbstractCommand.TAG_PAN)));
        String amount = tags.get(PePAbstractCommand.TAG_AMOUNT);
        if (amount != null && amount.length() > 2) {
            info.setAmount(Long.parseLong(amount.substring(2)) / 100.0);
        }
        try {
            JSONObject extraInfo = new JSONObject();
            extraInfo.put("terminal_protocol", Device.TerminalProtocol.PeP.name());
            extraInfo.put("authorization_code", authorization);
            extraInfo.put("transaction_number", info.getTransactionCode());
            extraInfo.put("pos_id", info.getPosid());
            info.setExtraInfo(extraInfo.toString());
        } catch (Exception e) {
            Log.e(PePTerminalFactory.class.getName(), e.toString(), e);
        }
        if (!TextUtils.isEmpty(info.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
            device.setDeviceSerialNumber(info.getPosid());
            device.persistWithTime(PBLDateUtils.getDate());
        }
    }

    /**
     * A tag value of hex-coded text, e.g. "41" gives "A"; null stays null.
     */
    public static String text(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Override
    public TerminalAbstractCommand getSaleCommand(double amount, User user, int orderId, double tip, String currency) {
        return new PePSaleCommand(app, amount, tip);
    }

    @Override
    public TerminalAbstractCommand getRefundCommand(double amount, User user, int orderId) {
        return new PePRefundCommand(amount, app);
    }

    @Override
    public TerminalAbstractCommand getVoidCommand(double amount, User user, int orderId, String invoiceNr) {
        return new PePVoidCommand(amount, invoiceNr, app);
    }

    /**
     * PeP has no cancel request.
     */
    @Override
    public TerminalAbstractCommand getCancelCommand() {
        return null;
    }

    /**
     * A sale ends with its answer; there is no completion step.
     */
    @Override
    public TerminalAbstractCommand getDoTransactionCommand() {
        return null;
    }

    @Override
    public <S> void sendCancelCommand(S cmd) {
    }

    /**
     * A forced settlement sends the batch; otherwise the day is closed.
     */
    @Override
    public TerminalAbstractCommand getDoSettlementCommand(boolean query) {
        return query ? new PePDoSettlementCommand(app) : new PePCloseDayCommand(app);
    }

    @Override
    public TerminalStatus parseTerminalStatus(PaymentTerminalInfo returnInfo) {
        TerminalStatus status = TerminalStatus.ok.name().equals(returnInfo.getTransactionStatus()) ? TerminalStatus.ok : TerminalStatus.error;
        returnInfo.setTransactionStatus(status.name());
        return status;
    }

    @Override
    public SettlementStatus parseSettlementStatus(String returnCode) {
        return TerminalStatus.ok.name().equals(returnCode) ? SettlementStatus.ok : SettlementStatus.error;
    }

    /**
     * PeP reports no state while a transaction runs.
     */
    @Override
    public String getStatusCommand() {
        return null;
    }
}
