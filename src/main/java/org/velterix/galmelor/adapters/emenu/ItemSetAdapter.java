/*
 * Lists the choices within one item-set group as selectable rows and keeps at most one of them
 * selected. On construction or addAll, the adapter reports the group to the listener and restores
 * any earlier choice. It does this by matching meal sizes against the cart item the listener holds
 * for that group. getView draws each row with its name, an optional size suffix and price change,
 * and a selected or unselected style. A tap goes through onItemClick to selectItem, which records
 * the choice, tells the listener and redraws every row.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.ItemSetGroupItem;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

public class ItemSetAdapter extends ArrayAdapter<ItemSetGroupItem> {

    public static final String LOG_TAG = "ItemSetAdapter";
    public final EmenuActivity activity;
    public final LayoutInflater inflater;
    public final OnItemSetAdapterListener listener;
    /**
     * Null means no selection: equals against null is false for every row, so all rows draw
     * unselected.
     */
    public ItemSetGroupItem selectedItem;

    public ItemSetAdapter(EmenuActivity activity, List<ItemSetGroupItem> objects, OnItemSetAdapterListener listener) {
        // Resource 0 is passed because getView inflates its own row layout.
        super(activity, 0, objects);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.listener = listener;

        // An empty list skips setup, which also keeps restoreSelectedItem from reading index 0 of
        // an empty list.
        if (!objects.isEmpty()) {
            listener.setLastSelectedGroup(objects.get(0).getItemSetGroup());
            this.restoreSelectedItem(objects);

            // A group with a single choice is selected at once. This overrides any restored value
            // and also notifies the listener and redraws.
            if (objects.size() == 1) {
                this.selectItem(objects.get(0));
            }
        }
    }

    @Override
    public void addAll(@NonNull Collection<? extends ItemSetGroupItem> collection) {
        super.addAll(collection);

        // Same setup as the constructor but without the single-choice auto-select. The list is
        // copied so that its first element can be read from any Collection.
        if (!collection.isEmpty()) {
            List<ItemSetGroupItem> items = new ArrayList<>(collection);
            this.listener.setLastSelectedGroup(items.get(0).getItemSetGroup());
            this.restoreSelectedItem(items);
        }
    }

    @Override
    public boolean hasStableIds() {
        // ArrayAdapter ids are positions, so rows are not matched by id across data changes.
        return false;
    }

    /**
     * Scans every entry, so each getView call costs time linear in the count. Returns true when
     * another entry has the same item but a different meal size; for example, sizes S and L of one
     * item make both rows show the size suffix.
     */
    public final boolean hasOtherSizes(ItemSetGroupItem item) {
        for (int i = 0; i < this.getCount(); i++) {
            ItemSetGroupItem indexedItem = this.getItem(i);
            if (indexedItem != null) {
                if (indexedItem.getItem().equals(item.getItem()) && !indexedItem.getMealSize().equals(item.getMealSize())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void onItemClick(ItemSetGroupItem item, View v) {
        selectItem(item);
    }

    public final void restoreSelectedItem(List<ItemSetGroupItem> objects) {
        // The cart item is looked up by the group of the first element only. If there is none,
        // selectedItem keeps its current value.
        CartItem cartItem = this.listener.getItemSetMembers().get(objects.get(0).getItemSetGroup());

        if (cartItem != null) {
            for (ItemSetGroupItem item : objects) {
                // The first entry whose meal size equals the cart item's size wins, and later
                // matches are ignored.
                if (item.getMealSize().equals(cartItem.getSize())) {
                    this.selectedItem = item;
                    break;
                }
            }
        }
    }

    public ItemSetGroupItem getSelectedItemSetGroupItem() {
        return this.selectedItem;
    }

    @NonNull
    @Override
    public View getView(int position, View contentView, @NonNull ViewGroup parent) {
        ItemSetGroupItem currentItem = getItem(position);

        ViewHolder holder;
        View rowView;

        // Recycled rows reuse the holder from the tag and get their item replaced. New rows bind
        // the holder once and store it in the tag.
        if (contentView == null) {
            rowView = this.inflater.inflate(R.layout.listview_emenu_item_size, parent, false);
            holder = new ViewHolder(rowView, currentItem);
            rowView.setTag(holder);
        } else {
            rowView = contentView;
            holder = (ViewHolder) rowView.getTag();
            holder.item = currentItem;
        }

        // A null element is returned without any binding, so a recycled row keeps its previous
        // content.
        if (currentItem == null) {
            return rowView;
        }

        if (this.hasOtherSizes(currentItem)) {
            holder.sizeName.setText(String.format("%s (%s)", currentItem.getItem().getName(),
                    currentItem.getMealSize().getSize()));
        } else {
            holder.sizeName.setText(currentItem.getItem().getName());
        }

        holder.sizeName.setTypeface(PBLEmenuDisplayUtils.getFont(this.activity, eMenuViewType.item_name_detail));
        holder.sizeName.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.activity, eMenuViewType.item_name_detail));

        // A zero change hides the price. Only a positive change gets an added "+", so a change of
        // 150 shows "+" followed by getMoneyString's text for 150.
        if (currentItem.getPriceChange() != 0) {
            holder.sizePrice.setText(PBLStringUtils.getSmallCapsStringForPrice(
                    (currentItem.getPriceChange() > 0 ? "+" : "")
                            + PBLStringUtils.getMoneyString(currentItem.getPriceChange(), this.activity.getApp())));
            holder.sizePrice.setTypeface(PBLEmenuDisplayUtils.getFont(this.activity, eMenuViewType.price_detail), Typeface.NORMAL);
            holder.sizePrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(this.activity, eMenuViewType.price_detail));
            holder.sizePrice.setVisibility(View.VISIBLE);
        } else {
            holder.sizePrice.setVisibility(View.GONE);
        }

        // Both branches set the background, icon, circle and tint, so a recycled row never keeps
        // the other state's style.
        if (currentItem.equals(this.selectedItem)) {
            rowView.setBackgroundColor(PBLEmenuDisplayUtils.getActiveMainColor(this.activity));
            holder.checkView.setImageResource(R.drawable.emenu_selected);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(this.activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(this.activity), PorterDuff.Mode.SRC_IN);
        } else {
            rowView.setBackground(ContextCompat.getDrawable(this.activity, R.drawable.selector_emenu_item));
            // This must follow setBackground because it acts on the drawable just set.
            this.activity.createColorsMenuStates(rowView.getBackground());
            holder.checkView.setImageResource(R.drawable.emenu_plus);
            holder.checkView.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(this.activity));
            holder.checkView.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(this.activity), PorterDuff.Mode.SRC_IN);
        }

        // The listener is replaced on every bind, so a recycled row reports the item at its
        // current position.
        rowView.setOnClickListener(v -> onItemClick(currentItem, v));

        return rowView;
    }

    /**
     * notifyDataSetChanged redraws all rows, which moves the highlight from the previous selection
     * to this item.
     */
    public void selectItem(ItemSetGroupItem item) {
        this.selectedItem = item;
        this.listener.setLastSelectedGroup(item.getItemSetGroup());
        notifyDataSetChanged();
    }

    /**
     * The listener supplies the group-to-cart-item map used for restoring a choice. It is told the
     * group on construction, on a non-empty addAll and on every selection.
     */
    public interface OnItemSetAdapterListener {
        HashMap<ItemSetGroup, CartItem> getItemSetMembers();

        void setLastSelectedGroup(ItemSetGroup lastSelectedGroup);
    }

    public static class ViewHolder {
        @BindView(R.id.size_name)
        TextView sizeName;
        @BindView(R.id.size_price)
        TextView sizePrice;
        @BindView(R.id.check_view)
        ImageView checkView;
        /**
         * Updated on each bind, so it follows the row's current item.
         */
        public ItemSetGroupItem item;

        public ViewHolder(View v, ItemSetGroupItem item) {
            ButterKnife.bind(this, v);
            this.item = item;
        }
    }
}
