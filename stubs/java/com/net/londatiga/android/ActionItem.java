/*
 * Stand-in for the ActionItem of the QuickAction popup library (com.net.londatiga.android), which no
 * Maven registry serves: one entry of a QuickAction popup. Only the members the app calls; the app's
 * copy of the library carried the order an entry stands for and whether it is the current one.
 */
package com.net.londatiga.android;

import com.galmelor.poslib.db.beans.Order;

public class ActionItem {
    private final int actionId;
    private final String title;
    private final Order order;
    private final boolean selected;
    private boolean sticky;
    private boolean onClickListenerEnabled = true;

    public ActionItem(int actionId, String title, Order order, boolean selected) {
        this.actionId = actionId;
        this.title = title;
        this.order = order;
        this.selected = selected;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Order getOrder() {
        return order;
    }

    /** The entry is drawn highlighted (e.g. the order already open). */
    public boolean isSelected() {
        return selected;
    }

    /** A sticky entry leaves the popup open after a click. */
    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isOnClickListenerEnabled() {
        return onClickListenerEnabled;
    }

    /** With the listener disabled a click on the entry does nothing. */
    public void setOnClickListenerEnabled(boolean onClickListenerEnabled) {
        this.onClickListenerEnabled = onClickListenerEnabled;
    }
}
