package org.velterix.galmelor.adapters.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.ChatMainFilterFragment;

/**
 * Spinner of the authorization operation types the chat list can be filtered by, each shown by
 * its text.
 */
public class AuthorizationTypeSpinnerAdapter extends ArrayAdapter<ChatMainFilterFragment.ActionSubjectContainer> {

    public AuthorizationTypeSpinnerAdapter(Context context, List<ChatMainFilterFragment.ActionSubjectContainer> types) {
        super(context, R.layout.spinner_item_payment_type, types);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getText());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
