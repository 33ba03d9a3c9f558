/*
 * Lists item and size pairs, using the TM or standard row layout according to a flag fixed at
 * construction. New rows are inflated, scaled by the menu size and keep their name view in the
 * tag, so reused rows skip the lookup. The row text depends on the entry. Pizzas show only the
 * name, items with more than one size show the name, size and price, and all others show the name
 * and price. The row is then masked with the item's or item set's color and stock-checked against
 * the chosen size.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.views.AutoResizeTextView;

public class ItemsWithSizesAdapter extends ArrayAdapter<ItemWithSizeObject> {
    public LayoutInflater layoutInflater;
    /**
     * Zero means the base has not been captured yet. The first inflated row sets it, and every
     * later row is scaled from that same base.
     */
    public float minTextSize = 0;
    public double menuScale = PBLPreferencesUtils.getMenuSize(1.0);
    public final boolean useTmLayout;

    public ItemsWithSizesAdapter(Context context, int textViewResourceId, List<ItemWithSizeObject> objects, boolean useTmLayout) {
        super(context, textViewResourceId, objects);
        this.useTmLayout = useTmLayout;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView itemNameView;
        // The layout choice depends only on the final flag, so a reused convertView always has the
        // layout this call would inflate.
        final int layout = useTmLayout ? R.layout.listview_item_menu_item_with_size_tm : R.layout.listview_item_menu_item_with_size;

        if (convertView == null) {
            convertView = layoutInflater.inflate(layout, parent, false);
            itemNameView = convertView.findViewById(R.id.item_name_with_prise);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            if(menuScale!=1){
                // Only a fixed height is scaled, for example 80 px at a scale of 1.25 becomes 100
                // px. Negative layout constants are left as they are.
                if(layoutParams.height >=0 ){
                    layoutParams.height = (int)(layoutParams.height * menuScale) ;
                }
                convertView.setLayoutParams(layoutParams);
                // The name view is cast to AutoResizeTextView, so both row layouts must use that
                // class for item_name_with_prise.
                if(minTextSize == 0 ) minTextSize = ((AutoResizeTextView)itemNameView).getmMinTextSize();
                ((AutoResizeTextView)itemNameView).setMinTextSize((float)(minTextSize * menuScale));
            }

            // The tag holds the name view itself, which is what the else branch reads back when a
            // row is reused.
            convertView.setTag(itemNameView);
        } else {
            itemNameView = (TextView) convertView.getTag();
        }

        ItemWithSizeObject itemWithSizeObject = getItem(position);
        if (itemWithSizeObject != null) {
            if (itemWithSizeObject.isPizza()) {
                itemNameView.setText(itemWithSizeObject.getName());
            } else {
                // An item with more than one size shows which size this row is, for example "Soup
                // (Large) - 4.5", while a single-size item gives "Soup - 4.5".
                if (itemWithSizeObject.getSizes().size() > 1) {
                    itemNameView.setText(String.format(
                            "%s (%s) - %s",
                            itemWithSizeObject.getName(),
                            itemWithSizeObject.getMealSize().getSize(),
                            itemWithSizeObject.getMealSize().getPrice()
                    ));
                } else {
                    itemNameView.setText(String.format(
                            "%s - %s",
                            itemWithSizeObject.getName(),
                            itemWithSizeObject.getMealSize().getPrice()
                    ));
                }
            }

            final AbstractBean item = itemWithSizeObject.getItem();
            // Stays 0 when the bean is neither an Item nor an ItemSet, so the mask is applied with
            // color 0.
            int color = 0;
            if (item instanceof Item) {
                color = ((Item) item).getColor();
            } else if (item instanceof ItemSet) {
                color = ((ItemSet) item).getColor();
            }
            PBDisplayUtils.addMaskToMenuItemView(convertView, color);
            PBDisplayUtils.checkStock(convertView, itemWithSizeObject.getItem(), itemWithSizeObject.getMealSize());
        }

        return convertView;
    }

}
