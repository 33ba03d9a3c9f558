/*
 * Abstract base for user-list fragments. It narrows the host activity to UsersPopupActivity and
 * requires subclasses to implement loadUsers.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.fragments.BistroFragment;

public abstract class AbstractUsersFragment extends BistroFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    public abstract void loadUsers();

    @Override
    public UsersPopupActivity getBistroActivity() {
        // Throws ClassCastException if the host is not a UsersPopupActivity.
        return (UsersPopupActivity) super.getBistroActivity();
    }
}
