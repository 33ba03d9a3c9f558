package com.galmelor.poslib.interfaces;

import com.galmelor.poslib.db.beans.User;
import java.util.List;

/**
 * Gets the terminal's users once they are loaded.
 */
public interface OnLoadUsersListener extends OnGetAppListener {
    void onLoadUsersListener(User user, List<User> users);
}
