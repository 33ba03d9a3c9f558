/*
 * Fills a spinner from lists of maps, reading the keys "Name" and "Icon" at each position. The
 * closed spinner row is drawn from data, and the dropdown rows take their text and icon resource
 * from dropDownData. The dropdown layout is chosen per call from the host activity's isTm flag,
 * while the closed row always uses one layout. Each call inflates a fresh view instead of reusing
 * convertView. When no icon is present, the image is made invisible.
 */
package org.velterix.galmelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;

/**
 * Adapter for items in spinner, which overrides getDropDownView() and getView() methods to show
 * custom layout.
 */
public class CustomSpinnerAdapter extends SimpleAdapter {

    public LayoutInflater inflater;
    public List data;
    /**
     * It is indexed by the same positions as data, which sets the count, so it needs at least as
     * many entries as data.
     */
    public List dropDownData;
    public BistroActivity activity;

    /**
     * Constructor.
     *
     * @param context        activity hosting the spinner
     * @param data           list of data given to adapter
     * @param resource       given resource
     * @param from           Keys in List of data
     * @param to             IDs of views in R
     * @param dropDownData   values which will be show
     */
    public CustomSpinnerAdapter(
            BistroActivity context,
            List<? extends Map<String, ?>> data,
            int resource,
            String[] from,
            int[] to,
            List<? extends Map<String, ?>> dropDownData) {
        super(context, data, resource, from, to);
        this.data = data;
        this.inflater = LayoutInflater.from(context);
        this.dropDownData = dropDownData;
        this.activity = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        // The tm check is made on every call, so the layout follows the activity's current state.
        view = inflater.inflate(activity.isTm() ? R.layout.customize_order_item_dropdown_tm :
                R.layout.customize_order_item_dropdown, null);
        TextView name = view.findViewById(R.id.customize_orderitem_name);
        // The "Name" value must be a String, or the cast throws.
        name.setText((String) ((Map) dropDownData.get(position)).get("Name"));
        if (((Map) data.get(position)).get("Icon") == null) {
            ImageView image = view.findViewById(R.id.customize_orderitem_image);
            // INVISIBLE keeps the image's space in the row, so the text stays in the same place
            // whether or not an icon is shown.
            image.setVisibility(View.INVISIBLE);
            return view;
        }
        // "Icon" must hold an Integer drawable resource id; any other type makes the cast throw.
        Integer im = (Integer) ((Map) dropDownData.get(position)).get("Icon");
        ImageView image = view.findViewById(R.id.customize_orderitem_image);
        image.setImageResource(im);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The closed row uses the same layout whatever the tm state.
        view = inflater.inflate(R.layout.customize_order_item, null);
        TextView name = view.findViewById(R.id.customize_orderitem_name);
        name.setText((String) ((Map) data.get(position)).get("Name"));
        if (((Map) data.get(position)).get("Icon") == null) {
            ImageView image = view.findViewById(R.id.customize_orderitem_image);
            image.setVisibility(View.INVISIBLE);
            return view;
        }
        // The icon here comes from data rather than dropDownData, so the closed row and its
        // dropdown entry can carry different icons.
        Integer im = (Integer) ((Map) data.get(position)).get("Icon");
        ImageView image = view.findViewById(R.id.customize_orderitem_image);
        image.setImageResource(im);

        return view;
    }
}
