/*
 * Binds rows of a cash report cursor to report list items, one item per row. newView inflates the
 * table-mode or standard layout. bindView resolves column indexes once, then fills in the
 * position, start and end times, the cashier or shift label and two money values. The row's id is
 * left on the view as its tag.
 */
package org.velterix.galmelor.adapters.reports;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;

public class CashierReportAdapter extends CursorAdapter {

    /**
     * Column indexes start at -1 and are resolved from the first cursor bound. They are kept
     * afterwards, so a later cursor must have the same column layout. A column the cursor lacks
     * stays -1 and is looked up again on every bind.
     */
    public int startsAtIndex = -1;
    public int endsAtIndex = -1;
    public int cashierNameIndex = -1;
    public int countedIndex = -1;
    public int finalValueIndex = -1;
    public int idIndex = -1;
    public int typeIndex = -1;

    public boolean tmMode = false; //If tables is ON
    public LayoutInflater inflater;

    public CashierReportAdapter(Context context, Cursor cursor, boolean tablesOn) {
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);

        tmMode = tablesOn;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if(startsAtIndex == -1)
            startsAtIndex = cursor.getColumnIndex("starts_at");
        if(endsAtIndex == -1)
            endsAtIndex = cursor.getColumnIndex("ends_at");
        if(cashierNameIndex == -1)
            cashierNameIndex = cursor.getColumnIndex("cashier_name");
        if(countedIndex == -1)
            countedIndex = cursor.getColumnIndex("counted");
        if(finalValueIndex == -1)
            finalValueIndex = cursor.getColumnIndex("final_value");
        if(idIndex == -1)
            idIndex = cursor.getColumnIndex("id");
        if(typeIndex == -1)
            typeIndex = cursor.getColumnIndex("type");

        String reportPosition = Integer.toString(cursor.getPosition() + 1);       // Position starts from 1
        String startedDate = PBLStringUtils.getDateTimeString(new Date(cursor.getLong(startsAtIndex)));
        String finishedDate;

        // An end time of 0 marks a report that has not finished yet, shown as "---".
        if(cursor.getLong(endsAtIndex) == 0)
            finishedDate = "---";
        else
            finishedDate = PBLStringUtils.getDateTimeString(new Date(cursor.getLong(endsAtIndex)));

        String cashierName = cursor.getString(cashierNameIndex);
        double counted = cursor.getDouble(countedIndex);
        // Both amounts are printed with two decimals in the default locale, so 12.5 becomes
        // "12.50".
        double finalValue = cursor.getDouble(finalValueIndex);
        String type = cursor.getString(typeIndex);

        ((TextView)view.findViewById(R.id.report_position)).setText(reportPosition);
        ((TextView)view.findViewById(R.id.report_created_date)).setText(startedDate);
        ((TextView)view.findViewById(R.id.report_finish_date)).setText(finishedDate);
        // Driver shift reports show a fixed localized label in place of the cashier name. Every
        // other type, including a null type, shows the name.
        if(CashReport.CashReportType.driver_shift.name().equals(type)) ((TextView)view.findViewById(R.id.report_cashier_name)).setText(view.getResources().getString(R.string.reports_dialog_fragment_driver_shift_details));
        else ((TextView)view.findViewById(R.id.report_cashier_name)).setText(cashierName);
        ((TextView)view.findViewById(R.id.report_counted)).setText(String.format("%.2f", counted));
        ((TextView)view.findViewById(R.id.report_finish_state)).setText(String.format("%.2f", finalValue));

        // The id is read as a string and replaces any tag left from the row this view showed
        // before.
        view.setTag(cursor.getString(idIndex));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching to the list.
        return inflater.inflate(tmMode ? R.layout.listview_tm_reports_cash_item : R.layout.listview_reports_cash_item, parent, false);
    }
}
