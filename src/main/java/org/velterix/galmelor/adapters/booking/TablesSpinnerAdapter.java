/*
 * Supplies tables to a spinner and picks one label per table in a fixed order. A placeholder table
 * shows the "no table" string. Otherwise the table's name is shown if it is non-empty, and if not,
 * a string formatted from the table number. The open-list rows and the closed view follow the same
 * order but inflate different layouts. Only the rows keep their label in a holder stored as the
 * view tag.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Table;

import java.util.List;

import org.velterix.galmelor.R;

public class TablesSpinnerAdapter extends ArrayAdapter<Table> implements Constants {

    public TablesSpinnerAdapter(Context context, List<Table> tables) {
        super(context, R.layout.spinner_item_booking, tables);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        Table table = getItem(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item_booking, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (table == null) {
            return convertView;
        }
        // The placeholder test runs first, so it wins even when the placeholder table has a name.
        if (table.isNoTable()) {
            holder.label.setText(getContext().getString(R.string.dialog_fragment_no_table));
            return convertView;
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a table without a name falls
        // through to the number label.
        if (!TextUtils.isEmpty(table.getName())) {
            holder.label.setText(table.getName());
            return convertView;
        }
        // The table number is passed as the single format argument of the booking table string
        // resource.
        holder.label.setText(getContext().getString(R.string.booking_table, table.getNumber()));
        return convertView;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_simple_view, null, true);
        }
        TextView textView = convertView.findViewById(R.id.name_label);
        Table table = getItem(position);
        // A null item skips every branch and returns the view with its previous text.
        if (table != null) {
            if (table.isNoTable()) {
                textView.setText(getContext().getString(R.string.dialog_fragment_no_table));
                return convertView;
            }
            if (!TextUtils.isEmpty(table.getName())) {
                textView.setText(table.getName());
                return convertView;
            }
            textView.setText(getContext().getString(R.string.booking_table, table.getNumber()));
        }
        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.name_label)
        TextView label;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
