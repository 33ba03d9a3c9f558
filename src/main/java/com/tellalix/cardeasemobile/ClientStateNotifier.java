package com.tellalix.cardeasemobile;

/** Holds what the library is busy with (Client2), set by the PIN pad code as its work moves on. */
final class ClientStateNotifier {

    private static volatile Client2 state = Client2.Idle;

    private ClientStateNotifier() {
    }

    public static void setState(Client2 newState) {
        state = newState;
    }

    public static Client2 getState() {
        return state;
    }
}
