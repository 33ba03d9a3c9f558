/*
 * Bundles an error code, a support ID and an exception text, all Strings, into a mutable error
 * object in its first format. RegisterResultV2Entity can carry one of these objects.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;

public class ErrorResultEntity {
    //错误码
    @NonNull
    private String errorCode;

    //反馈ID
    @NonNull
    private String supportID;

    //异常
    @NonNull
    private String exception;

    public ErrorResultEntity(@NonNull String errorCode, @NonNull String supportID, @NonNull String exception) {
        this.errorCode = errorCode;
        this.supportID = supportID;
        this.exception = exception;
    }

    @NonNull
    public String getErrorCode() {
        return errorCode;
    }

    @NonNull
    public String getException() {
        return exception;
    }

    @NonNull
    public String getSupportID() {
        return supportID;
    }

    /**
     * Returns the constant 1 for every instance, boxed as an Integer, whatever the fields hold.
     */
    public Integer getVersion() {
        return 1;
    }

    public void setErrorCode(@NonNull String errorCode) {
        this.errorCode = errorCode;
    }

    public void setException(@NonNull String exception) {
        this.exception = exception;
    }

    public void setSupportID(@NonNull String supportID) {
        this.supportID = supportID;
    }

    private ErrorResultEntity() {
    }
}
