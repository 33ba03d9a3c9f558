/*
 * Binds menu rows from a database cursor and turns taps into navigation or detail dialogs. In mode
 * 1 each row shows an item with its stock state; in other modes it shows a category. A tap in mode
 * 2 opens the category's items page in the main fragment's pager. A tap in any other mode resolves
 * the row's id to an item or item set and hands it to the activity. A long press resolves the id
 * the same way and opens a description dialog with its meal sizes loaded.
 */
package org.velterix.galmelor.adapters.tm;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.utils.ImageType;
import com.galmelor.poslib.utils.PBLDbGetOrder;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.dialogs.ItemDescriptionDialogFragment;
import org.velterix.galmelor.fragments.dialogs.SetDescriptionDialogFragment;
import org.velterix.galmelor.fragments.tm.TMMenuFragment;
import org.velterix.galmelor.fragments.tm.TMMenuItemsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;

public class TMMenuAdapter extends CursorRecyclerViewAdapter<TMMenuAdapter.MenuHolder> {

    public final TMMainActivity activity;
    public final int menuMode;
    public final TMMenuFragment menuFragment;

    @Override
    public int getItemCount() {
        return (getCursor()!=null)?getCursor().getCount():0;
    }

    public TMMenuAdapter(TMMainActivity activity, Cursor cursor, int menuMode, TMMenuFragment topicsFragment) {
        super(activity, cursor);
        this.activity = activity;
        this.menuMode = menuMode;
        this.menuFragment = topicsFragment;
    }

    /**
     * Without a menu fragment, any dialog opened by a long press gets null as its current or
     * triggered fragment.
     */
    public TMMenuAdapter(TMMainActivity activity, Cursor cursor, int menuMode) {
        this(activity, cursor, menuMode, null);
    }

    @Override
    @SuppressLint("Range")
    public void onBindViewHolder(MenuHolder holder, Cursor cursor) {
        holder.name.setText(cursor.getString(cursor.getColumnIndex("name")));
        // mode 1 shows items, any other mode shows categories
        if (menuMode == 1) {
            PBLDisplayUtils.displayImage(cursor.getString(cursor.getColumnIndex("image_medium_path")), holder.icon, ImageType.ITEM, activity.getApp());
            PBDisplayUtils.checkStock(holder.itemView, cursor, cursor.getColumnIndex("mapped"));
            PBDisplayUtils.addMaskToMenuItemView(holder.layout, cursor.getInt(cursor.getColumnIndex("color")));
        } else {
            PBLDisplayUtils.displayImage(cursor.getString(cursor.getColumnIndex("image_medium_path")), holder.icon, ImageType.CATEGORY, activity.getApp());
            PBDisplayUtils.addMaskToMenuItemView(holder.layout, cursor.getInt(cursor.getColumnIndex("color")));
        }
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_tm_function_item, parent, false);
        return new MenuHolder(view);
    }

    public class MenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.icon)
        ImageView icon;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.item_parent)
        View layout;

        public MenuHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is negative (NO_POSITION) while the row has no valid adapter position,
            // for example during a pending data change, so such taps do nothing.
            int position = getAdapterPosition();
            if (position >= 0) {
                // mode 2: a category was picked, open its items page
                if (menuMode == 2) {
                    // The id is read from the cursor row at the tapped position, so the cursor
                    // must still match what was bound.
                    UUID id = PBLUtils.findId(getCursor(), position);
                    TMMenuItemsFragment fragment = activity.getTmMainFragment().getTmMenuItemsFragment();
                    fragment.setNewCategory(id, menuFragment);
                    // The fragment is attached and added to the pager before notifyDataSetChanged,
                    // so the pager sees the new page before the page at index 3 is selected. The
                    // offscreen limit of 4 keeps up to four pages on each side alive.
                    // restartLoader runs last to load the new category.
                    activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
                    activity.getTmMainFragment().getPagerAdapter().addFragment(fragment);
                    activity.getTmMainFragment().getPagerAdapter().notifyDataSetChanged();
                    activity.getTmMainFragment().getmViewPager().setOffscreenPageLimit(4);
                    activity.getTmMainFragment().getmViewPager().setCurrentItem(3);
                    fragment.restartLoader();
                } else {
                    UUID id = PBLUtils.findId(getCursor(), position);

                    // The id is tried as an item first, then as an item set; if neither table has
                    // it, the bean stays null.
                    AbstractBean bean = ItemTableWelroRia.getFull(id);
                    if (bean == null)
                        bean = ItemSetTableWelroRia.getFull(id);


                    activity.onMenuItemSelected(bean, null, v);
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                UUID id = PBLUtils.findId(getCursor(), position);
                AbstractBean bean = ItemTableWelroRia.getFull(id);
                if (bean == null) {
                    bean = ItemSetTableWelroRia.getFull(id);
                }

                // If the id matches neither table, no dialog opens, but the long press is still
                // consumed below.
                if (bean != null) {
                    String where;
                    // Meal sizes are loaded into the bean before it goes into the dialog's
                    // arguments, so the dialog receives them with it. Items and item sets are
                    // filtered by different columns.
                    if (bean instanceof Item) {
                        where = "active=1 AND hide_on_menu=0 AND item_id = '" + bean.getId() + "'";
                        ((Item) bean).setSizes(PBLDbGetOrder.getMealSizes(where));
                    } else {
                        where = "item_set_id = \"" + bean.getId() + "\"";
                        ((ItemSet) bean).setMealSizes(PBLDbGetOrder.getMealSizes(where));
                    }

                    // An Item opens the item dialog. Anything else is treated as an ItemSet, as
                    // the cast above already assumes.
                    if (bean instanceof Item) {
                        ItemDescriptionDialogFragment itemDescriptionDialogFragment = new ItemDescriptionDialogFragment();
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("bundle_item", bean);
                        itemDescriptionDialogFragment.setTriggeredView(v);
                        itemDescriptionDialogFragment.setCurrentFragment(menuFragment);
                        itemDescriptionDialogFragment.setArguments(arguments);
                        itemDescriptionDialogFragment
                                .show(activity.getSupportFragmentManager(), ItemDescriptionDialogFragment.class.getSimpleName());
                        // Only the item dialog is registered with the activity; the set dialog is
                        // not.
                        activity.setBistroDialogFragment(itemDescriptionDialogFragment);
                    } else {
                        SetDescriptionDialogFragment setDescriptionDialogFragment = new SetDescriptionDialogFragment();
                        setDescriptionDialogFragment.setTriggeredView(v);
                        setDescriptionDialogFragment.setTriggeredFragment(menuFragment);
                        Bundle arguments = new Bundle();
                        arguments.putSerializable("bundle_item_set", bean);
                        setDescriptionDialogFragment.setArguments(arguments);
                        setDescriptionDialogFragment
                                .show(activity.getSupportFragmentManager(), SetDescriptionDialogFragment.class.getSimpleName());
                    }

                }
            }
            // Returning true consumes the long press, so lifting the finger does not also click
            // the row (as the classic menu grid's long click does).
            return true;
        }


    }
}
