package com.galmelor.poslib.interfaces;

import java.io.Serializable;

/**
 * A device whose protocol is an enum.
 */
public interface ProtocolListener {
    Serializable getEnum();
}
