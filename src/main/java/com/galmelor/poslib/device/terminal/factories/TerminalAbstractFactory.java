/*
 * Base class for payment terminal protocols. The static getFactory chooses the subclass for a
 * protocol. A subclass builds commands of its type T for sale, refund, void, cancel, transaction
 * and settlement. It sends them with sendCommand or sendCancelCommand and turns replies into
 * TerminalStatus or SettlementStatus. createSocket opens a TCP connection to the device address
 * using the command's read timeout. Nothing is cached: every case but eService constructs a new
 * object on each call.
 */
package com.galmelor.poslib.device.terminal.factories;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.device.DeviceCommandException;
import com.galmelor.poslib.device.terminal.connection.SettlementStatus;
import com.galmelor.poslib.device.terminal.connection.TerminalStatus;
import com.galmelor.poslib.device.terminal.factories.tellalix.TellaLixTerminalConnection;
import com.galmelor.poslib.device.terminal.factories.elavon.ElavonTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.eservice.EServiceTerminalConnection;
import com.galmelor.poslib.device.terminal.factories.firstdata.FirstDataTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.frob.FrobTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.itcard.ITCardTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.kartel.KarTelTerminalFactory;
import com.galmelor.poslib.device.terminal.factories.pax.PaxElavonTerminalConnection;
import com.galmelor.poslib.device.terminal.factories.pep.PePTerminalFactory;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class TerminalAbstractFactory<T> {

    protected POSlibApp app;
    protected Device device;
    /**
     * Connect timeout in milliseconds used by createSocket, so an unreachable terminal fails after
     * ten seconds. The read timeout comes from each command instead.
     */
    protected static final int CONNECTION_TIMEOUT = 10000;
    protected PaymentMethod paymentMethod;

    /**
     * app, protocol and device must be non-null or an IllegalArgumentException is thrown. The
     * protocol is only checked, not kept in a field. paymentMethod may be null here.
     */
    public TerminalAbstractFactory(Device.TerminalProtocol communicationProtocol, Device device,
                                   POSlibApp app, PaymentMethod paymentMethod) {
        if (app == null) {
            throw new IllegalArgumentException("App can not be null");
        }
        if (communicationProtocol == null) {
            throw new IllegalArgumentException("Protocol can not be null");
        }
        if (device == null) {
            throw new IllegalArgumentException("Device can not be null");
        }
        this.app = app;
        this.device = device;
        this.paymentMethod = paymentMethod;
    }

    /**
     * S is a type parameter separate from T, so the compiler does not tie the sent object to the
     * type the get methods build.
     */
    public abstract <S> PaymentTerminalInfo sendCommand(S cmd) throws IOException;

    public abstract T getSaleCommand(double amount, User user, int orderId, double tip, String currency);

    public abstract T getRefundCommand(double amount, User user, int orderId);

    public abstract T getVoidCommand(double amount, User user, int orderId, String invoiceNr);

    public abstract T getCancelCommand();

    public abstract T getDoTransactionCommand();

    public abstract <S> void sendCancelCommand(S cmd) throws IOException;

    public abstract T getDoSettlementCommand(boolean query);

    public abstract TerminalStatus parseTerminalStatus(PaymentTerminalInfo returnInfo);

    public abstract SettlementStatus parseSettlementStatus(String returnCode);

    /**
     * NetworkTerminalThread calls this about once a second and treats a null result as nothing to
     * deliver.
     */
    public abstract String getStatusCommand() throws IOException;

    /**
     * Open a new socket to the device
     *
     * @param cmd command whose timeout is used as the read timeout
     * @param port the port number
     * @return the connected socket
     */
    public Socket createSocket(TerminalAbstractCommand cmd, int port) throws IOException {

        // Checked before any socket exists, so a bad port leaves nothing open. For example, port 0
        // gives an IOException ending in "invalid port 0".
        if (port <= 0) {
            throw new IOException("can't connect to type " + device.getType() + ", invalid port " + port);
        }

        Socket s = new Socket();
        InetSocketAddress a = new InetSocketAddress(device.getDeviceAddress(), port);
        // Read timeout in milliseconds taken from the command; a value of 0 makes reads wait
        // indefinitely.
        s.setSoTimeout(cmd.getTimeout());

        s.connect(a, CONNECTION_TIMEOUT);
        // The caller owns the connected socket and must close it.
        return s;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Returns the terminal factory for the given protocol; for FROB the payment method
     * decides between the voucher and the card factory.
     */
    public static TerminalAbstractFactory<?> getFactory(Device.TerminalProtocol communicationProtocol,
                                                     Device device,
                                                     POSlibApp app,
                                                     PaymentTaskInterface taskInterface,
                                                     OnTerminalInfo onTerminalInfo,
                                                     PaymentMethod paymentMethod) {
        // A null protocol makes this switch throw NullPointerException before any case runs.
        switch (communicationProtocol) {
            case PAX_ELAVON:
            // PAX and PAX_ELAVON share one implementation.
            case PAX:
                return new PaxElavonTerminalConnection(taskInterface, device, app, onTerminalInfo, paymentMethod);
            case eService:
                return EServiceTerminalConnection.getInstance(taskInterface, device, app, onTerminalInfo, paymentMethod);
            case TellaLix:
                return new TellaLixTerminalConnection(taskInterface, device, app, onTerminalInfo, paymentMethod);
            case FROB:
                // FROB is the only protocol that depends on the payment method. Voucher payments
                // go to the KarTel factory and others to the Frob factory, so paymentMethod must
                // be non-null for FROB.
                if (paymentMethod.isVoucher()) {
                    return new KarTelTerminalFactory(device, app, onTerminalInfo, paymentMethod);
                } else {
                    return new FrobTerminalFactory(device, app, onTerminalInfo, paymentMethod);
                }
            case ELAVON:
                return new ElavonTerminalFactory(device, app, onTerminalInfo, paymentMethod);
            case PeP:
                return new PePTerminalFactory(device, app, onTerminalInfo, paymentMethod);
            case FirstData:
                return new FirstDataTerminalFactory(device, app, onTerminalInfo, paymentMethod);
            case ITCARD:
                return new ITCardTerminalFactory(device, app, onTerminalInfo, paymentMethod);
            default:
                // Any protocol without a case fails here with DeviceCommandException rather than
                // returning null.
                throw new DeviceCommandException("unknown device protocol: " + communicationProtocol);
        }
    }
}
