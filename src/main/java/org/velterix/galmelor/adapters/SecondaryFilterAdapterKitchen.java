package org.velterix.galmelor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.Constants;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * <p>
 * Secondary Kitchen filter adapter
 * </p>
 *
 */
public class SecondaryFilterAdapterKitchen extends ArrayAdapter<KitchenSecondaryFilterObject> implements Constants {

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context       Application context
     * @param kitchenSecondaryFilterObjects object list for adapter
     */
    public SecondaryFilterAdapterKitchen(final Context context, final List<KitchenSecondaryFilterObject> kitchenSecondaryFilterObjects) {
        super(context, R.layout.cell_filter_kitchen, kitchenSecondaryFilterObjects);
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        KitchenSecondaryFilterObject filterObject = getItem(position);
        // A null item, or any type but summary, uses the kitchen cell layout.
        int layoutId = null != filterObject && filterObject.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary ? R.layout.cell_filter_summary : R.layout.cell_filter_kitchen;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated for every row without recycling, because the layout varies per
        // item type.
        View v = inflater.inflate(layoutId, null, true);

        TextView mainTitle = (TextView) v.findViewById(R.id.title_label);

        // A null item returns the blank inflated cell, since the title lookup above does not
        // depend on the item.
        if (null == filterObject) {
            return (v);
        }

        switch (filterObject.objectType) {
            case arrow:
                setArrow(mainTitle, filterObject.value);
                break;
            case ordersCounter:
                // Clears any compound drawables so that a counter row shows only its text.
                mainTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mainTitle.setText(filterObject.text);
                break;
            case summary:
                setSummary(v, mainTitle, filterObject);
                break;
            default:
                break;
        }

        return (v);
    }

    /**
     * <p>
     * Set arrow accessories for cell
     * </p>
     *
     * @param textView textView
     * @param drawable resource of drawable
     */
    private void setArrow(final TextView textView, final int drawable) {
        // The value is used as a drawable resource id at the end position. A value of 0 shows no
        // drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        final String empty = "";
        textView.setText(empty);
    }

    /**
     * <p>
     * Set summary text and display
     * </p>
     *
     * @param view   itemView
     * @param button title text view
     * @param object object displayed in dropdown menu
     */
    private void setSummary(final View view, final TextView button, final KitchenSecondaryFilterObject object) {
        // For summary rows the value is a drawable resource id placed above the text.
        button.setCompoundDrawablesWithIntrinsicBounds(0, object.value, 0, 0);
        button.setText(object.text);
        if (object.active) {
            button.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
        } else {
            button.setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.darker_gray));
        }
        // An active summary gets white text and is set non-clickable; an inactive one gets
        // grey text and stays clickable.
        view.setClickable(!object.active);
    }

}
