package com.galmelor.poslib.enums;

import com.galmelor.poslib.R;

/**
 * The state of the user notifications (chat, kitchen alerts) the chat button shows: nothing new,
 * something new for other users, or something new for the current user.
 */
public enum NotificationState {
    none,
    others,
    yours;

    public int getConnectionIcon() {
        switch (this) {
            case yours:
                return R.drawable.chat_notifications_yours;
            case others:
                return R.drawable.chat_notifications_others;
            default:
                return R.drawable.chat_notifications;
        }
    }

    /** The same states on the terminal-mini (phone) layouts. */
    public int getConnectionTMIcon() {
        return getConnectionIcon();
    }
}
