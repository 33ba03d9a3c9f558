package com.galmelor.poslib.device.terminal.factories.frob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.device.terminal.factories.firstdata.FirstDataTerminalFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.printer.CommandNotSupportedException;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class FrobTerminalFactory extends TerminalAbstractFactory<TerminalAbstractCommand> {

    public FrobReader reader;
    public FrobWriter writer;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final List printLines = new ArrayList();
    public final BlockingQueue responseQueue = new LinkedBlockingDeque();
    public final BlockingQueue outgoingQueue = new LinkedBlockingDeque();
    public volatile boolean running = true;
    public volatile boolean timedOut = false;
    public Socket socket;

    public final int displayWidth;
    public final int displayHeight;
    public final OnTerminalInfo listener;

    public FrobTerminalFactory(Device device, POSlibApp app, OnTerminalInfo listener,
                               PaymentMethod paymentMethod) {
        super(device.getTerminalProtocol(), device, app, paymentMethod);
        this.listener = listener;
        this.displayWidth = 32;
        this.displayHeight = 25;
    }

    public FrobTerminalFactory(Device device, POSlibApp app, OnTerminalInfo listener, PaymentMethod paymentMethod, int displayWidth,
                               int displayHeight) {
        super(device.getTerminalProtocol(), device, app, paymentMethod);
        this.listener = listener;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
    }

    @Override
    public String getStatusCommand() {
        return app.getString(R.string.payment_terminal_unknown);
    }

    @Override
    public TerminalAbstractCommand getSaleCommand(double amount, User user, int saleMode, double cashBack, String reference) {
        return new FrobSaleCommand(app, amount, cashBack, reference, getPort());
    }

    @Override
    public TerminalAbstractCommand getDoTransactionCommand() {
        return null;
    }

    @Override
    public TerminalAbstractCommand getDoSettlementCommand(boolean body) {
        return new FrobDailyReportEventCommand(getPort());
    }

    @Override
    public TerminalAbstractCommand getRefundCommand(double amount, User user, int saleMode) {
        return new FrobRefundCommand(app, amount, UUID.randomUUID().toString().substring(0, 20), getPort());
    }

    @Override
    public TerminalAbstractCommand getVoidCommand(double amount, User user, int saleMode, String reference) {
        return new FrobVoidCommand(app, amount, reference, getPort());
    }

    @Override
    public TerminalAbstractCommand getCancelCommand() {
        return new FrobBreakCommand(getPort());
    }

    @Override
    public SettlementStatus parseSettlementStatus(String status) {
        if ("ok".equals(status)) {
            return SettlementStatus.ok;
        } else if ("ack".equals(status)) {
            return SettlementStatus.ok;
        } else {
            return SettlementStatus.error;
        }
    }

    @Override
    public TerminalStatus parseTerminalStatus(PaymentTerminalInfo info) {
        if ("ok".equals(info.getTransactionStatus())) {
            TerminalStatus status = TerminalStatus.ok;
            info.setTransactionStatus(status.name());
            return status;
        } else if ("ack".equals(info.getTransactionStatus())) {
            TerminalStatus status = TerminalStatus.ok;
            info.setTransactionStatus(status.name());
            return status;
        } else {
            TerminalStatus status = TerminalStatus.error;
            info.setTransactionStatus(status.name());
            return status;
        }
    }

    public int getPort() {
        return device.getTerminalProtocol().getNetworkPort();
    }

    public String getString(Context context, int statusCode) {
        return switch (statusCode) {
            case 0 -> context.getString(R.string.payment_terminal_idle);
            case 1 -> context.getString(R.string.payment_terminal_waiting_card);
            case 2 -> context.getString(R.string.payment_terminal_card_verify);
            case 3 -> context.getString(R.string.payment_terminal_card_printing);
            case 4 -> context.getString(R.string.payment_terminal_authorizing);
            case 5 -> context.getString(R.string.payment_terminal_card_removal);
            case 9 -> context.getString(R.string.payment_terminal_idle);
            case 11 ->
                    context.getString(R.string.payment_terminal_processing);
            case 12 -> context.getString(R.string.payment_terminal_processing);
            case 13 -> context.getString(R.string.payment_terminal_processing);
            default -> context.getString(R.string.payment_terminal_busy);
        };
    }

    @Override
    public <T> PaymentTerminalInfo sendCommand(T request) throws IOException {
        if (request instanceof FrobAbstractCommand) {
            this.running = true;
            responseQueue.clear();
            outgoingQueue.clear();
            printLines.clear();
            PaymentTerminalInfo terminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.FROB);
            terminalInfo.setTransactionStatus(TerminalStatus.error.name());
            terminalInfo.setTransactionDate(PBLDateUtils.getDate());

            socket = createSocket((TerminalAbstractCommand) request, ((TerminalAbstractCommand) request).getPort());

            if (socket != null) {
                BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
                DataInputStream dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

                reader = new FrobReader(dis, ((FrobAbstractCommand) request).getFROBType());
                writer = new FrobWriter(bos);

                try {
                    FrobTestCommand initialCommand = new FrobTestCommand(getPort());
                    enqueueCommand(initialCommand);
                    reader.start();
                    writer.start();

                    while (running) {
                        FrobResponseContainer response = (FrobResponseContainer) responseQueue.take();
                        if (response != null) {
                            Log.d(FrobTerminalFactory.class.getName(), response.toString());

                            switch (response.getResponseType()) {
                                case I1 -> {
                                    String info = response.getInfo(app);
                                    handler.post(() -> notifyTerminalInfo(info));
                                }
                                case T2 -> {
                                    FrobDeviceCommand command = new FrobDeviceCommand(getPort());
                                    enqueueCommand(command);
                                }
                                case T1 -> {
                                    FrobTestResponseCommand command = new FrobTestResponseCommand(response.getToken(), getPort());
                                    enqueueCommand(command);
                                }
                                case B1 -> {
                                    FrobPairResponseCommand command = new FrobPairResponseCommand(response.getToken(), getPort());
                                    enqueueCommand(command);
                                }
                                case A1 -> {
                                    FrobConfirmStartTerminalCommand confirmStartTerminalCommand = new FrobConfirmStartTerminalCommand(response.getToken(), getPort());
                                    enqueueCommand(confirmStartTerminalCommand);
                                }
                                case K1, K2, K3, K4, K5, K6, K7 -> {
                                    FrobConsoleResponseCommand consoleResponseCommand = new FrobConsoleResponseCommand(response.getToken(), getPort());
                                    enqueueCommand(consoleResponseCommand);
                                }
                                case P1, L1 -> {
                                    terminalInfo.setTransactionStatus(TerminalStatus.error.name());
                                    this.running = false;
                                    if (timedOut) {
                                        throw new CommandNotSupportedException();
                                    }
                                    return terminalInfo;
                                }
                                case D4 -> {
                                    FrobDeviceResponseCommand deviceResponseCommand = new FrobDeviceResponseCommand(response.getToken(),
                                            getPort(), displayWidth, displayHeight);
                                    enqueueCommand(deviceResponseCommand);
                                }
                                case D1 -> {
                                    FrobDevicePrintResponseCommand printResponseCommand = new FrobDevicePrintResponseCommand(response.getToken(), false, getPort());
                                    enqueueCommand(printResponseCommand);
                                }
                                case D6 -> {
                                    printLines.addAll(response.getPrintingLine());
                                    FrobDevicePrintResponseCommand printResponseCommand = new FrobDevicePrintResponseCommand(response.getToken(), true, getPort());
                                    enqueueCommand(printResponseCommand);
                                }
                                case D2 -> {
                                    FrobDevicePrintResponseCommand printResponseCommand = new FrobDevicePrintResponseCommand(response.getToken(), true, getPort());
                                    enqueueCommand(printResponseCommand);
                                }
                                case D0 -> {
                                    FrobDevicePrintResponseCommand printResponseCommand = new FrobDevicePrintResponseCommand(response.getToken(), false, getPort());
                                    enqueueCommand(printResponseCommand);
                                }
                                case D3 -> {
                                    List printedLines = new ArrayList(printLines);
                                    handler.post(() -> notifyPrint(printedLines));
                                    printLines.clear();
                                    FrobDevicePrintResponseCommand printResponseCommand = new FrobDevicePrintResponseCommand(response.getToken(), false, getPort());
                                    enqueueCommand(printResponseCommand);
                                    if (((FrobAbstractCommand) request).getFROBType() == FrobResponseType.M1) {
                                        // pause before reporting the result
                                        Thread.sleep(3000);
                                        running = false;
                                        terminalInfo.setTransactionStatus(TerminalStatus.ok.name());
                                        return terminalInfo;
                                    }

                                }
                                case M1 -> {
                                    running = false;
                                    terminalInfo.setTransactionStatus(TerminalStatus.ok.name());
                                    return terminalInfo;
                                }
                                case D5 -> {
                                    if (!((FrobAbstractCommand) request).isSend()) {
                                        if (((FrobAbstractCommand) request).getFROBType() == FrobResponseType.SA) {
                                            enqueueCommand((TerminalAbstractCommand) request);
                                            ((FrobAbstractCommand) request).setSend(true);
                                            // pause before reporting the result
                                            Thread.sleep(3000);
                                            terminalInfo.setTransactionStatus(TerminalStatus.ok.name());
                                            running = false;
                                            return terminalInfo;
                                        }
                                        enqueueCommand((TerminalAbstractCommand) request);
                                        ((FrobAbstractCommand) request).setSend(true);
                                    }
                                }
                                case S2 -> {
                                    if (response.checkToken(((FrobAbstractCommand) request).getToken())) {
                                        if (response.isPaymentSuccess()) {
                                            terminalInfo.setTransactionStatus(TerminalStatus.ok.name());
                                            if (request instanceof FrobSaleCommand) {
                                                double amount = response.getPaymentAmount(((FrobSaleCommand) request).getAmount());
                                                String transactionNumber = response.getTransactionIdentifier();
                                                String posid = response.getPosId();
                                                String merchantId = response.getMerchantName();
                                                String authorizationCode = response.getCardToken();
                                                terminalInfo.setAmount(amount);
                                                terminalInfo.setPosid(posid);
                                                terminalInfo.setMerchantName(merchantId);
                                                terminalInfo.setAuthCode(authorizationCode);
                                                terminalInfo.setTransactionCode(transactionNumber);
                                                JSONObject extraInfo = new JSONObject();
                                                extraInfo.put("terminal_protocol", Device.TerminalProtocol.FROB.name());
                                                extraInfo.put("transaction_amount", amount);
                                                extraInfo.put("pos_id", posid);
                                                extraInfo.put("authorization_code", authorizationCode);
                                                extraInfo.put("transaction_number", transactionNumber);
                                                terminalInfo.setExtraInfo(extraInfo.toString());
                                                if (!TextUtils.isEmpty(terminalInfo.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
                                                    device.setDeviceSerialNumber(terminalInfo.getPosid());
                                                    device.persistWithTime(PBLDateUtils.getDate());
                                                }
                                            }
                                        } else {
                                            terminalInfo.setTransactionStatus(TerminalStatus.error.name());
                                        }
                                    }
                                    this.running = false;
                                    return terminalInfo;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(FrobTerminalFactory.class.getName(), e.toString(), e);
                } finally {
                    this.running = false;
                    closeSocket(socket);
                    reader.shutdown();
                    writer.shutdown();
                    writer.interrupt();
                }
            }

            if (timedOut) {
                throw new CommandNotSupportedException();
            }
            return terminalInfo;
        }
        return null;
    }

    @Override
    public <T> void sendCancelCommand(T request) throws IOException {
        if (request instanceof FrobAbstractCommand) {
            try {
                enqueueCommand((FrobAbstractCommand) request);
            } catch (Exception e) {
                Log.e(FrobTerminalFactory.class.getSimpleName(), e.toString(), e);
            }
        }
    }

    public void sendBreakCommand() {
        try {
            FrobBreakCommand breakCommand = new FrobBreakCommand(getPort());
            enqueueCommand(breakCommand);
        } catch (Exception e) {
            Log.e(FrobTerminalFactory.class.getSimpleName(), e.toString(), e);
        }
    }

    public class FrobReader extends Thread {
        public final DataInputStream input;
        public final FrobResponseType responseType;

        public volatile Boolean running = true;

        public FrobReader(DataInputStream dataInputStream, FrobResponseType responseType) {
            this.input = dataInputStream;
            this.responseType = responseType;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    FrobResponseContainer frobResponseContainer = readContainer(responseType);
                    if (frobResponseContainer != null) {
                        Log.d(FrobTerminalFactory.class.getSimpleName(), "retrieveCommand: " + frobResponseContainer);
                        responseQueue.put(frobResponseContainer);
                    }
                }
            } catch (Exception e) {
                Log.e(FrobReader.class.getName(), e.toString(), e);
            }
        }

        public void shutdown() {
            this.running = false;
        }

        public final FrobResponseContainer readContainer(FrobResponseType responseType) {
            FrobResponseContainer response = readResponse();

            if (response == null) {
                if (responseType == FrobResponseType.M1) {
                    response = new FrobResponseContainer("0000\u001c" + responseType.name() + "\u001c");
                } else {
                    sendNak();
                }
            } else {
                sendAck();
            }
            return response;
        }

        public final FrobResponseContainer readResponse() {
            try {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();

                while (running) {
                    int b = input.readUnsignedByte();
                    if (b == 2) {
                        raw.reset();
                    } else if (b == 3) {
                        raw.write(b);
                        int lrc = input.readUnsignedByte();
                        Log.d(FrobTerminalFactory.class.getSimpleName(), "Data: " + raw.toString("ISO-8859-2"));
                        Log.d(FrobTerminalFactory.class.getSimpleName(), "LRC: " + lrc + " " + getLRC(raw));
                        return new FrobResponseContainer(raw.toString("ISO-8859-2").replaceAll("\u0003", ""));
                    } else {
                        raw.write(b);
                    }
                }
            } catch (Exception e) {
                if (running) {
                    Log.e(FrobTerminalFactory.class.getName(), e.toString(), e);
                }

                if (e instanceof EOFException || e instanceof SocketException || e instanceof SocketTimeoutException) {
                    boolean active = FrobTerminalFactory.this.running;
                    running = false;
                    FrobTerminalFactory.this.running = false;
                    if (writer != null) {
                        writer.shutdown();
                    }
                    if (e instanceof SocketTimeoutException) {
                        timedOut = true;
                    }
                    if (active && responseType != FrobResponseType.M1) {
                        responseQueue.offer(new FrobResponseContainer("0000\u001c" + FrobResponseType.L1.name() + "\u001c"));
                    }
                }
            }
            return null;
        }
    }

    public class FrobWriter extends Thread {
        public final BufferedOutputStream output;

        public volatile Boolean running = true;

        public FrobWriter(BufferedOutputStream bos) {
            output = bos;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    ByteArrayOutputStream stream = (ByteArrayOutputStream) outgoingQueue.take();
                    if (stream != null) {
                        Log.d(FrobTerminalFactory.class.getName(), "FrobWriter.send: " + HexUtils.hexify(stream.toByteArray(), true));
                        writeStream(stream);
                    }
                }
            } catch (Exception e) {
                if (running) {
                    Log.e(FrobReader.class.getName(), e.toString(), e);
                }
                if (e instanceof EOFException || e instanceof SocketException || e instanceof SocketTimeoutException) {
                    running = false;
                    FrobTerminalFactory.this.running = false;
                    if (reader != null) {
                        reader.shutdown();
                    }
                    if (e instanceof SocketTimeoutException) {
                        timedOut = true;
                    }
                }
            }
        }

        public void shutdown() {
            this.running = false;
        }

        public final void writeStream(ByteArrayOutputStream stream) throws IOException {
            byte[] data = stream.toByteArray();
            output.write(data);
            output.flush();
        }
    }

    @SneakyThrows
    public final void sendAck() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(6);
        outgoingQueue.put(stream);
        Log.d(FrobTerminalFactory.class.getSimpleName(), "sendFrobACK: " + HexUtils.hexify(stream.toByteArray(), true));
    }


    @SneakyThrows
    public final void sendNak() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(21);
        outgoingQueue.put(stream);
        Log.d(FrobTerminalFactory.class.getSimpleName(), "sendFrobNAK: " + HexUtils.hexify(stream.toByteArray(), true));
    }

    @SneakyThrows
    public final void enqueueCommand(TerminalAbstractCommand command) {
        OutputStream os = new ByteArrayOutputStream();
        os.write(command.getBytes());
        outgoingQueue.put(os);
        Log.d(FrobTerminalFactory.class.getSimpleName(), "sendFrobCommand: " + command.getClass().getSimpleName());
    }

    public final void notifyTerminalInfo(String info) {
        listener.onTerminalInfo(info);
    }

    public final void notifyPrint(List lines) {
        listener.onPrint(lines);
    }

    public final void closeSocket(Socket sock) {
        if (sock != null) {
            try {
                sock.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static int getLRC(ByteArrayOutputStream out) {
        int lrc = 0;
        // XOR of all bytes
        for (byte b : out.toByteArray()) {
            lrc ^= b;
        }
        return 255 & lrc;
    }

    static public byte[] getPacket(int commandId, InetAddress adr, String message) throws IOException {
        int port = 5010;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(commandId);
        if (commandId == 46) {
            byte[] parityBytes = {0, 0, 0, 0, 0, 0, 0};
            out.write(parityBytes);
        } else {
            out.write(adr.getAddress());
            byte[] portBytes = ByteBuffer.allocate(Short.SIZE / Byte.SIZE).putShort((short) port).array();
            out.write(portBytes);
            out.write(0x00);
        }
        out.write(message.getBytes());
        byte[] packet = out.toByteArray();
        Log.d(FrobTerminalFactory.class.getName(), "getPacket: " + HexUtils.hexify(packet, true));
        return packet;
    }

    public static BistroDevice isTerminal(String ip, POSlibApp application) {
        Socket socket = new Socket();
        BistroDevice bistroDevice = null;
        try {
            try {
                socket.setSoTimeout(10000);
                socket.connect(new InetSocketAddress(ip, Device.TerminalProtocol.FROB.getNetworkPort()), 10000);
                Log.d(FirstDataTerminalFactory.class.getName(), "found FROB terminal at: " + ip);
                bistroDevice = new BistroDevice(Device.TerminalProtocol.FROB.name(), ip, Device.TerminalProtocol.FROB.getNetworkPort(),
                        application.getTerminalShortId());
            } catch (IOException e) {
                return null;
            }
            try {
                BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
                DataInputStream bis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));

                FrobTestCommand testCommand = new FrobTestCommand(Device.TerminalProtocol.FROB.getNetworkPort());
                bos.write(testCommand.getBytes());
                bos.flush();
                PBLUtils.sleep(100);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                long started = System.currentTimeMillis();
                while (started + 1000l > System.currentTimeMillis()) {
                    int b = bis.readUnsignedByte();
                    if (b == 2) {
                        baos.reset();
                    } else if (b == 3) {
                        baos.write(b);
                        int lrc = bis.readUnsignedByte();
                        Log.d(FrobTerminalFactory.class.getSimpleName(), "Data: " + baos.toString("ISO-8859-2"));
                        Log.d(FrobTerminalFactory.class.getSimpleName(), "LRC: " + lrc + " " + getLRC(baos));
                        FrobResponseContainer frobResponseContainer = new FrobResponseContainer(baos.toString("ISO-8859-2").replaceAll("\u0003", ""));
                        Log.e(FrobTerminalFactory.class.getName(), "FROB terminal at: " + ip + " with posid: " + frobResponseContainer.getTerminalId());
                        bistroDevice.setTag(frobResponseContainer.getTerminalId());
                        return bistroDevice;
                    } else {
                        baos.write(b);
                    }
                }
            } catch (Exception e) {
                Log.e(FrobTerminalFactory.class.getName(), e.toString(), e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                //do nothing
            }
        }
        return bistroDevice;
    }
}
