/*
 * Builds the rows of a driver spinner from a list of User objects, each row showing a name label
 * and a round avatar. getView draws the closed spinner and getDropDownView draws the open list;
 * both inflate itemLayoutRes and keep a ViewHolder in the row's tag so reused rows skip the view
 * lookups. Two fixed user IDs are drawn as text-only rows, "no driver" and "all drivers", with the
 * avatar hidden. Every other user gets the full name or email, plus an image loaded through
 * PBLDisplayUtils with the application object.
 */
package org.velterix.galmelor.adapters.deliverysettlement;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.views.CircularImageView;

import java.util.List;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class DriversSpinnerAdapter extends ArrayAdapter<User> implements Constants {
    
    /**
     * Read only by getView, so the name can be hidden in the closed spinner while the drop-down
     * list still shows it.
     */
    public final boolean hideName;
    public final int     itemLayoutRes;
    public final GalmelorApplication app;
    /**
     * Affects only the two text-only special rows. Ordinary user rows are always left-aligned and
     * vertically centred.
     */
    public final boolean leftGravity;


    /**
     * The layouts depend on activity.isTm(). The special rows are centred because leftGravity is
     * false here.
     */
    public DriversSpinnerAdapter(BistroActivity activity, List<User> users, boolean hideName) {
        super(activity, activity.isTm()? R.layout.cell_authorization_spinner_dropdown_tm : R.layout.cell_driver_spinner_dropdown, users);
        this.hideName = hideName;
        this.leftGravity = false;
        this.itemLayoutRes = activity.isTm()? R.layout.spinner_driver_item_tm : R.layout.spinner_driver_item;
        this.app = activity.getApp();
    }

    /**
     * The caller picks both layouts. The special rows are left-aligned because leftGravity is true
     * here.
     */
    public DriversSpinnerAdapter(BistroActivity activity, List<User> users, boolean hideName, int resource, int layout) {
        super(activity, resource, users);
        this.hideName = hideName;
        this.leftGravity = true;
        this.itemLayoutRes = layout;
        this.app = activity.getApp();
    }

    /**
     * The ViewHolder is stored as the row view's tag, and recycled rows read it back from there.
     */
    public class ViewHolder {
        @BindView(R.id.name_label)   TextView label;
        @BindView(R.id.avatar_image) CircularImageView avatarView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getDropDownView (int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);
        ViewHolder viewHolders;
        // The row is inflated without a parent. A non-null convertView is assumed to carry a
        // ViewHolder tag set by this adapter, because the cast needs it.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(itemLayoutRes, null, true);
            viewHolders = new ViewHolder(convertView);
            convertView.setTag(viewHolders);
        } else
            viewHolders = (ViewHolder)convertView.getTag();

        // A null item leaves the row as it is, which for a reused row may still show the last user
        // drawn in it.
        if (user == null)
            return convertView;
        else if (user.getId().toString().equals("88888888-8888-8888-8888-888888888888")){
            viewHolders.label.setText(R.string.delivery_settlement_no_driver);
            viewHolders.label.setGravity(leftGravity? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.CENTER);
            viewHolders.avatarView.setVisibility(View.GONE);
            return convertView;
        }
        else if (user.getId().toString().equals("99999999-9999-9999-9999-999999999999")) {
            viewHolders.label.setText(R.string.delivery_settlement_all_drivers);
            viewHolders.label.setGravity(leftGravity? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.CENTER);
            viewHolders.avatarView.setVisibility(View.GONE);
            return convertView;
        }

        // Visibility and gravity are reset on every bind because a reused row may still carry the
        // hidden avatar or centred text of a special row.
        viewHolders.avatarView.setVisibility(View.VISIBLE);
        viewHolders.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        viewHolders.label.setText(user.getFullNameOrEmail());
        PBLDisplayUtils.displayImage(user.getImageMediumPath(), viewHolders.avatarView, ImageType.USER, app);
        return convertView;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);
        ViewHolder viewHolders;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(itemLayoutRes, null, true);
            viewHolders = new ViewHolder(convertView);
            convertView.setTag(viewHolders);
        } else 
            viewHolders = (ViewHolder)convertView.getTag();

        if (user == null)
            return convertView;

        if (user.getId().toString().equals("88888888-8888-8888-8888-888888888888")){
            viewHolders.label.setText(R.string.delivery_settlement_no_driver);
            viewHolders.label.setGravity(leftGravity? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.CENTER);
            viewHolders.avatarView.setVisibility(View.GONE);
            // The label is forced visible because this reused row may have had it hidden by
            // hideName for an ordinary user.
            viewHolders.label.setVisibility(View.VISIBLE);
            return convertView;
        }
        else if (user.getId().toString().equals("99999999-9999-9999-9999-999999999999")) {
            viewHolders.label.setText(R.string.delivery_settlement_all_drivers);
            viewHolders.label.setGravity(leftGravity? Gravity.LEFT|Gravity.CENTER_VERTICAL : Gravity.CENTER);
            viewHolders.avatarView.setVisibility(View.GONE);
            viewHolders.label.setVisibility(View.VISIBLE);
            return convertView;
        }

        viewHolders.avatarView.setVisibility(View.VISIBLE);
        viewHolders.label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        // When hideName is true, only the avatar stays visible and the label keeps whatever text
        // it had before.
        if (!this.hideName) {
            viewHolders.label.setText(user.getFullNameOrEmail());
            viewHolders.label.setVisibility(View.VISIBLE);
        }
        else
            viewHolders.label.setVisibility(View.GONE);
        PBLDisplayUtils.displayImage(user.getImageMediumPath(), viewHolders.avatarView, ImageType.USER, app);
        return convertView;
    }
}
