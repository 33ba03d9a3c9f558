/*
 * Supplies Room objects to a spinner and shows each room's name both in the closed view and in the
 * dropdown. A given convertView is reused, and only its text is rewritten. The name goes into the
 * child view with textViewId when that id is nonzero; otherwise the inflated row itself must be a
 * TextView. The dropdown layout is whatever was last passed to setDropDownViewResource, or a
 * default layout while none has been set.
 */
package org.velterix.galmelor.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Room;

import java.util.List;

import org.velterix.galmelor.R;

public class DefaultRoomAdapter extends ArrayAdapter<Room> implements SpinnerAdapter {

    /**
     * The layout for the closed spinner view, inflated in getView.
     */
    public int itemResource;
    /**
     * 0 until setDropDownViewResource is called, and 0 makes getDropDownView use the default
     * dropdown layout.
     */
    public int dropDownResource;
    /**
     * With the three-argument constructor this stays 0, and both views then cast the whole
     * inflated row to TextView.
     */
    public int textViewId;


    public LayoutInflater inflater;

    public DefaultRoomAdapter(Context context,
                              int itemResource,
                              List<Room> objects) {
        super(context, itemResource, objects);
        inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
    }

    public DefaultRoomAdapter(Context context,
                              int itemResource,
                              int textViewResourceId,
                              List<Room> objects) {
        super(context, itemResource, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.textViewId = textViewResourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        // Only a null convertView causes inflation; a recycled view keeps its layout.
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(itemResource, parent, false);
        }

        Room item = getItem(position);
        // A nonzero textViewId must exist in the layout. Otherwise findViewById gives null and
        // setText fails.
        if(textViewId != 0){
            ((TextView) row.findViewById(textViewId)).setText(item.getName());
        }else{
            ((TextView) row).setText(item.getName());
        }
        return row;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The chosen layout must be a TextView or contain textViewId, for the same cast as in
            // getView.
            row = inflater.inflate(dropDownResource == 0 ? R.layout.spinner_settings_dropdown_item : dropDownResource, parent, false);
        }

        Room item = getItem(position);
        if(textViewId != 0){
            ((TextView) row.findViewById(textViewId)).setText(item.getName());
        }else{
            ((TextView) row).setText(item.getName());
        }
        return row;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // getDropDownView is overridden and reads this copy, so without it a set resource would be
        // ignored and the default layout used.
        this.dropDownResource = resource;
    }
}
