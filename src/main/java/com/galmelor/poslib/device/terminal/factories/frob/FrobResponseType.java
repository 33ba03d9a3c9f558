/*
 * Two-character message type codes. FrobResponseContainer resolves the second field of a response
 * with valueOf, and the sale and refund commands send S1.
 */
package com.galmelor.poslib.device.terminal.factories.frob;

public enum FrobResponseType {

    T1, T2, T3, T4, T5, S1, S2, P1, I1, A1, A2, D0, D1, D2, D3, D4, D5, D6, DA, L1, K0,
    K1, K2, K3, K4, K5, K6, K7, B1, B2, B3, B4, M1, SA, SB;

    public static FrobResponseType[] getAllTypes() {
        return new FrobResponseType[]{T1, T2, T3, T4, T5, S1, S2, P1, I1, A1, A2, D0, D1, D2, D3, D4, D5, D6, DA, L1, K0,
                K1, K2, K3, K4, K5, K6, K7, B1, B2, B3, B4, M1, SA, SB};
    }
}
