/*
 * Describes a register request as an optional client id and an optional PaymentMethod, both null
 * until set.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.Nullable;

public class RegisterEntity {
    @Nullable
    private String clientID;

    @Nullable
    private PaymentMethod paymentMethod;

    @Nullable
    public String getClientID() {
        return clientID;
    }

    @Nullable
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setClientID(@Nullable String clientID) {
        this.clientID = clientID;
    }

    public void setPaymentMethod(@Nullable PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Always returns 2, whatever the fields hold; it reports a format number, not state.
     */
    public int getVersion() {
        return 2;
    }
}
