package com.tellalix;

/**
 * The gateway could not be reached or answered wrongly; carries the server and the recovery the
 * request needs where they are known.
 */
public class CardEaseXMLCommunicationException extends Exception {
    public final String serverID;
    public final RecoveryAction recoveryAction;

    public CardEaseXMLCommunicationException(String message) {
        this(message, null, RecoveryAction.None);
    }

    public CardEaseXMLCommunicationException(String message, Throwable cause) {
        super(message, cause);
        this.serverID = null;
        this.recoveryAction = RecoveryAction.None;
    }

    public CardEaseXMLCommunicationException(String message, String serverID, RecoveryAction recoveryAction) {
        super(message);
        this.serverID = serverID;
        this.recoveryAction = recoveryAction;
    }

    public String getServerID() {
        return serverID;
    }

    public RecoveryAction getRecoveryAction() {
        return recoveryAction;
    }
}
