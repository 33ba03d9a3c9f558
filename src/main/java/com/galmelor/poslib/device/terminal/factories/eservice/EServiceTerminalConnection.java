/*
 * Connects to a card payment terminal over TCP and runs sales, refunds, voids and daily reports on
 * it. Each command goes out as a byte frame, and the reply frame is read up to byte 0x03 plus one
 * more byte, then parsed by the command into a field list. sendCommand first polls the terminal
 * status until it is ready, then hands off to runTransaction, which sends the real command and
 * keeps polling until an end command yields a PaymentTerminalInfo. Whenever the terminal asks for
 * input, a poll shows a dialog; the dialog callbacks store the user's reply in volatile fields,
 * and a later poll reads them, sends the matching answer command and clears them. Listener
 * notifications are posted to the main looper, and one shared instance is kept per device.
 */
package com.galmelor.poslib.device.terminal.factories.eservice;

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
import com.galmelor.poslib.interfaces.EServiceDialogInterface;
import com.galmelor.poslib.interfaces.OnEServiceDCCListener;
import com.galmelor.poslib.interfaces.OnEServiceQuestionListener;
import com.galmelor.poslib.interfaces.OnEServiceValueListener;
import com.galmelor.poslib.interfaces.OnTerminalInfo;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnTerminalSettlement;
import com.galmelor.poslib.interfaces.PaymentTaskInterface;
import com.galmelor.poslib.utils.BistroDevice;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.PaymentTerminalInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the question, DCC and value listener interfaces, so the class passes itself as the
 * callback to every dialog it opens through dialogInterface.
 */
public class EServiceTerminalConnection extends TerminalAbstractFactory<TerminalAbstractCommand> implements OnEServiceQuestionListener, OnEServiceDCCListener, OnEServiceValueListener {

    /**
     * Shared instance handed out by getInstance. It is replaced only when a caller asks for a
     * device that is not equal to the current one.
     */
    public static EServiceTerminalConnection instance = null;

    /**
     * Opens every prompt dialog, and is taken from the app in the constructor; closeConnection
     * clears any dialog it is showing.
     */
    public final EServiceDialogInterface dialogInterface;

    /**
     * The socket and its two buffered streams are opened together by sendCommand or
     * connectAndExecute and set to null together by closeConnection. sendAndRead returns null
     * unless all three are set.
     */
    public Socket socket;
    public OutputStream outputStream;
    public InputStream inputStream;
    /**
     * Replaced on each getInstance call, so the shared instance reports to whichever caller asked
     * last.
     */
    public OnTerminalInfo terminalInfoListener;
    public PaymentTaskInterface paymentTask;
    /**
     * Field at index 3 of the most recent status or answer reply that has more than three fields.
     * It is sent back as the code in confirm, cancel, value and back commands, and
     * getCancelCommand uses it. sendCommand resets it to null.
     */
    public String responseText;
    /**
     * Result of the last end command. During settlement, runTransaction returns it together with
     * the printed batch report when its status is ok.
     */
    public PaymentTerminalInfo lastTerminalInfo;

    /**
     * Null means the user has not answered yet. Dialog callbacks or handleEmenu set it, and each
     * polling branch sets it back to null before sending the answer command, so one answer is
     * never sent twice.
     */
    public volatile Answer answer = null;
    /**
     * One-based index of the chosen currency: onDCCSelect stores position + 1, so the first row
     * (position 0) is sent as "1".
     */
    public volatile int dccSelection = 1;
    /**
     * Set to true at the start of each sendCommand. It becomes false when a busy-code prompt gets
     * any answer other than ok, and is passed to the end command when the result is parsed.
     */
    public volatile boolean confirmed = true;
    /**
     * Last choice from onValueSelected; createDialogCommand sends it in a value command when the
     * answer is ok.
     */
    public volatile String valueSelected = null;

    /**
     * Bound to the main looper, so posted listener calls run on the main thread whatever thread is
     * polling.
     */
    public Handler mainHandler;

    @Override
    public SettlementStatus parseSettlementStatus(String status) {
        TerminalStatus terminalStatus = TerminalStatus.valueOf(status);

        switch (terminalStatus) {
            case ok:
                return SettlementStatus.ok;
            case error:
                return SettlementStatus.error;
            case do_completion:
                return SettlementStatus.unknown;
            case unknown:
                return SettlementStatus.unknown;
            default:
                return null;
        }
    }

    @Override
    public TerminalStatus parseTerminalStatus(PaymentTerminalInfo paymentTerminalInfo) {
        // Reads the transaction status string as a TerminalStatus constant, with the same valueOf
        // rule as parseSettlementStatus.
        return TerminalStatus.valueOf(paymentTerminalInfo.getTransactionStatus());
    }

    /**
     * The user's reply to a terminal prompt. back is also stored by onCancel and for any
     * unrecognised value action.
     */
    public enum Answer {
        ok,
        no,
        back
    }

    /**
     * Kind of input dialog. For an unknown-status prompt it is chosen from the third comma part:
     * "A" gives text, "S" gives rate, "n" gives amount, and anything else gives question.
     */
    public enum DialogEServiceType {
        rate,
        amount,
        text,
        question
    }

    public static EServiceTerminalConnection getInstance(PaymentTaskInterface paymentTask, Device device,
                                                         POSlibApp factory, OnTerminalInfo listener, PaymentMethod paymentMethod) {

        // A new instance is built only when none exists or the device differs by equals. Otherwise
        // the existing instance keeps its open socket, responseText and answer state.
        if (instance == null || !instance.getDevice().equals(device)) {
            instance = new EServiceTerminalConnection(paymentTask, device, factory, listener, paymentMethod);
        }

        // Swapped on every call, so a reused instance notifies the new caller and checks the new
        // task's subscription.
        instance.setListener(listener);
        instance.setPaymentTask(paymentTask);

        return instance;
    }

    /**
     * Probes an address on the protocol's network port with a 20 s connect timeout and a 10 s read
     * timeout. An IOException while connecting gives null. Otherwise a BistroDevice is returned,
     * tagged with the terminal id only when the test reply passes isCorrect. In every case the
     * socket is closed in the finally block.
     */
    public static BistroDevice isTerminal(String address, POSlibApp factory) {
        Socket socket = new Socket();
        BistroDevice connected;

        try {
            socket.setSoTimeout(10000);
            socket.connect(new InetSocketAddress(address, Device.TerminalProtocol.eService.getNetworkPort()), 20000);

            Log.d(EServiceTerminalConnection.class.getName(), "found eService terminal at: " + address);

            // Built right after the connect succeeds, so a reachable port is enough for a non-null
            // result. Errors in the test exchange below are only logged.
            connected = new BistroDevice(Device.TerminalProtocol.eService.name(), address, Device.TerminalProtocol.eService.getNetworkPort(), factory.getTerminalShortId());

            try {
                EServiceTestCommand testCommand = new EServiceTestCommand();
                OutputStream outputStream = new BufferedOutputStream(socket.getOutputStream());
                outputStream.write(testCommand.getBytes());
                InputStream inputStream = new BufferedInputStream(socket.getInputStream());
                outputStream.flush();
                Log.e(EServiceTerminalConnection.class.getName(), "send test command");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                read:
                {

                    // Gives the reply 300 ms to arrive. The timeout window starts after this
                    // sleep, and the loop polls available() without pausing until
                    // testCommand.getTimeout() milliseconds have passed.
                    PBLUtils.sleep(300);

                    long start = System.currentTimeMillis();

                    while ((testCommand.getTimeout() + start) > System.currentTimeMillis()) {
                        if (inputStream.available() > 0) {
                            int b = inputStream.read();
                            baos.write(b);

                            // a frame ends with 0x03 followed by one more byte
                            if (b == 0x03) {
                                // The byte after 0x03 is read with a blocking read, which the 10 s
                                // read timeout bounds.
                                baos.write(inputStream.read());

                                break read;
                            }
                        }
                    }
                }

                // If no 0x03 arrived in time, baos holds only what was read, possibly nothing, and
                // parseFields receives exactly that.
                List fields = testCommand.parseFields(baos.toByteArray());
                Log.e(EServiceTerminalConnection.class.getName(), "read test command: " + fields);

                // Sends byte 0x04 and closes the stream before the reply is checked, the same
                // sequence closeConnection uses.
                outputStream.write(0x04);
                outputStream.flush();
                outputStream.close();

                if (testCommand.isCorrect(fields)) {
                    connected.setTag(testCommand.getTid(fields));
                }
            } catch (Exception e) {
                Log.e(EServiceTerminalConnection.class.getName(), e.toString(), e);
            }
        } catch (IOException e) {
            // Only an IOException from the timeout setup or the connect reaches here. The inner
            // catch absorbs failures in the test exchange.
            connected = null;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        return connected;
    }

    public EServiceTerminalConnection(PaymentTaskInterface paymentTask, Device device, POSlibApp factory, OnTerminalInfo listener, PaymentMethod paymentMethod) {
        // The protocol is always Device.TerminalProtocol.eService; the device, app and payment
        // method are kept by the superclass.
        super(Device.TerminalProtocol.eService, device, factory, paymentMethod);

        this.terminalInfoListener = listener;
        this.paymentTask = paymentTask;

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.dialogInterface = factory.getEServiceDialogInterface();
    }

    @Override
    public Socket createSocket(TerminalAbstractCommand command, int port) throws IOException {
        if (port > 0) {
            InetSocketAddress socketAddress = new InetSocketAddress(device.getDeviceAddress(), port);
            Socket socket = new Socket();
            socket.setSoTimeout(command.getTimeout());
            socket.setReuseAddress(true);
            socket.setKeepAlive(true);

            socket.connect(socketAddress, command.getTimeout());

            return socket;
        }

        throw new IOException("can't connect to type " + device.getType() + ", invalid port " + port);
    }

    /**
     * Writes byte 0x04, then closes the streams and the socket. Each group has its own try, so a
     * failed write does not stop the close. The fields are set to null even when closing fails,
     * which makes the next sendCommand or connectAndExecute open a fresh socket. With nothing open
     * it only clears the dialog.
     */
    public final void closeConnection() {
        try {
            if (outputStream != null) {
                outputStream.write(0x04);
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            Log.e(EServiceTerminalConnection.class.getName(), e.toString(), e);
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(EServiceTerminalConnection.class.getName(), e.toString(), e);
        }

        socket = null;
        inputStream = null;
        outputStream = null;

        dialogInterface.clearDialog();
    }

    /**
     * Closes the link and posts notifyFailure to the main thread. The polling loops keep running
     * after this. Their next sendWithRetry finds the streams null, gets null from sendAndRead, and
     * reconnects.
     */
    public final void resetConnection() {
        closeConnection();
        mainHandler.post(this::notifyFailure);
    }

    /**
     * Turns the stored answer into a reply for the prompt identified by code. ok gives a value
     * command for rate, amount and text, or a confirm command for question. no gives cancel. back,
     * and a null answer, give a back command.
     */
    public final EServiceAbstractCommand createDialogCommand(DialogEServiceType type, String code) {
        switch (type) {
            case rate:
            case amount:
            case text:
                if (answer == Answer.ok) {
                    return new EServiceValueCommand(code, valueSelected);
                } else if (answer == Answer.no) {
                    return new EServiceCancelCommand(code);
                } else {
                    return new EServiceBackCommand(code);
                }

            case question:
                if (answer == Answer.ok) {
                    return new EServiceConfirmCommand(code);
                } else if (answer == Answer.no) {
                    return new EServiceCancelCommand(code);
                } else {
                    return new EServiceBackCommand(code);
                }

            default:
                return null;
        }
    }

    /**
     * When dialogInterface.isEmenu is true for the current listener, the prompt is answered ok
     * with no user input and the dialog is cleared. The caller's answer != null check then sends
     * the confirm straight away.
     */
    public final void handleEmenu() {
        if (dialogInterface.isEmenu(terminalInfoListener)) {
            answer = Answer.ok;
            dialogInterface.clearDialog();
            PBLUtils.sleep(300);
        }
    }

    @Override
    public TerminalAbstractCommand getCancelCommand() {
        if (responseText != null) {
            return new EServiceCancelCommand(responseText);
        }
        return null;
    }

    @Override
    public String getStatusCommand() {
        return null;
    }

    @Override
    public TerminalAbstractCommand getSaleCommand(double amount, User user, int tax, double tipAmount, String transactionNumber) {
        return new EServiceSaleCommand(amount, transactionNumber, tipAmount);
    }

    @Override
    public TerminalAbstractCommand getRefundCommand(double amount, User user, int tax) {
        return new EServiceRefundCommand(amount);
    }

    @Override
    public TerminalAbstractCommand getDoTransactionCommand() {
        return null;
    }

    @Override
    public TerminalAbstractCommand getDoSettlementCommand(boolean sendReport) {
        return new EServiceDailyReportCommand();
    }

    @Override
    public TerminalAbstractCommand getVoidCommand(double amount, User user, int tax, String transactionId) {
        return new EServiceVoidCommand(transactionId, amount);
    }

    /**
     * Tells the listener only while the payment task is subscribed. A payment listener gets a
     * failure with the task's amount and this payment method, a settlement listener gets a
     * settlement failure, and other listener types get nothing. The dialog is hidden in every
     * case.
     */
    public final void notifyFailure() {
        if (paymentTask.isSubscribe()) {
            if (terminalInfoListener instanceof OnTerminalPayment) {
                ((OnTerminalPayment) terminalInfoListener).onTerminalPaymentFailure(paymentTask.getAmount(), null, null, paymentMethod);
            } else if (terminalInfoListener instanceof OnTerminalSettlement) {
                ((OnTerminalSettlement) terminalInfoListener).onTerminalSettlementFailure();
            }
        }

        dialogInterface.hideDialog();
    }

    /**
     * Forwards a status text to the listener only while the payment task is subscribed.
     */
    public final void notifyTerminalInfo(String message) {
        if (paymentTask.isSubscribe()) {
            terminalInfoListener.onTerminalInfo(message);
        }
    }

    /**
     * Forwards the processing flag only while the payment task is subscribed.
     */
    public final void notifyProcessing(boolean processing) {
        if (paymentTask.isSubscribe()) {
            terminalInfoListener.onTerminalProcessingPayment(processing);
        }
    }

    /**
     * Posts to the main looper, so the polling thread never calls the listener directly.
     */
    public final void postTerminalInfo(String message) {
        mainHandler.post(() -> notifyTerminalInfo(message));
    }

    public final void postProcessing(boolean processing) {
        mainHandler.post(() -> notifyProcessing(processing));
    }

    /**
     * Always closes any open connection first, then opens a fresh socket on the command's own port
     * and does one send and read. An IOException from createSocket reaches the caller.
     */
    public final List connectAndExecute(EServiceAbstractCommand command) throws IOException {
        closeConnection();
        socket = createSocket(command, command.getPort());
        outputStream = new BufferedOutputStream(socket.getOutputStream());
        inputStream = new BufferedInputStream(socket.getInputStream());

        return sendAndRead(command);
    }

    /**
     * The timeout counts from entry, so the 300 ms sleep uses up part of it: with a 5000 ms
     * timeout, about 4700 ms of polling follow. The method returns the parsed fields of the first
     * frame that ends in 0x03 plus one byte. It returns null when not connected or when time runs
     * out. Any bytes after that frame stay in the stream for the next read.
     */
    public final List sendAndRead(EServiceAbstractCommand command) throws IOException {
        long start = System.currentTimeMillis();

        if (outputStream != null && inputStream != null && socket != null) {
            outputStream.write(command.getBytes());
            outputStream.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PBLUtils.sleep(300);

            while ((command.getTimeout() + start) > System.currentTimeMillis()) {
                if (inputStream != null && inputStream.available() > 0) {
                    int b = inputStream.read();
                    baos.write(b);

                    // a frame ends with 0x03 followed by one more byte
                    if (b == 0x03) {
                        baos.write(inputStream.read());
                        return command.parseFields(baos.toByteArray());
                    }
                }
            }
        }

        return null;
    }

    public final PaymentTerminalInfo runTransaction(TerminalAbstractCommand originalCommand, boolean settlement) throws IOException {
        // The command must be both an EServiceAbstractCommand and an EServiceTransactionCommand.
        // Otherwise these casts throw ClassCastException.
        EServiceAbstractCommand command = (EServiceAbstractCommand) originalCommand;
        List responseList = sendWithRetry(command);

        // When the first reply is not a success, control falls to the reset at the end and null is
        // returned.
        if (((EServiceTransactionCommand) originalCommand).isSuccess(responseList)) {
            // Settlement shortcut: the recursive call made after a daily report passes a batch
            // read command. With an ok lastTerminalInfo, it parses the report, prints it and
            // returns that info without polling.
            if (settlement && originalCommand instanceof EServiceBatchReadCommand && lastTerminalInfo != null &&
                    TerminalStatus.ok.name().equals(lastTerminalInfo.getTransactionStatus())) {
                EServiceBatchReadCommand eServiceBatchReadCommand = (EServiceBatchReadCommand) originalCommand;
                eServiceBatchReadCommand.parseResult(responseList, app);
                eServiceBatchReadCommand.parseTransactionResult(responseList);

                PBLPrinterUtils.sendTerminalSettlementReport(app, eServiceBatchReadCommand.getSettlementReport(), lastTerminalInfo);

                return lastTerminalInfo;
            }

            // poll the terminal status until the transaction is finished
            while (true) {
                EServiceStatusCommand statusCommand = new EServiceStatusCommand(app);
                List statusList = sendWithRetry(statusCommand);

                if (statusList == null) {
                    continue;
                }

                // Status text and the processing flag go to the listener only when the reply is
                // not an unknown status. That branch handles its own messages below.
                if (!statusCommand.isUnknownStatus(statusList)) {
                    PaymentTerminalInfo terminalStatusInfo = statusCommand.parseResult(statusList);
                    if (terminalStatusInfo != null) {
                        postTerminalInfo(terminalStatusInfo.getTransactionStatus());
                        postProcessing(statusCommand.isProcessing(statusList));
                    }
                }

                PBLUtils.sleep(300);

                // Refreshes the prompt code from every status reply with more than three fields,
                // before any branch uses it.
                if (statusList.size() > 3) {
                    responseText = (String) statusList.get(3);
                }

                // When the terminal reports ready the original command is sent again; success is
                // judged from the new response.
                if (statusCommand.isReady(statusList)) {
                    responseList = sendWithRetry(command);

                    // A failed resend resets the connection and polling continues. A successful
                    // resend of a batch read returns null. Any other successful command keeps
                    // polling until the end command.
                    if (!((EServiceTransactionCommand) originalCommand).isSuccess(responseList)) {
                        resetConnection();
                    } else if (originalCommand instanceof EServiceBatchReadCommand) {
                        return null;
                    }
                } else if (statusCommand.isPaymentProcessing(statusList)) {
                    // The terminal reports a finished payment, so the end command fetches the
                    // result. It is parsed with the confirmed flag the busy-code prompt may have
                    // cleared.
                    EServiceEndCommand endCommand = new EServiceEndCommand(app);
                    responseList = sendWithRetry(endCommand);

                    if (endCommand.isSuccess(responseList)) {
                        lastTerminalInfo = endCommand.parseResult(responseList, confirmed);
                        // The terminal's posid is stored as the device serial only when the device
                        // has none yet, and is then persisted with the current date.
                        if (lastTerminalInfo != null && !TextUtils.isEmpty(lastTerminalInfo.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
                            device.setDeviceSerialNumber(lastTerminalInfo.getPosid());
                            device.persistWithTime(PBLDateUtils.getDate());
                        }

                        // After a successful daily report, batch records are read one at a time
                        // from index 1 into the report of a new batch read command. This stops at
                        // the first reply the status command judges a failure. Example: records 1
                        // and 2 parse and record 3 fails, so two records are held and
                        // runTransaction is called with the batch read, which takes the settlement
                        // shortcut to print.
                        if (originalCommand instanceof EServiceDailyReportCommand && lastTerminalInfo != null && TerminalStatus.ok.name().equals(lastTerminalInfo.getTransactionStatus())) {
                            EServiceBatchReadCommand batchReadCommand = new EServiceBatchReadCommand();
                            PBLUtils.sleep(300);

                            for (int i = 1; ; i++) {
                                EServiceSingleBatchReadCommand singleBatchReadCommand = new EServiceSingleBatchReadCommand(i);
                                List reportList = sendWithRetry(singleBatchReadCommand);

                                if (statusCommand.isFailure(reportList)) {
                                    return runTransaction(batchReadCommand, settlement);
                                }

                                singleBatchReadCommand.parseResult(reportList, batchReadCommand.getSettlementReport());
                            }
                        }

                        // Closed after a final result, so the next sendCommand opens a new socket.
                        closeConnection();

                        return lastTerminalInfo;
                    } else if (endCommand.isFailure(responseList)) {
                        lastTerminalInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eService);
                        lastTerminalInfo.setTransactionStatus(TerminalStatus.error.name());
                        return lastTerminalInfo;
                    }
                } else if (statusCommand.isPrintingCustomerCopy(statusList)) {
                    if (statusList.size() > 3) {
                        responseText = (String) statusList.get(3);
                        handleEmenu();

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand;

                            if (answer == Answer.ok) {
                                answerCommand = new EServiceConfirmCommand(responseText);
                            } else {
                                answerCommand = new EServiceCancelCommand(responseText);
                            }

                            answer = null;
                            PBLUtils.sleep(300);

                            responseList = sendWithRetry(answerCommand);

                            if (responseList != null && responseList.size() > 3) {
                                responseText = (String) responseList.get(3);
                            }

                            if (!answerCommand.isSuccess(responseList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            // Field 4 is split on commas. Its fourth part, or "3" when there are
                            // fewer than four parts, is passed as the dialog's second argument.
                            String[] messages = ((String) statusList.get(4)).split(",");
                            dialogInterface.showDialog(app.getString(R.string.paymax_confirmation_copy_question), (messages.length > 3) ? messages[3] : "3", this);

                            PBLUtils.sleep(300);
                        }
                    }
                } else if (statusCommand.isBusyCode(statusList)) {
                    if (statusList.size() > 3) {
                        responseText = (String) statusList.get(3);
                        handleEmenu();

                        if (answer != null) {
                            confirmed = answer == Answer.ok;
                            EServiceAbstractCommand answerCommand;

                            if (answer == Answer.ok) {
                                answerCommand = new EServiceConfirmCommand(responseText);
                            } else {
                                answerCommand = new EServiceCancelCommand(responseText);
                            }

                            answer = null;
                            PBLUtils.sleep(300);

                            responseList = sendWithRetry(answerCommand);
                            if (responseList != null && responseList.size() > 3) {
                                responseText = (String) responseList.get(3);
                            }

                            if (!answerCommand.isSuccess(responseList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            String[] messages = ((String) statusList.get(4)).split(",");
                            dialogInterface.showDialog(app.getString(R.string.eservice_sign), (messages.length > 3) ? messages[3] : "3", this);

                            PBLUtils.sleep(300);
                        }
                    }
                } else if (statusCommand.isWaitingDccAcceptance(statusList)) {
                    if (statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");
                        List<String> currencies = Arrays.asList(Arrays.copyOfRange(messages, 4, messages.length));
                        responseText = (String) statusList.get(3);
                        handleEmenu();

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand;
                            // Any non-null answer, including back from onCancel, sends the value
                            // command with the stored dccSelection.
                            answerCommand = new EServiceValueCommand(responseText, String.valueOf(dccSelection));

                            answer = null;
                            PBLUtils.sleep(300);

                            responseList = sendWithRetry(answerCommand);
                            if (responseList != null && responseList.size() > 3) {
                                responseText = (String) responseList.get(3);
                            }

                            if (!answerCommand.isSuccess(responseList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            dialogInterface.showDialogDCC(currencies, this);
                            PBLUtils.sleep(300);
                        }
                    }
                } else if (statusCommand.isUnknownStatus(statusList)) {
                    if (statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");

                        if (messages.length > 2 && !TextUtils.isEmpty(messages[0]) && !messages[0].equals("0")) {
                            responseText = (String) statusList.get(3);
                            DialogEServiceType dialogType;

                            // Only the question kind consults handleEmenu, so only yes/no prompts
                            // can be auto-answered. Value dialogs always wait for the user.
                            switch (messages[2]) {
                                case "A":
                                    dialogType = DialogEServiceType.text;
                                    break;
                                case "S":
                                    dialogType = DialogEServiceType.rate;
                                    break;
                                case "n":
                                    dialogType = DialogEServiceType.amount;
                                    break;
                                default:
                                    handleEmenu();
                                    dialogType = DialogEServiceType.question;
                                    break;
                            }

                            // The answer command is built for the kind detected on this poll,
                            // which is normally the same prompt the dialog was shown for.
                            if (answer != null) {
                                EServiceAbstractCommand answerCommand = createDialogCommand(dialogType, responseText);

                                answer = null;
                                PBLUtils.sleep(300);

                                if (answerCommand != null) {
                                    responseList = sendWithRetry(answerCommand);
                                    if (responseList != null && responseList.size() > 3) {
                                        responseText = (String) responseList.get(3);
                                    }

                                    if (!answerCommand.isSuccess(responseList)) {
                                        resetConnection();
                                    }

                                    PBLUtils.sleep(300);
                                }
                            } else {
                                // Example: field 4 "4,10,n,1,Tip" opens an amount dialog with 4,
                                // 10, "1" and "Tip", and "Tip" is also posted as terminal info
                                // below.
                                showTypedDialog(dialogType, messages);
                                PBLUtils.sleep(300);
                            }

                            // Posted on every pass for this prompt, whether a dialog is shown or
                            // an answer is sent.
                            if (messages.length > 4 && !TextUtils.isEmpty(messages[4])) {
                                postTerminalInfo(messages[4]);
                            }
                        } else if (messages.length > 4 && !TextUtils.isEmpty(messages[4])) {
                            postTerminalInfo(messages[4]);
                        } else {
                            PaymentTerminalInfo status = statusCommand.parseResult(statusList);

                            if (status != null) {
                                postTerminalInfo(status.getTransactionStatus());
                            }
                        }
                    } else {
                        PaymentTerminalInfo status = statusCommand.parseResult(statusList);

                        if (status != null) {
                            postTerminalInfo(status.getTransactionStatus());
                        }
                    }
                } else if (statusCommand.isUnknownStatusEleven(statusList)) {
                    if (statusList != null && statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand = createDialogCommand(DialogEServiceType.text, responseText);

                            answer = null;
                            PBLUtils.sleep(500);

                            responseList = sendWithRetry(answerCommand);

                            if (responseList != null && responseList.size() > 3) {
                                responseText = (String) responseList.get(3);
                            }

                            if (answerCommand == null || !answerCommand.isSuccess(responseList)) {
                                resetConnection();
                            }
                        } else {
                            showTypedDialog(DialogEServiceType.text, messages);
                            PBLUtils.sleep(300);
                        }
                    }
                } else if (statusCommand.isAuthorizing(statusList)) {
                    // Authorizing ends runTransaction with null, with no final result.
                    return null;
                }
            }
        }

        // Reached only when the first reply to the command is not a success.
        resetConnection();
        return null;
    }

    @Override
    public void onCancel() {
        answer = Answer.back;
        dialogInterface.clearDialog();
    }

    @Override
    public void onDCCSelect(int position) {
        answer = Answer.ok;
        dccSelection = position + 1;
        dialogInterface.clearDialog();
    }

    @Override
    public void onNo() {
        answer = Answer.no;
        dialogInterface.clearDialog();
    }

    /**
     * Only clears the dialog and leaves answer null, so the next poll shows the prompt again.
     */
    public void onRotate() {
        dialogInterface.clearDialog();
    }

    @Override
    public void onValueSelected(String choice, String action) {
        // a missing action counts as confirmation
        switch (action != null ? action : "1") {
            // Actions "1", "3", "5" and "7" count as ok, "2" and "6" count as no, and any other
            // action counts as back.
            case "1":
            case "3":
            case "5":
            case "7":
                answer = Answer.ok;
                break;
            case "2":
            case "6":
                answer = Answer.no;
                break;
            default:
                answer = Answer.back;
                break;
        }

        valueSelected = choice;
        // A choice of "0" overrides the action: choice "0" with action "1" still gives no, which
        // sends a cancel command.
        if ("0".equals(valueSelected)) {
            answer = Answer.no;
        }
        dialogInterface.clearDialog();
    }

    @Override
    public void onYes() {
        answer = Answer.ok;
        dialogInterface.clearDialog();
    }

    /**
     * Replaced on every getInstance call. notifyFailure and the notify methods check its
     * subscription.
     */
    public final void setPaymentTask(PaymentTaskInterface paymentTask) {
        this.paymentTask = paymentTask;
    }

    public final void showTypedDialog(DialogEServiceType dialogType, String[] messages) {
        switch (dialogType) {
            case rate:
                // The first two comma parts are parsed as integers, with an empty part giving 0; a
                // part that is not numeric throws NumberFormatException. The fourth part defaults
                // to "1" and the fifth to the localized value label.
                dialogInterface.showDialogRate(TextUtils.isEmpty(messages[0]) ? 0 : Integer.valueOf(messages[0]),
                        TextUtils.isEmpty(messages[1]) ? 0 : Integer.valueOf(messages[1]),
                        messages.length > 3 ? messages[3] : "1",
                        messages.length > 4 ? messages[4] : app.getString(R.string.eservice_value), this);
                break;
            case amount:
                dialogInterface.showDialogAmount(TextUtils.isEmpty(messages[0]) ? 0 : Integer.valueOf(messages[0]),
                        TextUtils.isEmpty(messages[1]) ? 0 : Integer.valueOf(messages[1]),
                        messages.length > 3 ? messages[3] : "1",
                        messages.length > 4 ? messages[4] : app.getString(R.string.eservice_value), this);
                break;
            case text:
                dialogInterface.showDialogInput(TextUtils.isEmpty(messages[0]) ? 0 : Integer.valueOf(messages[0]),
                        TextUtils.isEmpty(messages[1]) ? 0 : Integer.valueOf(messages[1]),
                        messages.length > 3 ? messages[3] : "1",
                        messages.length > 4 ? messages[4] : app.getString(R.string.eservice_value), this);
                break;
            case question:
                // A question uses the fifth comma part as its text, empty when absent, and the
                // fourth part, defaulting to "1", as its second argument.
                dialogInterface.showDialog(messages.length > 4 ? messages[4] : "",
                        messages.length > 3 ? messages[3] : "1", this);
                break;
        }
    }

    /**
     * Tries the command once on the current connection. If that yields null or throws, it closes,
     * reconnects on the command's port and tries once more. Only a non-null reply is ever
     * returned; after two failed attempts it closes and throws IOException.
     */
    public final List sendWithRetry(EServiceAbstractCommand command) throws IOException {
        try {
            List response = sendAndRead(command);

            if (response == null) {
                closeConnection();
                Log.e(EServiceTerminalConnection.class.getName(), "Reconnect");

                response = connectAndExecute(command);
                if (response != null) {
                    return response;
                }
            } else {
                return response;
            }
        } catch (Exception e) {
            closeConnection();
            Log.e(EServiceTerminalConnection.class.getName(), e.toString(), e);

            try {
                List response = connectAndExecute(command);
                if (response != null) {
                    return response;
                }
            } catch (Exception exp) {
                closeConnection();
                Log.e(EServiceTerminalConnection.class.getName(), exp.toString(), exp);
            }
        }
        closeConnection();
        throw new IOException("Connecting problem");
    }

    @Override
    public <T> PaymentTerminalInfo sendCommand(T object) throws IOException {
        // Clears any leftover dialog, then resets confirmed and responseText for the new command.
        // An open socket left by an earlier call is reused.
        dialogInterface.clearDialog();

        if (object instanceof TerminalAbstractCommand) {
            confirmed = true;
            TerminalAbstractCommand command = (TerminalAbstractCommand) object;

            int port = command.getPort();
            responseText = null;

            if (socket == null) {
                socket = createSocket(command, port);
                outputStream = new BufferedOutputStream(socket.getOutputStream());
                inputStream = new BufferedInputStream(socket.getInputStream());
            }

            // Only a daily report sets the settlement flag, which runTransaction and the
            // authorizing branch pass on.
            boolean settlement = object instanceof EServiceDailyReportCommand;

            // Waits up to 40 status polls for a ready terminal, answering prompts along the way.
            // Each poll spends at least 300 ms inside sendAndRead plus the 200 ms sleep at the
            // end, so the wait lasts at least 20 s. Readiness is checked before the last-pass
            // test, so a ready reply on pass 39 still breaks out.
            for (int i = 0; i < 40; i++) {
                EServiceStatusCommand commandStatus = new EServiceStatusCommand(app);
                List statusList = sendWithRetry(commandStatus);

                if (commandStatus.isReady(statusList)) {
                    break;
                } else if (i == 39) {
                    PBLUtils.sleep(300);
                    resetConnection();
                    return null;
                } else if (commandStatus.isPaymentProcessing(statusList)) {
                    EServiceEndCommand endCommand = new EServiceEndCommand(app);

                    List responseList = sendWithRetry(endCommand);
                    closeConnection();

                    if (endCommand.isSuccess(responseList)) {
                        PaymentTerminalInfo paymentTerminalInfo = endCommand.parseResult(responseList, confirmed);

                        if (paymentTerminalInfo != null && !TextUtils.isEmpty(paymentTerminalInfo.getPosid()) && TextUtils.isEmpty(device.getDeviceSerialNumber())) {
                            device.setDeviceSerialNumber(paymentTerminalInfo.getPosid());
                            device.persistWithTime(PBLDateUtils.getDate());
                        }

                        return paymentTerminalInfo;
                    } else if (endCommand.isFailure(responseList)) {
                        PaymentTerminalInfo terminalFailureInfo = new PaymentTerminalInfo(Device.TerminalProtocol.eService);
                        terminalFailureInfo.setTransactionStatus(TerminalStatus.error.name());
                        return terminalFailureInfo;
                    }
                } else if (commandStatus.isPrintingCustomerCopy(statusList)) {
                    if (statusList.size() > 3) {
                        responseText = (String) statusList.get(3);

                        handleEmenu();

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand;

                            if (answer == Answer.ok) {
                                answerCommand = new EServiceConfirmCommand(responseText);
                            } else {
                                answerCommand = new EServiceCancelCommand(responseText);
                            }

                            answer = null;
                            PBLUtils.sleep(300);

                            statusList = sendWithRetry(answerCommand);

                            if (statusList != null && statusList.size() > 3) {
                                responseText = (String) statusList.get(3);
                            }

                            if (!answerCommand.isSuccess(statusList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            String[] messages = ((String) statusList.get(4)).split(",");

                            dialogInterface.showDialog(app.getString(R.string.paymax_confirmation_copy_question), (messages.length > 3) ? messages[3] : "3", this);

                            PBLUtils.sleep(300);
                        }
                    }
                } else if (commandStatus.isBusyCode(statusList)) {
                    if (statusList.size() > 3) {
                        responseText = (String) statusList.get(3);
                        handleEmenu();

                        if (answer != null) {
                            confirmed = answer == Answer.ok;
                            EServiceAbstractCommand answerCommand;

                            if (answer == Answer.ok) {
                                answerCommand = new EServiceConfirmCommand(responseText);
                            } else {
                                answerCommand = new EServiceCancelCommand(responseText);
                            }

                            answer = null;
                            PBLUtils.sleep(300);

                            statusList = sendWithRetry(answerCommand);

                            if (statusList != null && statusList.size() > 3) {
                                responseText = (String) statusList.get(3);
                            }

                            if (!answerCommand.isSuccess(statusList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            String[] messages = ((String) statusList.get(4)).split(",");
                            dialogInterface.showDialog(app.getString(R.string.eservice_sign), (messages.length > 3) ? messages[3] : "3", this);

                            PBLUtils.sleep(300);
                        }
                    }
                } else if (commandStatus.isWaitingDccAcceptance(statusList)) {
                    if (statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");
                        List<String> currencies = Arrays.asList(Arrays.copyOfRange(messages, 4, messages.length));
                        responseText = (String) statusList.get(3);
                        handleEmenu();

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand;
                            answerCommand = new EServiceValueCommand(responseText, String.valueOf(dccSelection));

                            answer = null;
                            PBLUtils.sleep(300);

                            statusList = sendWithRetry(answerCommand);

                            if (statusList != null && statusList.size() > 3) {
                                responseText = (String) statusList.get(3);
                            }

                            if (!answerCommand.isSuccess(statusList)) {
                                resetConnection();
                            }

                            PBLUtils.sleep(300);
                        } else {
                            dialogInterface.showDialogDCC(currencies, this);
                            PBLUtils.sleep(300);
                        }
                    }
                } else if (commandStatus.isUnknownStatus(statusList)) {
                    if (statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");

                        if (messages.length > 2 && !TextUtils.isEmpty(messages[0]) && !messages[0].equals("0")) {
                            responseText = (String) statusList.get(3);
                            DialogEServiceType dialogType;

                            switch (messages[2]) {
                                case "A":
                                    dialogType = DialogEServiceType.text;
                                    break;
                                case "S":
                                    dialogType = DialogEServiceType.rate;
                                    break;
                                case "n":
                                    dialogType = DialogEServiceType.amount;
                                    break;
                                default:
                                    handleEmenu();

                                    dialogType = DialogEServiceType.question;
                                    break;
                            }

                            if (answer != null) {
                                EServiceAbstractCommand answerCommand = createDialogCommand(dialogType, responseText);

                                answer = null;
                                PBLUtils.sleep(300);

                                if (answerCommand != null) {
                                    statusList = sendWithRetry(answerCommand);

                                    if (statusList != null && statusList.size() > 3) {
                                        responseText = (String) statusList.get(3);
                                    }

                                    if (!answerCommand.isSuccess(statusList)) {
                                        resetConnection();
                                    }

                                    PBLUtils.sleep(300);
                                }
                            } else {
                                showTypedDialog(dialogType, messages);

                                PBLUtils.sleep(300);
                            }

                            if (messages.length > 4 && !TextUtils.isEmpty(messages[4])) {
                                postTerminalInfo(messages[4]);
                            }
                        } else if (messages.length > 4 && !TextUtils.isEmpty(messages[4])) {
                            postTerminalInfo(messages[4]);
                        } else {
                            PaymentTerminalInfo status = commandStatus.parseResult(statusList);

                            if (status != null) {
                                postTerminalInfo(status.getTransactionStatus());
                            }
                        }
                    } else {
                        PaymentTerminalInfo status = commandStatus.parseResult(statusList);

                        if (status != null) {
                            postTerminalInfo(status.getTransactionStatus());
                        }
                    }
                } else if (commandStatus.isUnknownStatusEleven(statusList)) {
                    if (statusList != null && statusList.size() > 3) {
                        String[] messages = ((String) statusList.get(4)).split(",");

                        if (answer != null) {
                            EServiceAbstractCommand answerCommand = createDialogCommand(DialogEServiceType.text, responseText);

                            answer = null;
                            PBLUtils.sleep(500);

                            statusList = sendWithRetry(answerCommand);

                            if (statusList != null && statusList.size() > 3) {
                                responseText = (String) statusList.get(3);
                            }

                            if (!answerCommand.isSuccess(statusList)) {
                                resetConnection();
                            }
                        } else {
                            showTypedDialog(DialogEServiceType.text, messages);
                            PBLUtils.sleep(300);
                        }
                    }
                } else if (commandStatus.isAuthorizing(statusList)) {
                    PBLUtils.sleep(300);
                    runTransaction(new EServiceBatchReadCommand(), settlement);

                }

                PBLUtils.sleep(200);
            }

            PBLUtils.sleep(300);

            // The terminal is ready, so the real command runs through runTransaction, which
            // returns the final info or null.
            return runTransaction(command, settlement);
        }

        return null;
    }

    @Override
    public <T> void sendCancelCommand(T object) throws IOException {
        if (object instanceof EServiceCancelCommand) {
            sendWithRetry((EServiceAbstractCommand) object);
            PBLUtils.sleep(300);

            closeConnection();
        }
    }

    /**
     * Also called by getInstance, so a reused instance reports to the latest listener.
     */
    public void setListener(OnTerminalInfo listener) {
        terminalInfoListener = listener;
    }
}
