/*
 * Adapts a list of cash reports for a spinner, showing each report's cashier name both in the
 * closed view and in the drop-down rows. The closed view comes from ArrayAdapter's own layout with
 * its text replaced. Drop-down rows are inflated from the resource remembered by
 * setDropDownViewResource and keep their text view in a holder stored as the row tag. The context
 * passed in must be a BistroActivity.
 */
package org.velterix.galmelor.adapters.reports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.CashReport;

import java.util.List;

import org.velterix.galmelor.activities.BistroActivity;

public class CashiersReportsSpinnerAdapter extends ArrayAdapter<CashReport> implements Constants {

    public class UserHolder {
        public TextView textUser;
    }

    public static final String LOG_TAG = "CashiersReportsSpinnerAdapter";

    public BistroActivity activity;
    public int dropDownResource;

    public CashiersReportsSpinnerAdapter(final Context context, int textViewResourceId, List<CashReport> users) {
        super(context, textViewResourceId, users);
        // The cast throws ClassCastException for any other kind of Context.
        activity = (BistroActivity)context;
    }

    public void bindView(String user, View view, UserHolder holder) {
        holder.textUser.setText(user);
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        UserHolder holder;

        if (row == null) {
            // dropDownResource is 0 until setDropDownViewResource has been called, so that call
            // must come before the drop-down opens. The layout also needs an android.R.id.text1
            // TextView.
            row = LayoutInflater.from(activity).inflate(dropDownResource, parent, false);
            holder = initializeHolder(row);
        } else {
            holder = (UserHolder) row.getTag();
        }

        CashReport user = getItem(position);
        // Reports with no cashier or an empty name get an empty row text.
        if(hasCashierName(user))
            bindView(user.getCashierName(), row, holder);
        else
            bindView("", row, holder);

        return row;
    }

    /** The closed spinner shows the chosen report's cashier as its rows do (ArrayAdapter alone wrote the report's toString). */
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View view = super.getView(position, row, parent);
        CashReport report = getItem(position);
        // Without a cashier name, the text ArrayAdapter wrote is left in place.
        if (hasCashierName(report))
            ((TextView) view.findViewById(android.R.id.text1)).setText(report.getCashierName());
        return view;
    }

    private static boolean hasCashierName(CashReport report) {
        // A report counts as named only when it has a cashier object and a non-empty cashier name.
        return report != null && report.getCashier() != null && report.getCashierName() != null && !report.getCashierName().isEmpty();
    }

    public UserHolder initializeHolder(View row) {
        UserHolder holder = new UserHolder();
        holder.textUser = (TextView) row.findViewById(android.R.id.text1);
        row.setTag(holder);
        return holder;
    }

    // Override setDropDownViewResource to remember the resource id.
    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        dropDownResource = resource;
    }
}
