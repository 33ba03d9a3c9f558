package org.velterix.galmelor.adapters.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.User;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.terminal.users.OrderTransferFragment;
import org.velterix.galmelor.fragments.terminal.users.drag.ViewOnDragListener;

/**
 * Users of the order transfer screen with their open order counts. Each row is a drop target for
 * dragged orders; the user filtered on is highlighted and the others are dimmed.
 */
public class UsersAdapter extends BaseAdapter {

    private final OrderTransferFragment fragment;
    private final List<User> users;
    private Map<UUID, Integer> ordersPerUser;

    public UsersAdapter(OrderTransferFragment fragment, List<User> users, Map<UUID, Integer> ordersPerUser) {
        this.fragment = fragment;
        this.users = users;
        this.ordersPerUser = ordersPerUser;
    }

    public Map<UUID, Integer> getOrdersPerUser() {
        return ordersPerUser;
    }

    public void setOrdersPerUser(Map<UUID, Integer> ordersPerUser) {
        this.ordersPerUser = ordersPerUser;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getBistroActivity()).inflate(R.layout.cell_transfer_user, parent, false);
            holder = new UserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }
        User user = getItem(position);
        holder.label.setText(user.getFullNameOrEmail());
        Integer count = ordersPerUser != null ? ordersPerUser.get(user.getId()) : null;
        holder.ordersLabel.setText(String.valueOf(count != null ? count : 0));

        // the same three looks that ViewOnDragListener restores when a drag leaves the row
        User selectedUser = fragment.getSelectedUser();
        int textColor;
        if (selectedUser == null || user.equals(selectedUser)) {
            convertView.setBackgroundResource(R.color.popup_background);
            textColor = ContextCompat.getColor(fragment.getApp(), R.color.textview_user_selector_color);
        } else {
            convertView.setBackgroundResource(R.color.gray_gray);
            textColor = ContextCompat.getColor(fragment.getApp(), R.color.white);
        }
        holder.label.setTextColor(textColor);
        holder.ordersLabel.setTextColor(textColor);
        convertView.setOnDragListener(new ViewOnDragListener(user, fragment));
        return convertView;
    }

    public static class UserHolder {
        public final TextView label;
        public final TextView ordersLabel;

        UserHolder(View view) {
            label = view.findViewById(R.id.name_label);
            ordersLabel = view.findViewById(R.id.count_label);
        }
    }
}
