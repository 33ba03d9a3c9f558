package org.velterix.galmelor.adapters.chat;

import com.galmelor.poslib.db.beans.AbstractBean;

/**
 * One row of the chat's channel list: the bean the channel belongs to (a user, printer or user
 * role; null for the fixed channels), the channel key, the count of its messages and whether a
 * divider follows the row.
 */
public class ChatChannelContainer {

    private final AbstractBean abstractBean;
    private final String channel;
    private int count;
    private boolean divider;

    public ChatChannelContainer(AbstractBean abstractBean, String channel) {
        this.abstractBean = abstractBean;
        this.channel = channel;
    }

    public AbstractBean getAbstractBean() {
        return abstractBean;
    }

    public String getChannel() {
        return channel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }
}
