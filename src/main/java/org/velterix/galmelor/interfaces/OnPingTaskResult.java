/*
 * Receives the IP string that a ping task produced as its result.
 */
package org.velterix.galmelor.interfaces;

public interface OnPingTaskResult {
    void pingTaskResult(String ip);
}
