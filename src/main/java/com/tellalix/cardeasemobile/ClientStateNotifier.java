package com.tellalix.cardeasemobile;

/** Holds what the library is busy with (ClientState), set by the PIN pad code as its work moves on. */
final class ClientStateNotifier {

    private static volatile ClientState state = ClientState.Idle;

    private ClientStateNotifier() {
    }

    public static void setState(ClientState newState) {
        state = newState;
    }

    public static ClientState getState() {
        return state;
    }
}
