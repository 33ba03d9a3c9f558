/*
 * Spinner adapter over an array of users that labels each entry for the order-history filter. The
 * closed view and the drop-down rows build the same label. Each picks a TM-style or a standard
 * layout from the activity's mode, which is captured once at construction. Position 0 shows only
 * its name. Other positions show name and surname, or the email when both are empty.
 */
package org.velterix.galmelor.adapters.orderhistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class OrdersPerUserAdapter extends ArrayAdapter<User> implements SpinnerAdapter {
    public LayoutInflater inflater;
    /**
     * Read once in the constructor, so a later mode change on the activity does not change the
     * layouts this adapter inflates.
     */
    public boolean tmMode;

    public OrdersPerUserAdapter(BistroActivity context, int textViewResourceId, User[] items) {
        super(context, textViewResourceId, items);
        this.inflater = LayoutInflater.from(context);
        this.tmMode = context.isTm();
    }

    @Override
    public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
        // The layout is chosen only when a row is first inflated; recycled rows keep whichever
        // layout they already have.
        if (convertView == null) {
            if (tmMode) {
                convertView = inflater.inflate(R.layout.spinner_tm_settings_dropdown_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.spinner_settings_dropdown_item, parent, false);
            }
        }

        User item = getItem(position);

        // Both layouts must contain a TextView with the platform text1 id.
        TextView textView = convertView.findViewById(android.R.id.text1);

        // Entry 0 never falls back to surname or email and is shown by getName alone, even when
        // that is empty.
        if (position == 0) {
            textView.setText(item.getName());
        } else {
            // Empty or null parts become "", so name "Ann" with no surname shows "Ann " with a
            // trailing space. Only when both parts are empty does the email appear.
            if ((item.getName() != null && !item.getName().equals("")) || (item.getSurname() != null && !item.getSurname().equals(""))) {
                textView.setText(String.format("%s %s",
                        (item.getName() != null && !item.getName().equals("")) ? item.getName() : "",
                        (item.getSurname() != null && !item.getSurname().equals("")) ? item.getSurname() : ""));
            } else {
                textView.setText(item.getEmail());
            }
        }
        return convertView;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        // Same labelling as getDropDownView, but with the closed-spinner layouts instead of the
        // drop-down ones.
        if (convertView == null) {
            if (tmMode) {
                convertView = inflater.inflate(R.layout.spinner_tm_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.spinner_history_item, parent, false);
            }
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        User item = getItem(position);

        if (position == 0) {
            textView.setText(item.getName());
        } else {
            if ((item.getName() != null && !item.getName().equals("")) || (item.getSurname() != null && !item.getSurname().equals(""))) {
                textView.setText(String.format("%s %s",
                        (item.getName() != null && !item.getName().equals("")) ? item.getName() : "",
                        (item.getSurname() != null && !item.getSurname().equals("")) ? item.getSurname() : ""));
            } else {
                textView.setText(item.getEmail());
            }
        }
        return convertView;
    }
}
