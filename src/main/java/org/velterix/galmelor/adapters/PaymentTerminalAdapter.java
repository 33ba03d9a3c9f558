/*
 * Lists devices by name, one row for each entry in the given list, using a layout chosen by
 * whether the activity is in TM mode.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Device;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

public class PaymentTerminalAdapter extends BaseAdapter {

    public BistroActivity activity;
    public LayoutInflater inflater;
    /**
     * The list is held by reference, so getCount and getItem reflect changes to it on the next
     * refresh.
     */
    public List<Device> devices;

    public PaymentTerminalAdapter(BistroActivity activity, List<Device> devices) {
        this.activity = activity;
        this.devices = devices;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Device getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is not reused, so the isTm
        // check applies each time a row is drawn.
        view = inflater.inflate(activity.isTm() ? R.layout.listview_item_location_tm : R.layout.listview_item_location, parent, false);
        ((TextView) view.findViewById(R.id.item_location)).setText(getItem(position).getDeviceName());
        return view;
    }

}
