// Stand-in for the Miura PIN pad driver of the card-ease SDK (a device): see the class comment.
package com.tellalix.cardeasemobile;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.PinpadCommandErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.PortCommsConnectionErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode.TransactionErrorCode;

/**
 * Stand-in for the Miura PIN pad driver (Bluetooth and USB), which the first commit does not hold:
 * not the real driver. A device is not rebuilt here; this one reports at once that the PIN pad
 * could not be reached, so CardEaseMobile runs on and tells its listeners, and every command or
 * transaction step is refused.
 */
class EmvTransactionPinPad extends PinPad {

    /** Bluetooth connection. */
    public EmvTransactionPinPad(CardEaseMobileProperties properties, IPinPadConnectionListener connectionListener,
            ICardEaseMobileListener listener, String applicationIdentifier, Context context) {
        super(properties, connectionListener, listener, context);
        notifyConnected(false, PortCommsConnectionErrorCode.ConnectionFailed);
    }

    /** USB connection. */
    public EmvTransactionPinPad(UsbDevice usbDevice, CardEaseMobileProperties properties,
            IPinPadConnectionListener connectionListener, ICardEaseMobileListener listener, String applicationIdentifier,
            Context context) {
        this(properties, connectionListener, listener, applicationIdentifier, context);
    }

    /** Configuration check over Bluetooth. */
    public EmvTransactionPinPad(CardEaseMobileProperties properties, IPinPadCheckListener checkListener) {
        super(properties, null, null, null);
        this.checkListener = checkListener;
        notifyCheckCompleted(false, PortCommsConnectionErrorCode.ConnectionFailed);
    }

    /** Configuration check over USB. */
    public EmvTransactionPinPad(UsbDevice usbDevice, CardEaseMobileProperties properties, Context context,
            IPinPadCheckListener checkListener) {
        this(properties, checkListener);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void configure(CardEaseMobileProperties properties) throws PinpadCommandException {
        throw new PinpadCommandException(PinpadCommandErrorCode.InvalidState);
    }

    @Override
    public void resetDevice() throws PinpadCommandException {
        throw new PinpadCommandException(PinpadCommandErrorCode.InvalidState);
    }

    @Override
    public void sendCommand(String command, int commandTimeout) throws PinpadCommandException {
        throw new PinpadCommandException(PinpadCommandErrorCode.InvalidState);
    }

    @Override
    public void cancelCommand() throws PinpadCommandException {
        throw new PinpadCommandException(PinpadCommandErrorCode.InvalidState);
    }

    @Override
    public void prepareCommand(boolean showMessage, String message) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    /** No PIN pad to run it: the transaction ends at once with the connection error. */
    @Override
    public void startTransaction(String formattedAmount, CardEaseMobileAmountTypeEnum amountType, String displayMessage,
            TransactionTypeEnum type, CardEaseMobileProperties properties) {
        notifyTransactionError(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public void startSale(boolean showMessage, String message) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public void startRefund(boolean showMessage, String message) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public void abort() {
    }

    @Override
    public void authoriseTransaction(boolean checkLuhn, String authCode, String pin) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public void finaliseTransaction(boolean showMessage, String message) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public void completeTransaction(boolean showMessage, String message) throws TransactionException {
        throw new TransactionException(TransactionErrorCode.PinpadConnectionClosed);
    }

    @Override
    public boolean verifySignature(Signature signature) {
        return false;
    }

    @Override
    public void cancel() {
    }
}
