package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.enums.ConnectionState;

/** The order screen that shows how fresh the last sync is (refreshConnectionState). */
public interface OnConnectionChangeState {
    void onChangeState(ConnectionState state);
}
