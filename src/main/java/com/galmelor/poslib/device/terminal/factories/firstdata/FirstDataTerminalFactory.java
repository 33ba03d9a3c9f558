/*
 * Drives a FirstData payment terminal over a TCP socket, both to probe an address for a terminal
 * and to run the sale, void, refund, cancel and settlement commands built by the factory methods.
 * Every exchange starts with an extended hello frame. Each message on the wire is a two-byte
 * big-endian length, read by readLength, followed by a body whose first nine bytes identify the
 * response type. sendCommand writes the terminal's progress into the shared volatile
 * statusMessage, which getStatusCommand returns, and keeps the open socket in a volatile field so
 * sendCancelCommand can close it to abort a running exchange.
 */
package com.galmelor.poslib.device.terminal.factories.firstdata;

import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractCommand;
import com.galmelor.poslib.device.terminal.factories.TerminalAbstractFactory;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonTerminalFactory;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.smartcard.usb.device.data.HexUtils;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class FirstDataTerminalFactory extends TerminalAbstractFactory<TerminalAbstractCommand> {

    /**
     * Held in a field, not a local, so sendCancelCommand can close it while sendCommand is blocked
     * reading; closing a socket makes that blocked read throw, which ends the exchange through the
     * IOException path.
     */
    public volatile Socket socket = null;
    public OnTerminalInfo terminalInfoListener;
    /**
     * Latest progress text for the user. It starts as the unknown-status string and sendCommand
     * overwrites it as frames arrive; being volatile, a read from another thread sees the newest
     * value.
     */
    public volatile String statusMessage;
    /**
     * When true, display frames from the terminal are replaced by a generic follow-the-terminal
     * message instead of the terminal's own text.
     */
    public boolean emenuModule = false;

    /**
     * Probes addr for a terminal. It returns null only when the connect fails or times out after
     * 10 s. Any reachable address yields a device even if the hello exchange then fails; that
     * device just carries no posid tag. The finally block closes the socket on every path.
     */
    public static BistroDevice isTerminal(String addr, POSlibApp app) {
        Socket socket = new Socket();
        try {
            try {
                // The read timeout is also 10 s, so a silent peer makes readLength or readFully
                // throw, and the inner catch only logs it, instead of hanging.
                socket.setSoTimeout(10000);
                Device.TerminalProtocol protocol = Device.TerminalProtocol.FirstData;
                socket.connect(new InetSocketAddress(addr, protocol.getNetworkPort()), 10000);
                Log.d(FirstDataTerminalFactory.class.getName(), "found FirstData terminal at: " + addr);
                BistroDevice bistroDevice = new BistroDevice(protocol.name(), addr, protocol.getNetworkPort(), app.getTerminalShortId());
                try {
                    OutputStream os = new BufferedOutputStream(socket.getOutputStream());
                    InputStream is = new BufferedInputStream(socket.getInputStream());
                    byte[] request = FirstDataAbstractCommand.getEcrHelloExtended(app.getBuildVersionName());
                    os.write(request);
                    os.flush();

                    // If the peer closes at once, readLength returns a negative value and the
                    // array allocation below throws; the catch below only logs that.
                    int length = readLength(is);

                    byte[] result = new byte[length];

                    new DataInputStream(is).readFully(result);

                    // A cancel command serves only as a parser for the hello reply, to pull out
                    // the terminal's posid.
                    PaymentTerminalInfo info = new FirstDataCancelCommand(app).parseResult(result);

                    if (info != null && !TextUtils.isEmpty(info.getPosid())) {
                        bistroDevice.setTag(info.getPosid());
                        Log.e(ElavonTerminalFactory.class.getName(), "FirstData terminal at: " + addr + " with posid: " + info.getPosid());
                    }

                } catch (Exception e) {
                    Log.e(FirstDataTerminalFactory.class.getName(), e.toString(), e);
                }

                return bistroDevice;
            } catch (IOException e) {
                return null;
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing
            }
        }
    }


    /**
     * Reads the global preferences once; a missing Preferences object leaves emenuModule false.
     */
    public FirstDataTerminalFactory(Device device, POSlibApp app, OnTerminalInfo terminalInfoListener, PaymentMethod paymentMethod) {
        super(Device.TerminalProtocol.FirstData, device, app, paymentMethod);
        statusMessage = app.getString(R.string.payment_terminal_unknown);
        this.terminalInfoListener = terminalInfoListener;
        Preferences preferences = Preferences.getPreferences();
        emenuModule = preferences != null && preferences.getModule() == Module.emenu.getIndex();
    }

    /**
     * Runs one exchange. It sends hello and, only if the reply starts with RESP_POS_HELLO, sends
     * the command bytes and loops over progress frames until a terminating frame or a non-positive
     * length. result holds the frame that is finally parsed by the command; if the hello reply
     * does not match, the hello reply itself is parsed. An argument that is not a
     * TerminalAbstractCommand returns null with no I/O.
     */
    @Override
    public <T> PaymentTerminalInfo sendCommand(T abstractCommand) throws IOException {
        if (abstractCommand instanceof TerminalAbstractCommand) {
            try {
                int port = ((TerminalAbstractCommand) abstractCommand).getPort();
                socket = createSocket((TerminalAbstractCommand) abstractCommand, port);
                OutputStream os = new BufferedOutputStream(socket.getOutputStream());
                InputStream is = new BufferedInputStream(socket.getInputStream());

                byte[] request = FirstDataAbstractCommand.getEcrHelloExtended(app.getBuildVersionName());
                os.write(request);
                os.flush();

                // Each frame is logged twice, as hex and decoded back to UTF-8 text. A
                // DecoderException from this round trip closes the socket and returns null.
                String hexified = HexUtils.hexify(request, false);
                Log.d("FirstData-W", hexified);
                Log.i("FirstData-Write", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                int length = readLength(is);

                byte[] result = new byte[length];

                new DataInputStream(is).readFully(result);

                hexified = HexUtils.hexify(result, false);
                Log.d("FirstData-R", hexified);
                Log.i("FirstData-Read", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                // A reply shorter than nine bytes makes arraycopy throw, which ends in the generic
                // catch and a null result.
                byte[] firstBytes = new byte[9];
                System.arraycopy(result, 0, firstBytes, 0, 9);

                if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_POS_HELLO)) {
                    os.write(((TerminalAbstractCommand) abstractCommand).getBytes());
                    os.flush();
                    Thread.sleep(100);
                    hexified = HexUtils.hexify(((TerminalAbstractCommand) abstractCommand).getBytes(), false);
                    Log.d("FirstData-W", hexified);
                    Log.i("FirstData-Write", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                    // Frames are read until readLength gives zero or less. At end of stream both
                    // reads return -1, giving -257, which also stops the loop.
                    length = readLength(is);
                    while (length > 0) {
                        result = new byte[length];
                        new DataInputStream(is).readFully(result);
                        hexified = HexUtils.hexify(result, false);
                        Log.d("FirstData-R", hexified);
                        Log.i("FirstData-Read", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));
                        firstBytes = new byte[9];
                        System.arraycopy(result, 0, firstBytes, 0, 9);
                        Thread.sleep(100);

                        // A finish frame is kept as result, every following frame is merged into
                        // it, and then the outer loop is left.
                        if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_POS_FINISH)) {
                            int tmp;
                            length = readLength(is);
                            while (length > 0) {
                                byte[] chunk = new byte[length];
                                new DataInputStream(is).readFully(chunk);
                                hexified = HexUtils.hexify(chunk, false);
                                Log.d("FirstData-R", hexified);
                                Log.i("FirstData-Read", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                                // Only chunks longer than 25 bytes add data: their first 25 bytes
                                // are dropped and the rest is appended after removing result's
                                // last byte. For example, a 40-byte result and a 60-byte chunk
                                // give 39 + 35 = 74 bytes.
                                if (length > 25) {
                                    tmp = length - 25;
                                    byte[] newContainer = new byte[tmp];
                                    System.arraycopy(chunk, 25, newContainer, 0, tmp);

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bos.write(result, 0, result.length - 1);
                                    bos.write(newContainer);
                                    result = bos.toByteArray();
                                }

                                Thread.sleep(100);
                                length = readLength(is);
                            }
                            statusMessage = app.getString(R.string.payment_terminal_completion);
                            break;
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_PINPAD_CUTOFF_FINISH_EXTENDED)) {
                            // Same merge as the finish branch, but here the completion status is
                            // set before the trailing frames are read.
                            int tmp;
                            statusMessage = app.getString(R.string.payment_terminal_completion);
                            length = readLength(is);
                            while (length > 0) {
                                byte[] chunk = new byte[length];
                                new DataInputStream(is).readFully(chunk);
                                hexified = HexUtils.hexify(chunk, false);
                                Log.d("FirstData-R", hexified);
                                Log.i("FirstData-Read", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                                if (length > 25) {
                                    tmp = length - 25;
                                    byte[] newContainer = new byte[tmp];
                                    System.arraycopy(chunk, 25, newContainer, 0, tmp);
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bos.write(result, 0, result.length - 1);
                                    bos.write(newContainer);
                                    result = bos.toByteArray();
                                }

                                Thread.sleep(100);
                                length = readLength(is);
                            }

                            break;
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_POS_REPORT)) {
                            Log.d("FirstData-R1", HexUtils.hexify(result, false));
                            Log.d("FirstData-Report1", new String(Hex.decodeHex(HexUtils.hexify(result, false).toCharArray()), "UTF-8"));
                            int tmp;
                            length = readLength(is);
                            while (length > 0) {
                                byte[] chunk = new byte[length];
                                new DataInputStream(is).readFully(chunk);
                                hexified = HexUtils.hexify(chunk, false);
                                Log.d("FirstData-R2", hexified);
                                Log.d("FirstData-Report2", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));
                                Log.i("FirstData-Read", new String(Hex.decodeHex(hexified.toCharArray()), "UTF-8"));

                                // Report chunks drop a 30-byte header instead of 25. For example,
                                // a 100-byte chunk adds 70 bytes after result loses its last byte.
                                // Unlike the finish branches, this branch leaves statusMessage
                                // unchanged.
                                if (length > 30) {
                                    tmp = length - 30;
                                    byte[] newContainer = new byte[tmp];
                                    System.arraycopy(chunk, 30, newContainer, 0, tmp);

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    bos.write(result, 0, result.length - 1);
                                    bos.write(newContainer);
                                    result = bos.toByteArray();

                                    Log.d("FirstData-ReportSUM", HexUtils.hexify(result, false));
                                }

                                Thread.sleep(100);
                                length = readLength(is);
                            }
                            break;
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_PINPAD_WAIT)) {
                            // nothing to do
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_PINPAD_DISPLAY)) {
                            if (emenuModule) {
                                statusMessage = app.getString(R.string.payment_terminal_follow_terminal_instructions);
                            } else {
                                // The text length is three ASCII digits at offsets 9 to 11, and
                                // the text starts at offset 13, skipping offset 12. For example,
                                // digits "012" give size 12 and copy bytes 13 to 24. Non-digit
                                // characters make Integer.valueOf throw, and a size running past
                                // the frame end makes arraycopy throw; both end in the generic
                                // catch with a null result.
                                byte[] textLength = new byte[3];
                                System.arraycopy(result, 9, textLength, 0, 3);
                                StringBuilder len = new StringBuilder();
                                for (int i = 0; i < 3; i++) {
                                    len.append((char) textLength[i]);
                                }

                                int size = Integer.valueOf(len.toString());
                                byte[] message = new byte[size];
                                System.arraycopy(result, 13, message, 0, size);
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    builder.append((char) message[i]);
                                }
                                statusMessage = builder.toString();
                                Log.d("builder: ", statusMessage + " : " + HexUtils.hexify(result, true));
                            }
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_AUTHORIZATION_WAIT)) {
                            statusMessage = app.getString(R.string.payment_terminal_authorizing);
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_AUTHORIZATION_OK)) {
                            statusMessage = app.getString(R.string.payment_terminal_authorization_ok);
                        } else if (Arrays.equals(firstBytes, FirstDataAbstractCommand.RESP_AUTHORIZATION_ERROR)) {
                            statusMessage = app.getString(R.string.payment_terminal_authorization_error);
                        }

                        // Wait frames and unrecognised frame types fall through to here and only
                        // advance to the next frame.
                        length = readLength(is);
                    }
                }

                // The socket is closed before parsing, so parseResult works only on bytes already
                // read.
                socket.close();

                PaymentTerminalInfo terminalInfo = ((TerminalAbstractCommand) abstractCommand).parseResult(result);
                // The terminal's posid becomes the device serial number only when none is stored
                // yet, and it is persisted with the current date from PBLDateUtils.
                if (terminalInfo != null && !TextUtils.isEmpty(terminalInfo.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
                    device.setDeviceSerialNumber(terminalInfo.getPosid());
                    device.persistWithTime(PBLDateUtils.getDate());
                }

                return terminalInfo;

            } catch (InterruptedException e) {
                // Interruption during one of the 100 ms pauses is rethrown as an IOException. I/O
                // errors, including the read failure caused by sendCancelCommand closing the
                // socket, are rethrown as they are. Decoder errors and any other exception return
                // null instead, and every path closes the socket first.
                if (socket != null) {
                    socket.close();
                }
                throw new IOException("InterruptedException");
            } catch (DecoderException e) {
                if (socket != null) {
                    socket.close();
                }
                return null;
            } catch (IOException e) {
                if (socket != null) {
                    socket.close();
                }
                throw e;
            } catch (Exception e) {
                Log.e(FirstDataTerminalFactory.class.getName(), e.toString(), e);
                if (socket != null) {
                    socket.close();
                }
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Only amount and tip reach the sale command; user, client id and order number are not passed
     * on.
     */
    @Override
    public TerminalAbstractCommand getSaleCommand(double amount, User user, int clientId, double tip, String orderNumber) {
        return new FirstDataSaleCommand(amount, tip);
    }

    @Override
    public TerminalAbstractCommand getVoidCommand(double amount, User user, int clientId, String reference) {
        return new FirstDataVoidCommand(app, amount, reference);
    }

    /**
     * Only the exact name of SettlementStatus.ok maps to ok; any other string, null included, is
     * an error.
     */
    @Override
    public SettlementStatus parseSettlementStatus(String s) {
        if (SettlementStatus.ok.name().equals(s)) {
            return SettlementStatus.ok;
        }
        return SettlementStatus.error;
    }

    /**
     * Normalises the info's transaction status in place to either the ok or the error name and
     * returns the matching enum. Anything other than the exact ok name, null included, becomes
     * error.
     */
    @Override
    public TerminalStatus parseTerminalStatus(PaymentTerminalInfo s) {
        if (TerminalStatus.ok.name().equals(s.getTransactionStatus())) {
            s.setTransactionStatus(TerminalStatus.ok.name());
            return TerminalStatus.ok;
        } else {
            s.setTransactionStatus(TerminalStatus.error.name());
            return TerminalStatus.error;
        }
    }

    /**
     * before picks the get-settlement command; otherwise a do-settlement command is built, always
     * with its flag false.
     */
    @Override
    public TerminalAbstractCommand getDoSettlementCommand(boolean before) {
        if (before) {
            return new FirstDataGetSettlementCommand(app);
        } else {
            return new FirstDataDoSettlementCommand(app, false);
        }
    }

    @Override
    public TerminalAbstractCommand getCancelCommand() {
        return new FirstDataCancelCommand(app);
    }

    @Override
    public TerminalAbstractCommand getDoTransactionCommand() {
        return null;
    }

    @Override
    public TerminalAbstractCommand getRefundCommand(double amount, User user, int clientId) {
        return new FirstDataRefundCommand(app, amount, user, clientId);
    }

    /**
     * Cancels by closing the current socket rather than sending a frame. A running sendCommand
     * then fails its next read with an IOException.
     */
    @Override
    public <T> void sendCancelCommand(T abstractCommand) throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public String getStatusCommand() throws IOException {
        return statusMessage;
    }

    /**
     * Reads a two-byte big-endian length; for example, 0x01 then 0x2C gives 1 * 256 + 44 = 300. At
     * end of stream each read returns -1, giving a negative result, and the frame loops in
     * sendCommand stop on values of zero or less.
     */
    public static int readLength(InputStream is) throws IOException {
        // two-byte big-endian length prefix
        int l1;
        int l2;

        l1 = is.read();
        l2 = is.read();
        int i = l1 * 256 + l2;
        Log.d(FirstDataTerminalFactory.class.getSimpleName(), "L1: " + l1 + ", L2: " + l2 + ", LENGTH: " + i);
        return i;
    }
}
