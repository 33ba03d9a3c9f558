package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

/**
 * Adapter of guest rows of a table.
 * The row at position 9 is kept invisible, all other rows are shown.
 */

public class TableGuestAdapter extends ArrayAdapter<String> {
    /**
     * The resource is the row layout and viewId is the TextView inside it that receives each
     * string.
     */
    public TableGuestAdapter(Context context, int resource, int viewId, String[] items) {
        super(context, resource, viewId, items);
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        // Both branches set visibility because rows are recycled. Without the else, a view hidden
        // at position 9 could reappear invisible at another position.
        if (position == 9) {
            row.setVisibility(View.INVISIBLE);
        } else {
            row.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
