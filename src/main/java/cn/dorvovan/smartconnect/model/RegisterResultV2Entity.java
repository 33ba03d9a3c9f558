/*
 * Holds the result of a register call in its second format. It has a required result code plus an
 * optional client id, response message and transaction id, and an optional first-format
 * ErrorResultEntity. Only the constructor that takes the result code is public.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RegisterResultV2Entity {
    @Nullable
    private String clientID;

    @Nullable
    private ErrorResultEntity error;

    @Nullable
    private String responseMessage;

    @Nullable
    private String transactionId;

    @NonNull
    private Integer resultCode;

    private RegisterResultV2Entity() {
    }

    @Nullable
    public String getClientID() {
        return clientID;
    }

    @Nullable
    public ErrorResultEntity getError() {
        return error;
    }

    @Nullable
    public String getResponseMessage() {
        return responseMessage;
    }

    @NonNull
    public Integer getResultCode() {
        return resultCode;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    public void setClientID(@Nullable String clientID) {
        this.clientID = clientID;
    }

    public void setError(@Nullable ErrorResultEntity error) {
        this.error = error;
    }

    public void setResponseMessage(@Nullable String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResultCode(@NonNull Integer resultCode) {
        this.resultCode = resultCode;
    }

    public void setTransactionId(@Nullable String transactionId) {
        this.transactionId = transactionId;
    }

    public RegisterResultV2Entity(@NonNull Integer resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Returns the constant 2 for every instance, whatever the fields hold.
     */
    public int getVersion() {
        return 2;
    }
}
