package com.galmelor.poslib.interfaces;

import com.pusher.client.connection.ConnectionState;

/** Told each time the pusher connection changes state. */
public interface OnPusherChangeState {
    void onChangeState(ConnectionState state);
}
