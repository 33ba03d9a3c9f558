/*
 * Supplies rows for a spinner of menus, inflating one layout for the closed spinner and another
 * for its drop-down list, each swapped for a TM variant when tmLayout is set. Both paths reuse a
 * recycled view when given one and write the menu name into the platform text1 view, adding a
 * localized default marker after the name of the default menu.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Menu;

import java.util.List;

import org.velterix.galmelor.R;

public class ChangeMenuAdapter extends ArrayAdapter<Menu> {
    public LayoutInflater layoutInflater;
    /**
     * Set once in the constructor, and read by both getView and getDropDownView to pick the TM
     * layouts.
     */
    public boolean        tmLayout = false;

    public ChangeMenuAdapter(Context context, int textViewResourceId, List<Menu> objects, boolean tmLayout) {
        super(context, textViewResourceId, objects);

        layoutInflater = LayoutInflater.from(context);
        this.tmLayout = tmLayout;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(tmLayout ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item, parent, false);
        }

        Menu menu = getItem(position);
        TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
        // A default menu named Lunch shows as the name, a space, then the default string in
        // parentheses; any other menu shows only its bare name.
        if (menu.isDefault()) {
            text1.setText(String.format("%s (%s)", menu.getName(), getContext().getString(R.string.settings_other_change_menu_default)));
        } else {
            text1.setText(menu.getName());
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(tmLayout ? R.layout.spinner_tm_item : R.layout.spinner_item, parent, false);
        }

        Menu menu = getItem(position);
        // When getItem yields null, the view is returned with whatever text it was inflated or
        // recycled with.
        if (menu != null) {
            TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            if (menu.isDefault()) {
                text1.setText(String.format("%s (%s)", menu.getName(), getContext().getString(R.string.settings_other_change_menu_default)));
            } else {
                text1.setText(menu.getName());
            }
        }

        return convertView;
    }
}
