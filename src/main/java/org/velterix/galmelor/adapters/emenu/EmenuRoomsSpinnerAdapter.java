/*
 * Supplies the views of a room-picker spinner from a list of Room entries, with one look for the
 * eMenu screen and another for the other screens. The constructor decides once which look applies
 * by checking the activity's type. getView draws the closed spinner's header, and getDropDownView
 * draws each row of the open list through a ViewHolder kept in the row's tag. Both show a fixed
 * string for the no-room entry and the room's name for any other entry.
 */
package org.velterix.galmelor.adapters.emenu;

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
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;

/********************************************
 * Adapter for rooms spinner
 *
 */
public class EmenuRoomsSpinnerAdapter extends ArrayAdapter<Room> implements Constants {

    public BistroActivity activity;
    public boolean isEmenu;

    public EmenuRoomsSpinnerAdapter(BistroActivity context, List<Room> list) {
        super(context, R.layout.spinner_item, list);
        activity = context;
        // This is fixed at construction and is true only when the activity is an EmenuActivity. It
        // picks the layouts in both view methods and decides whether the header gets the main
        // color.
        isEmenu = (activity instanceof EmenuActivity);
    }

    @Override
    public View getDropDownView(int position, View cachedView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        Room currentRoom = getItem(position);
        if (cachedView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null root makes the attach flag have no effect, so the layout's root comes back
            // unattached. The new holder goes into the tag so that a recycled row skips the view
            // lookup.
            cachedView = inflater.inflate(isEmenu ? R.layout.spinner_emenu_dropdown_item : R.layout.spinner_settings_dropdown_item, null, true);
            viewHolder = new ViewHolder(cachedView);
            cachedView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) cachedView.getTag();
        }
        // A null list element leaves the row as it was inflated or last recycled, with no text
        // change.
        if (currentRoom == null) return cachedView;
        if (currentRoom.isNoRoom()) {
            viewHolder.label.setText(getContext().getString(R.string.dialog_fragment_no_room));
        } else {
            viewHolder.label.setText(currentRoom.getName());
        }
        return cachedView;
    }

    @NonNull
    @Override
    public View getView(int position, View cachedView, @NonNull ViewGroup parent) {
        // Header text and color are set only on a freshly inflated view; a passed-in view is
        // returned unchanged.
        if (cachedView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cachedView = inflater.inflate(isEmenu ? R.layout.spinner_emenu : R.layout.spinner_item, null, true);
            TextView spinnerHeader = cachedView.findViewById(android.R.id.text1);
            Room currentRoom = getItem(position);
            if (currentRoom != null) {
                if (currentRoom.isNoRoom()) {
                    spinnerHeader.setText(getContext().getString(R.string.dialog_fragment_no_room));
                } else {
                    spinnerHeader.setText(currentRoom.getName());
                }
                if (isEmenu) {
                    spinnerHeader.setTextColor(PBLEmenuDisplayUtils.getMainColor(activity));
                }
            }
        }
        return cachedView;
    }

    /**
     * Inner holder whose label is filled by ButterKnife.bind through the matching _ViewBinding
     * class.
     */
    public class ViewHolder {
        @BindView(android.R.id.text1) TextView label;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
