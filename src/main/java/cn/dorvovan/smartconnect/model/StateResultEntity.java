/*
 * Reports a transaction's state as a plain mutable bean. It holds a required result code plus an
 * optional transaction id, state number, repeatable flag, creation and update times, and a
 * second-format error. The seven-argument constructor sets every field at once, and the setters
 * replace them one at a time.
 */
package cn.dorvovan.smartconnect.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public class StateResultEntity {
    @NonNull
    private Integer resultCode;

    @Nullable
    private String transactionId;

    @Nullable
    private Integer state;

    @Nullable
    private Boolean isRepeatable;

    /**
     * The constructor and setters store the given Date object itself, not a copy, so a caller that
     * later changes that Date also changes this entity.
     */
    @Nullable
    private Date created;

    @Nullable
    private Date updated;

    /**
     * Uses the chained second-format error type, not the first-format ErrorResultEntity that
     * RegisterResultV2Entity carries.
     */
    @Nullable
    private ErrorResultV2Entity error;

    public StateResultEntity(@NonNull Integer resultCode, @Nullable String transactionId, @Nullable Integer state, @Nullable Boolean isRepeatable, @Nullable Date created, @Nullable Date updated, @Nullable ErrorResultV2Entity error) {
        this.resultCode = resultCode;
        this.transactionId = transactionId;
        this.state = state;
        this.isRepeatable = isRepeatable;
        this.created = created;
        this.updated = updated;
        this.error = error;
    }

    @Nullable
    public Date getCreated() {
        return created;
    }

    @Nullable
    public ErrorResultV2Entity getError() {
        return error;
    }

    /**
     * Returns the isRepeatable field; the accessor pair drops the "is" prefix, as getRepeatable
     * and setRepeatable.
     */
    @Nullable
    public Boolean getRepeatable() {
        return isRepeatable;
    }

    @NonNull
    public Integer getResultCode() {
        return resultCode;
    }

    @Nullable
    public Integer getState() {
        return state;
    }

    @Nullable
    public String getTransactionId() {
        return transactionId;
    }

    @Nullable
    public Date getUpdated() {
        return updated;
    }

    public void setCreated(@Nullable Date created) {
        this.created = created;
    }

    public void setError(@Nullable ErrorResultV2Entity error) {
        this.error = error;
    }

    public void setRepeatable(@Nullable Boolean repeatable) {
        isRepeatable = repeatable;
    }

    public void setResultCode(@NonNull Integer resultCode) {
        this.resultCode = resultCode;
    }

    public void setState(@Nullable Integer state) {
        this.state = state;
    }

    public void setTransactionId(@Nullable String transactionId) {
        this.transactionId = transactionId;
    }

    public void setUpdated(@Nullable Date updated) {
        this.updated = updated;
    }

    private StateResultEntity() {
    }
}
