/*
 * Renders the chat activity's list of channels and keeps each channel's message count. getView
 * chooses one of two row layouts from the activity's isTm flag and fills the name and avatar
 * through setChannelInfo. It then styles the row as selected or not by comparing the item with the
 * activity's selected bean, and shows the count badge only for a positive count.
 * updateChannelCountAndCheckIfNew changes the matching container in place, so the new count
 * appears the next time the list draws its rows. The activity is shared state: its mode and its
 * current selection decide how every row looks.
 */
package org.velterix.galmelor.adapters.chat;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;

public class ChatUsersAdapter extends ArrayAdapter<ChatChannelContainer> {

    public ChatActivity activity;

    public ChatUsersAdapter(ChatActivity activity, List<ChatChannelContainer> users) {
        // Resource id 0 is given to the superclass because getView always inflates its own
        // layouts.
        super(activity, 0, users);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(this.getClass().getSimpleName(), "getview");
        ChatChannelContainer container = getItem(position);
        UserHolder holder;

        if (convertView == null) {
            // The layout is chosen only when a row is first inflated. A recycled row keeps the
            // layout it was created with, so changing isTm later would leave reused rows in the
            // old layout.
            if (activity.isTm()) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.cell_chat_user_tm, parent, false);
            } else {
                convertView = LayoutInflater.from(activity).inflate(R.layout.cell_chat_user, parent, false);
            }
            holder = new UserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder) convertView.getTag();
        }

        if (container == null) {
            return convertView;
        }

        setChannelInfo(container, holder.label, holder.avatarView);

        // Only a layout that contains a divider gets it toggled. GONE removes the divider from the
        // layout for containers not flagged as dividers.
        if (holder.divider != null) {
            if (container.isDivider()) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }

        // Each mode sets the background in both the selected and unselected branches, so a
        // recycled row does not keep another row's selection shading. In TM mode the check mark
        // also follows the selection. In the other mode the label switches between the selector
        // colour on white and white text on gray.
        if (container.equals(activity.getSelectedAbstractBean())) {
            if (activity.isTm()) {
                convertView.setBackgroundResource(R.color.tm_item_details_list_select);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.label.setTextColor(ContextCompat.getColor(activity, R.color.textview_user_selector_color));
                convertView.setBackgroundResource(R.color.white);
            }
        } else {
            if (activity.isTm()) {
                holder.checkView.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.color.tm_chat_users_background);
            } else {
                holder.label.setTextColor(activity.getResources().getColor(R.color.white));
                convertView.setBackgroundResource(R.color.gray_gray);
            }
        }

        // A count of 0 or less hides the badge, and a count of 3 shows the text "3".
        if (container.getCount() > 0) {
            holder.countLabel.setVisibility(View.VISIBLE);
            holder.countLabel.setText(String.valueOf(container.getCount()));
        } else {
            holder.countLabel.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Chooses the avatar and name first by the type of the container's bean (user, printer, then
     * role), and only when none of these matches, by the channel key. A container that matches
     * nothing leaves both views as they were. On a recycled row, that means the previous channel's
     * name and picture stay.
     */
    public void setChannelInfo(ChatChannelContainer container, TextView name, CircularImageView avatarView) {
        if (container.getAbstractBean() instanceof User) {
            User user = (User) container.getAbstractBean();
            // A user's avatar is loaded from the medium image path through the display utility,
            // and the name falls back to the email when there is no full name.
            PBLDisplayUtils.displayImage(user.getImageMediumPath(), avatarView, ImageType.USER, activity.getApp());
            name.setText(user.getFullNameOrEmail());
        } else if (container.getAbstractBean() instanceof Printer) {
            Printer printer = (Printer) container.getAbstractBean();
            avatarView.setImageResource(R.drawable.chat_printers);
            name.setText(printer.getPrinterName());
        } else if (container.getAbstractBean() instanceof UserRoles) {
            UserRoles roles = (UserRoles) container.getAbstractBean();
            avatarView.setImageResource(R.drawable.user_roles);
            name.setText(PBLStringUtils.getUserRolesName(roles.getRoleName(), activity));
        } else if ("messages".equals(container.getChannel())) {
            avatarView.setImageResource(R.drawable.chat_messages);
            name.setText(activity.getString(R.string.chat_channel_messages));
        } else if ("notifications".equals(container.getChannel())) {
            avatarView.setImageResource(R.drawable.chat_notifications);
            name.setText(activity.getString(R.string.chat_channel_notifications));
        } else if ("online_notifications".equals(container.getChannel())) {
            avatarView.setImageResource(R.drawable.chat_notifications);
            name.setText(activity.getString(R.string.chat_channel_online_notifications));
        } else if ("reservations".equals(container.getChannel())) {
            avatarView.setImageResource(R.drawable.chat_notifications);
            name.setText(activity.getString(R.string.booking_reservations));
        } else if ("authorizations".equals(container.getChannel())) {
            avatarView.setImageResource(R.drawable.chat_notifications);
            name.setText(activity.getString(R.string.chat_channel_authorizations));
        }
    }

    /**
     * Updates message counter in listview for given channel.
     *
     * @return true if count changed, false otherwise
     */
    public boolean updateChannelCountAndCheckIfNew(String channel, int count) {
        // Scans the list in order and stops at the first container whose channel equals the
        // argument. If none matches, nothing changes and false is returned. For example, a stored
        // 2 with a new count of 5 returns true and stores 5, while a stored 5 with a new 5 returns
        // false.
        boolean isNew = false;
        for (int i = 0; i < getCount(); ++i) {
            ChatChannelContainer fake = getItem(i);

            if (!fake.getChannel().equals(channel)) {
                continue;
            }

            if (fake.getCount() != count) {
                isNew = true;
            }

            // The count is written even when it is unchanged, which makes no difference because
            // the values are equal.
            fake.setCount(count);
            // Only the first container with this channel is updated; any later duplicates keep
            // their old count.
            break;
        }

        return isNew;
    }

    /**
     * As a static class the holder carries no adapter reference. The check mark and divider are
     * nullable because a row layout may not contain them.
     */
    public static class UserHolder {
        @BindView(R.id.name_label)
        public TextView label;

        @BindView(R.id.avatar_image)
        CircularImageView avatarView;

        @BindView(R.id.count_label)
        public TextView countLabel;

        @BindView(R.id.check_view)
        @Nullable
        public ImageView checkView;

        @BindView(R.id.divider)
        @Nullable
        public View divider;

        public UserHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
