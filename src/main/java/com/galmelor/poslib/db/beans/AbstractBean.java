package com.galmelor.poslib.db.beans;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.welroria.WelroRiaField;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;

/**
 * The columns every table shares (id, _id, timestamps, sync order, active) and the date formats
 * of the server's JSON.
 */
@WelroRiaTable
public abstract class AbstractBean implements WelroRiaInterface, Serializable {

    @WelroRiaField(columnName = "id", canBeNull = false)
    protected UUID id;

    @WelroRiaField(columnName = "_id", canBeNull = false, pushable = false, pullable = false)
    protected Long internalID;

    @WelroRiaField(columnName = "created_at", canBeNull = false)
    protected Date createdAt;

    @WelroRiaField(columnName = "updated_at", canBeNull = false)
    protected Date updatedAt;

    @WelroRiaField(columnName = "sync_record_last_update", pushable = false)
    protected Date lastSyncAt;

    @WelroRiaField(columnName = "sync_order_column", pushable = false)
    protected Long syncOrder = 0L;

    // a new bean is active until it is deleted (the beans test isActive() unboxed)
    @WelroRiaField(columnName = "active")
    protected Boolean active = true;

    /**
     * The server's date form, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC; a new instance each call, as
     * DateFormat is not thread safe.
     */
    public static DateFormat getDateFormat() {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Hour and minute in the device's time zone, for printouts and lists.
     */
    public static DateFormat getHourFormat() {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    }

    @Override
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    /**
     * Takes the id as read from a cursor: a UUID or its text; other types are ignored.
     */
    @Override
    public void setId(Object id) {
        if (id instanceof UUID) {
            this.id = (UUID) id;
        } else if (id instanceof String) {
            this.id = UUID.fromString((String) id);
        }
    }

    public Long getInternalID() {
        return internalID;
    }

    public void setInternalID(Long internalID) {
        this.internalID = internalID;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getLastSyncAt() {
        return lastSyncAt;
    }

    public void setLastSyncAt(Date lastSyncAt) {
        this.lastSyncAt = lastSyncAt;
    }

    public Long getSyncOrder() {
        return syncOrder;
    }

    public void setSyncOrder(Long syncOrder) {
        this.syncOrder = syncOrder;
    }

    public Boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Keeps NULL as read from the column.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }

    /** Two beans of one class with the same id are the same row (lists find a stale copy by indexOf). */
    @Override
    public boolean equals(Object o) {
        return o == this || o != null && o.getClass() == getClass() && id != null && id.equals(((AbstractBean) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
