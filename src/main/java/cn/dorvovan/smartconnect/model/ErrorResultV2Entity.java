/*
 * Describes an error in a second format: a platform, a code, an optional internal code and
 * sub-code, and an optional nested cause of the same type, so errors can form a chain. Instances
 * are built through the five-argument constructor and can be changed afterwards through the
 * setters.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ErrorResultV2Entity {
    @Nullable
    private ErrorPlatform platform;

    @Nullable
    private Integer code;

    @Nullable
    private Integer internalErrorCode;

    @Nullable
    private Integer internalErrorSubCode;

    /**
     * Points to another ErrorResultV2Entity, so a chain of causes ends at the first instance whose
     * cause is null.
     */
    @Nullable
    private ErrorResultV2Entity cause;

    public ErrorResultV2Entity(@NonNull ErrorPlatform platform, @NonNull Integer code, @Nullable Integer internalErrorCode, @Nullable Integer internalErrorSubCode, @Nullable ErrorResultV2Entity cause) {
        this.platform = platform;
        this.code = code;
        this.internalErrorCode = internalErrorCode;
        this.internalErrorSubCode = internalErrorSubCode;
        this.cause = cause;
    }

    @Nullable
    public ErrorResultV2Entity getCause() {
        return cause;
    }

    @Nullable
    public Integer getCode() {
        return code;
    }

    @Nullable
    public Integer getInternalErrorCode() {
        return internalErrorCode;
    }

    @Nullable
    public Integer getInternalErrorSubCode() {
        return internalErrorSubCode;
    }

    @Nullable
    public ErrorPlatform getPlatform() {
        return platform;
    }

    /**
     * Returns the constant 2 for every instance, whatever the fields hold.
     */
    public Integer getVersion() {
        return 2;
    }

    public void setCause(@Nullable ErrorResultV2Entity cause) {
        this.cause = cause;
    }

    public void setCode(@Nullable Integer code) {
        this.code = code;
    }

    public void setInternalErrorCode(@Nullable Integer internalErrorCode) {
        this.internalErrorCode = internalErrorCode;
    }

    public void setInternalErrorSubCode(@Nullable Integer internalErrorSubCode) {
        this.internalErrorSubCode = internalErrorSubCode;
    }

    public void setPlatform(@Nullable ErrorPlatform platform) {
        this.platform = platform;
    }

    /**
     * Leaves every field null, so code outside this class must use the public five-argument
     * constructor.
     */
    private ErrorResultV2Entity() {
    }
}
