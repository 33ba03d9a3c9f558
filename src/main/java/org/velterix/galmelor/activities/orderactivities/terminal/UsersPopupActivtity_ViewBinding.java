/*
 * Binds the popup's current_user view so that clicks call onCurrentUserClick() on the activity.
 * The constructors look the view up and attach a debouncing listener. unbind() detaches that
 * listener and drops both references, and may be called only once.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class UsersPopupActivtity_ViewBinding implements Unbinder {
    public UsersPopupActivtity activity;
    public View currentUserButton;

    @UiThread
    public UsersPopupActivtity_ViewBinding(UsersPopupActivtity activity) {
        // Uses the window's decor view as the root for the view lookup.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public UsersPopupActivtity_ViewBinding(UsersPopupActivtity activity, View s) {
        this.activity = activity;
        View view;
        // findRequiredView throws if current_user is missing, naming the bound method in the
        // message.
        view = Utils.findRequiredView(s, R.id.current_user, "method 'onCurrentUserClick'");
        currentUserButton = view;
        // A debouncing listener ignores a repeated click that arrives before the previous one
        // finishes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.onCurrentUserClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second unbind() throws, since the activity reference is already cleared.
        if (activity == null) throw new IllegalStateException("Bindings already cleared.");
        activity = null;
        currentUserButton.setOnClickListener(null);
        currentUserButton = null;
    }
}
