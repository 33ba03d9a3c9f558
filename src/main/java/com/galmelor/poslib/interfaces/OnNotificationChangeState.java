package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.enums.NotificationState;

/** The screen that shows the notification state; the app keeps one, set with setOnNotificationChangeState. */
public interface OnNotificationChangeState {
    void onNotificationState(NotificationState state, boolean withInfo);
}
