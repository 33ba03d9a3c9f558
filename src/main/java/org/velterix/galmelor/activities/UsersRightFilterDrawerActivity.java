package org.velterix.galmelor.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users screens' drawer: besides the secondary filters (the tabs) it shows the cashier
 * (current_user) and the list of users now at work; picking one opens that user's work.
 */
public abstract class UsersRightFilterDrawerActivity extends RightFilterDrawerActivity {
    public View currentUserView;
    public List<String> secondaryTitles = new ArrayList<>();
    private ListView usersListView;
    private UsersActiveFiltersAdapter usersActiveFiltersAdapter;

    /** The users at work, listed in the drawer. */
    public static class UsersActiveFiltersAdapter extends ArrayAdapter<User> {
        public UsersActiveFiltersAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        }

        public void addUsers(List<User> users) {
            if (users != null) {
                addAll(users);
            }
        }

        public List<User> getUsers() {
            List<User> users = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                users.add(getItem(i));
            }
            return users;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((android.widget.TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getNameOrEmail());
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUserView = findViewById(R.id.current_user);
        usersActiveFiltersAdapter = new UsersActiveFiltersAdapter(this);
        if (savedInstanceState == null) {
            for (User user : getApp().getUsers()) {
                if (user.isCurrentlyWorking()) {
                    usersActiveFiltersAdapter.add(user);
                }
            }
        }
        usersListView = new ListView(this);
        usersListView.setAdapter(usersActiveFiltersAdapter);
        ((ViewGroup) getFiltersListView().getParent()).addView(usersListView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public UsersActiveFiltersAdapter getUsersActiveFiltersAdapter() {
        return usersActiveFiltersAdapter;
    }

    public ListView getUsersListView() {
        return usersListView;
    }

    public ImageView getCurrentUserView() {
        return (ImageView) currentUserView;
    }

    public View getCurrentUserLayout() {
        return (View) currentUserView.getParent();
    }
}
