/*
 * Supplies one grid cell per Item, inflating one of two cell layouts depending on the activity's
 * isTm flag, tinting it with the item's color through PBDisplayUtils, and showing the item's name.
 * Each cell keeps a ViewHolder in its tag that holds the Item currently bound to it. A click reads
 * that Item back from the tag and hands it to the activity, which serves as the
 * OnPizzaSelectionFragmentListener. The adapter keeps the list reference it was given and reads
 * sizes and entries from it on demand.
 */
package org.velterix.galmelor.adapters.pizza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Item;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class PizzaSelectionGridAdapter extends BaseAdapter {
    /**
     * Raw List: getView casts each entry to Item, so an entry of any other type throws
     * ClassCastException when its cell is drawn.
     */
    public List items;
    public PizzaActivity activity;

    public PizzaSelectionGridAdapter(PizzaActivity activity, List<Item> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parentViewGroup) {
        ViewHolder viewHolder = null;

        // Only a fresh cell is inflated and gets a holder; a recycled cell reuses the holder
        // stored in its tag.
        if (convertView == null) {
            LayoutInflater inflater = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            viewHolder = new ViewHolder();
            viewHolder.item = (Item) items.get(pos);

            if (this.activity.isTm()) {
                convertView = inflater.inflate(R.layout.cell_pizza_tm_ingredient, parentViewGroup, false);
                // In the tm layout the color mask goes on the inner R.id.view child, otherwise on
                // the whole cell; the recycled branch below must choose the same target.
                PBDisplayUtils.addMaskToMenuItemView(convertView.findViewById(R.id.view), viewHolder.item.getColor());
            } else {
                convertView = inflater.inflate(R.layout.cell_pizza_ingredient, parentViewGroup, false);
                PBDisplayUtils.addMaskToMenuItemView(convertView, viewHolder.item.getColor());
            }
            viewHolder.nameLabel = (TextView) convertView.findViewById(R.id.name_label);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell may have shown another item, so the holder's item and the mask are
            // refreshed for this position before the name is set.
            viewHolder.item = (Item) items.get(pos);
            PBDisplayUtils.addMaskToMenuItemView(this.activity.isTm() ? convertView.findViewById(R.id.view) : convertView, viewHolder.item.getColor());
        }

        viewHolder.nameLabel.setText(viewHolder.item.getName());
        // The listener is reattached on every bind and reads the item from the clicked view's tag
        // instead of capturing pos, so it reports whatever item the cell shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item selectedItem = ((ViewHolder) view.getTag()).item;
                getListener().onPizzaSelected(selectedItem);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        public Item item;
        public TextView nameLabel;
    }

    /**
     * Returns the activity itself, so PizzaActivity must implement the listener interface declared
     * in PizzaSelectionListAdapter.
     */
    public final PizzaSelectionListAdapter.OnPizzaSelectionFragmentListener getListener() {
        return this.activity;
    }
}
