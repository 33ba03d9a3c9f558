/*
 * Shows users in a list, each cell with an avatar, a name and an icon for the user's unlock type.
 * getView reuses cells through a ViewHolder kept in the view tag and picks one of two layouts by
 * the activity's isTm flag, which is fixed at construction. Outside TM mode it also highlights the
 * row whose position the hosting context reports through OnPatternUsersAdapterListener.
 */
package org.velterix.galmelor.adapters.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.UnlockType;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class PatternUsersAdapter extends ArrayAdapter<User> implements Constants {

    public final boolean isTm;
    public final GalmelorApplication app;

    public PatternUsersAdapter(BistroActivity activity, List<User> users) {
        // getView inflates its own layout, so the layout id passed to the superclass is not used
        // for inflation here.
        super(activity, R.layout.cell_pattern_user, users);

        this.isTm = activity.isTm();
        app = activity.getApp();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        User user = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // isTm never changes after construction, so a recycled convertView always comes from
            // the same layout a new cell would get.
            if (isTm) {
                convertView = layoutInflater.inflate(R.layout.cell_tm_pattern_user, null, true);
            } else {
                convertView = layoutInflater.inflate(R.layout.cell_pattern_user, null, true);
            }

            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A null item leaves the cell showing whatever the recycled view held before.
        if (user == null) {
            return convertView;
        }

        viewHolder.nameLabel.setText(user.getNameOrEmail());

        PBLDisplayUtils.displayImage(user.getImageMediumPath(), viewHolder.avatarImage, ImageType.USER, app);

        // Users without an unlock pattern get no icon. Otherwise the dark pattern or PIN icon is
        // chosen by unlock type, and any type other than pattern counts as PIN.
        if (user.getUnlockPattern() != null) {
            if (UnlockType.pattern == user.getUnlockType()) {
                viewHolder.patternImage.setImageResource(R.drawable.alp_42447968_ic_action_lockpattern_dark);
            } else {
                viewHolder.patternImage.setImageResource(R.drawable.alp_42447968_ic_action_lockpattern_pin_dark);
            }

            viewHolder.patternImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.patternImage.setVisibility(View.GONE);
        }

        // Short-circuiting means getListener is only called outside TM mode; the context must then
        // implement OnPatternUsersAdapterListener or the cast throws. The selected row switches to
        // the light icon variant and white text.
        if (!isTm && position == getListener().getSelectedUserPosition()) {
            viewHolder.bodyLayout.setSelected(true);
            if (UnlockType.pattern == user.getUnlockType()) {
                viewHolder.patternImage.setImageResource(R.drawable.alp_42447968_ic_action_lockpattern_light);
            } else {
                viewHolder.patternImage.setImageResource(R.drawable.alp_42447968_ic_action_lockpattern_pin_light);
            }
            viewHolder.nameLabel.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            // Selection and text colour are reset here because a recycled cell may still carry
            // another row's highlight.
            viewHolder.bodyLayout.setSelected(false);
            viewHolder.nameLabel.setTextColor(getContext().getResources().getColor(R.color.category_text_off));
        }

        return convertView;
    }

    /**
     * Casts the adapter's context, which is the activity passed to the constructor, to the
     * listener interface.
     */
    public final OnPatternUsersAdapterListener getListener() {
        return (OnPatternUsersAdapterListener) getContext();
    }

    public class ViewHolder {
        @BindView(R.id.avatar_image) public ImageView avatarImage;
        @BindView(R.id.name_label) public TextView nameLabel;
        @BindView(R.id.pattern_image) public ImageView patternImage;
        @BindView(R.id.body) public LinearLayout bodyLayout;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    public interface OnPatternUsersAdapterListener {
        public int getSelectedUserPosition();
    }
}
