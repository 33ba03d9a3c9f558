/*
 * Supplies the rows of an e-menu grid of Menu entries through the ArrayAdapter recycling pattern.
 * getView inflates a row only when no recycled view is offered. It stores a MenuHolder as the
 * view's tag and reuses it on later calls. It then applies the menu name and the activity's font,
 * colour, state drawable and shadow settings.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.views.ShadowLayout;

public class MenuAdapter extends ArrayAdapter<Menu> {
    public EmenuActivity activity;

    public MenuAdapter(EmenuActivity context, int resource, List<Menu> menuList) {
        // The resource id is handed to ArrayAdapter, but getView always inflates
        // grid_emenu_menu_item itself.
        super(context, resource, menuList);
        this.activity = context;
    }

    public class MenuHolder {
        @BindView(R.id.menu_name)
        TextView menuName;
        @BindView(R.id.menu_layout)
        RelativeLayout menuLayout;
        @BindView(R.id.shadow_layout)
        ShadowLayout shadowLayout;

        public MenuHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final Menu menu = getItem(position);

        MenuHolder holder;
        // A null convertView means there is nothing to recycle. Otherwise the tag set here earlier
        // yields the holder without repeating the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_emenu_menu_item, parent, false);
            holder = new MenuHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        // With a null menu the row is returned without rebinding, so its views keep whatever they
        // held before.
        if (menu != null) {
            holder.menuName.setText(menu.getName());
            holder.menuName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name));
            holder.menuName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.item_name));

            activity.createMenuStates(holder.menuLayout.getBackground());
            if (!PBLEmenuDisplayUtils.isShadow()) {
                holder.shadowLayout.setShadowColor(ContextCompat.getColor(activity, R.color.translucent));
            }
        }
        return convertView;
    }
}
