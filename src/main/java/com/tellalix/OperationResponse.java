package com.tellalix;

/**
 * The gateway's answer to the operation HEAD: the server's operation id and the token the
 * response notification is sent with.
 */
public class OperationResponse {
    public final String serverID;
    public final String notificationID;

    public OperationResponse(String serverID, String notificationID) {
        this.serverID = serverID;
        this.notificationID = notificationID;
    }
}
