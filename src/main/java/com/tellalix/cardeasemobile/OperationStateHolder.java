package com.tellalix.cardeasemobile;

/** The one operation the library runs at a time. */
final class OperationStateHolder {

    private static volatile OperationState state = OperationState.Idle;

    private OperationStateHolder() {
    }

    public static OperationState getState() {
        return state;
    }

    public static void setState(OperationState newState) {
        state = newState;
    }
}
