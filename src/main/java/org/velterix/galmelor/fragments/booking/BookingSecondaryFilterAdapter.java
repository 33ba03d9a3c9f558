/*
 * Extends the secondary filter adapter so that, when highlightPassed is set, the row at position 3
 * gets the solid booking_passed colour as its cell background. Every other row gets the
 * filter_secondary_list_selector drawable.
 */
package org.velterix.galmelor.fragments.booking;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.adapters.SecondaryFiltersAdapter;

public class BookingSecondaryFilterAdapter extends SecondaryFiltersAdapter {

    public boolean highlightPassed;

    public BookingSecondaryFilterAdapter(BistroActivity context, List<String> filters, boolean highlightPassed) {
        super(context, filters);
        this.highlightPassed = highlightPassed;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass builds or recycles the row. A recycled row may have been highlighted
        // before, so the else branch must restore the selector drawable each time. Without it, the
        // colour would move with the recycled view.
        convertView = super.getView(position, convertView, parent);

        if (highlightPassed && position == 3) {
            convertView.findViewById(R.id.cell_body).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.booking_passed));
        } else {
            convertView.findViewById(R.id.cell_body).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.filter_secondary_list_selector));
        }

        return convertView;
    }
}
