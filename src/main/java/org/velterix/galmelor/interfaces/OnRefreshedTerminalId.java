/*
 * Parameterless callback signalling that the terminal id has been refreshed.
 */
package org.velterix.galmelor.interfaces;

public interface OnRefreshedTerminalId {
    void onRefreshedTerminalID();
}
