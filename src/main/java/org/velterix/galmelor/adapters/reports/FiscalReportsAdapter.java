/*
 * Binds rows of a fiscal report cursor to list items showing position, creation time, printer,
 * terminal id and a localized report type. Column indexes are resolved on the first bindView and
 * reused after that. newView picks the table-mode or the standard row layout.
 */
package org.velterix.galmelor.adapters.reports;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.Date;

import org.velterix.galmelor.R;

public class FiscalReportsAdapter extends CursorAdapter {

    /**
     * -1 means the index has not been looked up yet. Once found, an index is reused for every
     * later row and cursor, so any cursor given to this adapter must keep the same columns.
     */
    public int createdAtIndex = -1;
    public int printerNameIndex = -1;
    public int terminalShortIdIndex = -1;
    public int reportTypeIndex = -1;
    public boolean tmMode = false; //If Table Manager is ON
    public LayoutInflater inflater;

    public FiscalReportsAdapter(Context context, Cursor cursor, boolean tablesOn) {
        super(context, cursor, 0);
        inflater = LayoutInflater.from(context);

        tmMode = tablesOn;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        if (createdAtIndex == -1)
            createdAtIndex = cursor.getColumnIndex("created_at");
        if (printerNameIndex == -1)
            printerNameIndex = cursor.getColumnIndex("printer_name");
        if (terminalShortIdIndex == -1)
            terminalShortIdIndex = cursor.getColumnIndex("terminal_short_id");
        if (reportTypeIndex == -1)
            reportTypeIndex = cursor.getColumnIndex("report_type");

        String reportPosition = Integer.toString(cursor.getPosition() + 1); // Position starts from 1
        String reportGenDate = PBLStringUtils.getDateTimeString(new Date(cursor.getLong(createdAtIndex)));
        String reportPrinterName = cursor.getString(printerNameIndex);
        // terminal_short_id and report_type must be non-null, because both strings are used right
        // away.
        String reportTabletId = cursor.getString(terminalShortIdIndex).toString();
        String reportType = cursor.getString(reportTypeIndex).toString();
        // Only daily, monthly and periodic are translated; any other stored type is shown as the
        // raw string.
        if (reportType.equals("daily")) {
            reportType = context.getResources().getString(R.string.report_type_daily);
        } else if (reportType.equals("monthly")){
            reportType = context.getResources().getString(R.string.report_type_monthly);
        } else if (reportType.equals("periodic")){
            reportType = context.getResources().getString(R.string.report_type_periodic);
        }

        ((TextView)view.findViewById(R.id.report_position)).setText(reportPosition);
        ((TextView)view.findViewById(R.id.report_gen_date)).setText(reportGenDate);
        ((TextView)view.findViewById(R.id.report_printer_name)).setText(reportPrinterName);
        // The text "0" is shown as "-", and any other id is shown as stored.
        if (!reportTabletId.equals("0")){
            ((TextView)view.findViewById(R.id.report_tablet_id)).setText(reportTabletId);
        }else{
            ((TextView)view.findViewById(R.id.report_tablet_id)).setText("-");
        }

        ((TextView)view.findViewById(R.id.report_type)).setText(reportType);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Table mode uses its own row layout, and the view is not attached here because the list
        // attaches it.
        return inflater.inflate(tmMode ? R.layout.listview_tm_reports_fiscal_item : R.layout.listview_reports_fiscal_item, parent, false);
    }
}
