/*
 * Wraps a protocol status message. BaseMessage validates the frame first, then the constructor
 * requires module 0x80 and command 0x01 at framed indexes 4 and 5. It maps the status bytes at
 * indexes 6 and 7 to OK (00 00) or BADMSG (FF F8). Any other identifiers or status make the
 * constructor throw ExceptionInInitializerError, so a constructed instance starts with one of the
 * two statuses.
 */
package com.fenvevo.readerlib.pinplus.model;

import com.fenvevo.readerlib.pinplus.util.Utils;

public class ProtocolStatusResponse extends BaseMessage {

    public static final int STATUS_BYTE_OK = 0x00;
    public static final int STATUS_BYTE_BAD_MSG_1 = 0xFF;
    public static final int STATUS_BYTE_BAD_MSG_2 = 0xF8;

    private static final int COMMAND_ID_PROTOCOL_STATUS = 0x01;
    private static final int MODULE_ID_PROTOCOL_STATUS = 0x80;

    private static final int POSITION_MODULE_ID = 4;
    private static final int POSITION_COMMAND_ID = 5;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_1 = 6;
    private static final int POSITION_PROTOCOL_STATUS_BYTE_2 = 7;


    public enum ResponseStatus {OK, BADMSG}

    private ResponseStatus mResponseStatus;

    public ProtocolStatusResponse(byte[] bytes) {
        super(bytes);
        // Reads the caller's array directly; super(bytes) treats STX as present, so these are the
        // same framed indexes BaseMessage parsed.
        if (Utils.unsignedByte(bytes[POSITION_MODULE_ID]) != MODULE_ID_PROTOCOL_STATUS ||
                Utils.unsignedByte(bytes[POSITION_COMMAND_ID]) != COMMAND_ID_PROTOCOL_STATUS) {
            throw new ExceptionInInitializerError("Not a protocol status response: " + bytes[POSITION_MODULE_ID]);
        }

        // status is OK
        if (Utils.unsignedByte(bytes[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_OK &&
                Utils.unsignedByte(bytes[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_OK) {
            mResponseStatus = ResponseStatus.OK;
            // status is BADMSG
        } else if (Utils.unsignedByte(bytes[POSITION_PROTOCOL_STATUS_BYTE_1]) == STATUS_BYTE_BAD_MSG_1 &&
                Utils.unsignedByte(bytes[POSITION_PROTOCOL_STATUS_BYTE_2]) == STATUS_BYTE_BAD_MSG_2) {
            mResponseStatus = ResponseStatus.BADMSG; // BADMSG
        } else {
            // an unknown status has been received
            throw new ExceptionInInitializerError("Unknown Status");
        }

    }

    /**
     * Replaces the status decoded in the constructor; the bytes are not checked again.
     */
    public void setResponseStatus(ResponseStatus responseStatus) {
        mResponseStatus = responseStatus;
    }

    public ResponseStatus getResponseStatus() {
        return mResponseStatus;
    }

    @Override
    public String toString() {
        return "ProtocolStatusResponse{" +
                "mResponseStatus=" + mResponseStatus +
                '}';
    }
}
