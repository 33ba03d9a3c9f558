package com.galmelor.poslib.helpers;

/**
 * A sync order and what belongs to it (the tables it concerns).
 */
public class SyncHelpObject {

    public long syncOrder;

    public Object object;

    public SyncHelpObject(long syncOrder, Object object) {
        this.syncOrder = syncOrder;
        this.object = object;
    }

    public long getSyncOrder() {
        return syncOrder;
    }

    public Object getObject() {
        return object;
    }
}
