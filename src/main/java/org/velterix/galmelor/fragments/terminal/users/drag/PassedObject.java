package org.velterix.galmelor.fragments.terminal.users.drag;

import android.view.View;

import com.galmelor.poslib.db.beans.User;

/**
 * What a drag on the order transfer screen carries: the dragged view and, when a user was
 * dragged, that user (null for an order).
 */
public class PassedObject {
    public final View view;
    private final User user;

    public PassedObject(View view, User user) {
        this.view = view;
        this.user = user;
    }

    public View getView() {
        return view;
    }

    public User getUser() {
        return user;
    }
}
