/*
 * Parameterless callback signalling a ping message.
 */
package org.velterix.galmelor.interfaces;

public interface OnPingMessage {
    void onPingMessage();
}
