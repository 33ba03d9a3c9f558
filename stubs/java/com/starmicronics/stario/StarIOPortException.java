// Stand-in for the StarIO printer SDK (vendor jar, not served by a registry): see StarIOPort.
package com.starmicronics.stario;

/** A StarIO port could not be found, opened or read. */
public class StarIOPortException extends Exception {
    public StarIOPortException(String message) {
        super(message);
    }
}
