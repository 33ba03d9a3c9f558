package pl.jaldevan.integration.lib.protocol;

/**
 * A message that breaks the NVP framing, or a reply that does not match its request.
 */
public class ProtocolException extends Exception {
    public ProtocolException(String message) {
        super(message);
    }
}
