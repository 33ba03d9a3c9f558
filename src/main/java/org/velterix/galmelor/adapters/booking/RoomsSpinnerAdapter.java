/*
 * Supplies rooms to a spinner, using one layout for the closed spinner and another for each row of
 * the open list. Both paths show the "no room" string for a placeholder room and the room's name
 * otherwise. When the item at the position is null, they return the view with whatever text it
 * already had. Open-list rows keep their label in a holder stored as the view's tag, while the
 * closed view looks its label up by id on every call.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Room;

import java.util.List;

import org.velterix.galmelor.R;

public class RoomsSpinnerAdapter extends ArrayAdapter<Room> implements Constants {

    /**
     * The layout passed here is not used for display, because both view methods are overridden and
     * inflate their own layouts.
     */
    public RoomsSpinnerAdapter(Context context, List<Room> rooms) {
        super(context, R.layout.spinner_item_booking, rooms);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        Room room = getItem(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item_booking, null, true);
            holder = new ViewHolder(convertView);
            // The else branch casts this tag back, so a reused row is expected to have been
            // inflated and tagged here.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (room == null) {
            return convertView;
        }
        // The placeholder check comes before the name, so a placeholder room shows the localized
        // "no room" text and not its own name.
        if (room.isNoRoom()) {
            holder.label.setText(getContext().getString(R.string.dialog_fragment_no_room));
            return convertView;
        }
        holder.label.setText(room.getName());
        return convertView;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_simple_view, null, true);
        }
        // There is no holder on this path, so the label is found by id each time.
        TextView textView = (TextView) convertView.findViewById(R.id.name_label);
        Room room = getItem(position);
        if (room != null) {
            if (room.isNoRoom()) {
                textView.setText(getContext().getString(R.string.dialog_fragment_no_room));
                return convertView;
            }
            textView.setText(room.getName());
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
