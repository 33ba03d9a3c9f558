/*
 * Shows a cursor of ingredients as list rows and marks the ones already active on a given order
 * item. The constructor collects the item's active ingredient ids as strings once. bindView reads
 * each row's id and checks it against that set to tick the checkbox and choose selected or
 * unselected colours.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;

import java.util.HashSet;
import java.util.Set;

import org.velterix.galmelor.R;

public class OrderItemIngredientsAdapter extends CursorAdapter
{
    public LayoutInflater inflater;
    /**
     * Raw set of ingredient id strings; a row shows as added exactly when isAlreadyAdded finds its
     * id here.
     */
    public Set addedIngredientIds;

    public OrderItemIngredientsAdapter(Context context, Cursor cursor, OrderItem orderItem) {
        super(context, cursor, 0);
        this.inflater = LayoutInflater.from(context);

        this.addedIngredientIds = new HashSet<>();
        for (OrderItemIngredient oii : orderItem.getOrderItemIngredients()) {
            // Inactive entries stay out of the set, so their rows render unchecked. Ids are stored
            // via toString to match the string read from the cursor, e.g. an id 42 is stored as
            // "42".
            if (oii.isActive())
                addedIngredientIds.add(oii.getIngredient().getId().toString());
        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return inflater.inflate(R.layout.listview_item_order_item_customization, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        // getColumnIndex gives -1 for a missing column, so the cursor must carry columns named id,
        // name and price.
        final String ingredientId = cursor.getString(cursor.getColumnIndex("id"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        // Shown with two decimals in the default locale, e.g. 3.5 appears as 3.50.
        double price = cursor.getDouble(cursor.getColumnIndex("price"));

        ((TextView) view.findViewById(R.id.name)).setText(name);
        ((TextView) view.findViewById(R.id.value)).setText(String.format("%.2f", price));

        ((CheckBox) view.findViewById(R.id.added_checkbox)).setChecked(isAlreadyAdded(ingredientId));
        // Both branches set the background and both text colours, so a recycled row never keeps
        // the look of the row it showed before.
        if(isAlreadyAdded(ingredientId)) {
            view.findViewById(R.id.item_parent).setBackgroundResource(R.drawable.item_background_selected);
            ((TextView) view.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.list_item_font_color_selected));
            ((TextView) view.findViewById(R.id.value)).setTextColor(context.getResources().getColor(R.color.list_item_font_color_selected));
        } else {
            view.findViewById(R.id.item_parent).setBackgroundResource(R.drawable.item_background_unselected);
            ((TextView) view.findViewById(R.id.name)).setTextColor(context.getResources().getColor(R.color.list_item_font_color_name));
            ((TextView) view.findViewById(R.id.value)).setTextColor(context.getResources().getColor(R.color.plusminus_text_on));
        }
    }

    public boolean isAlreadyAdded(String id) {
        return this.addedIngredientIds.contains(id);
    }

    /**
     * Returns the field itself, so changes made through it affect the next bind.
     */
    public Set<String> getAddedIngredientIds() {
        return addedIngredientIds;
    }
}
