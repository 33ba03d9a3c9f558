package com.tellalix.cardeasemobile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * An item of a PIN pad session's outgoing queue: either a command frame sent to the PIN pad
 * (DisplayMessage) or an action the session carries out itself (PinPadAction).
 */
public abstract class PinPadRequest {

    /** A command frame for the PIN pad, built byte by byte. */
    public static class DisplayMessage extends PinPadRequest {

        public enum CommandType {
            Abort, CardStatus, ContinueEMVTransaction, DisplayText, EndFileLoad, GetDateAndTime,
            GetInformation, KeyStatus, KeyboardStatus, RestartDevice, RetrieveNumber, SetDateAndTime,
            SetLanguage, StartContactlessTransaction, StartEMVTransaction, StartFileLoad, WriteFile
        }

        private final CommandType type;
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        public DisplayMessage(CommandType type) {
            this.type = type;
        }

        public CommandType getType() {
            return type;
        }

        /** Appends the low byte of the value. */
        public void appendInt(int value) {
            data.write(value & 0xFF);
        }

        public void appendByte(byte value) {
            data.write(value);
        }

        public void appendBytes(byte[] values) {
            data.write(values, 0, values.length);
        }

        /** Appends a list of byte values held as Integers (or Bytes). */
        public void appendList(ArrayList values) {
            for (Object value : values) {
                appendInt(((Number) value).intValue());
            }
        }

        public byte[] getData() {
            return data.toByteArray();
        }
    }

    /** A step the session runs on its writer thread instead of sending a frame. */
    public static class PinPadAction extends PinPadRequest {

        public enum ActionType {
            CheckConfiguration, CloseConnection, ContactlessConfiguration, IdVerificationCallback,
            MerchantTerminate, OfflineNotification, OnlineAuthorisation, OnlineConfirmation, OnlineVoid,
            PartialApprovalCallback, SignatureVerificationCallback, StartTransaction, VoiceReferralCallback,
            VoiceReferralNotification
        }

        private final ActionType action;

        public PinPadAction(ActionType action) {
            this.action = action;
        }

        public ActionType getAction() {
            return action;
        }
    }
}
