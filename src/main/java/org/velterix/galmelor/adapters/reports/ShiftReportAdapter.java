/*
 * Binds rows of a shift-report cursor into list items that show a one-based row number, start and
 * end times, a cashier name and two amounts. The cashier name is fixed when the adapter is built.
 * Column indexes are looked up on the first bindView and kept in public fields. newView only
 * inflates one of two row layouts, chosen by tmLayout, and bindView fills that row and tags it
 * with the record's id string.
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

public class ShiftReportAdapter extends CursorAdapter {

    /**
     * Each index starts at -1 and is resolved by column name on the first bind. A column the
     * cursor lacks stays -1, so its lookup runs again on every bind.
     */
    public int startsAtColumn=-1, endsAtColumn=-1, terminalShortIdColumn=-1, countedColumn=-1, finalValueColumn=-1, idColumn=-1;
    /**
     * The same name goes into every row's cashier field, whatever the cursor holds.
     */
    public String cashierName = null;

    public LayoutInflater inflater;

    public boolean tmLayout = false;

	public ShiftReportAdapter(Context context, Cursor c, String cashierName, boolean tmLayout) {
		super(context, c, 0);
		inflater = LayoutInflater.from(context);
        this.cashierName = cashierName;
        this.tmLayout = tmLayout;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        // The cached indexes assume every cursor bound here has the same column layout. A later
        // cursor with its columns in another order would be read with the old indexes.
        if (this.startsAtColumn==-1)
            this.startsAtColumn =  cursor.getColumnIndex("starts_at");
        if (this.endsAtColumn==-1)
            this.endsAtColumn =  cursor.getColumnIndex("ends_at");
        if (this.terminalShortIdColumn==-1)
            this.terminalShortIdColumn =  cursor.getColumnIndex("terminal_short_id");
        if (this.countedColumn==-1)
            this.countedColumn =  cursor.getColumnIndex("counted");
        if (this.finalValueColumn==-1)
            this.finalValueColumn =  cursor.getColumnIndex("final_value");
        if (this.idColumn==-1)
            this.idColumn =  cursor.getColumnIndex("id");

        // Cursor positions are zero-based, so the first row shows 1.
        String position = Integer.toString(cursor.getPosition() + 1);
        // starts_at is passed to Date as milliseconds since the epoch.
        String dateCreated = PBLStringUtils.getDateTimeString(new Date(cursor.getLong(this.startsAtColumn)));
        // An ends_at of 0 marks a shift with no end time, and it is shown as "---" instead of the
        // epoch date.
        String dateFinished = cursor.getLong(this.endsAtColumn)!=0 ? PBLStringUtils.getDateTimeString(new Date(cursor.getLong(this.endsAtColumn))) : "---";
        double counted = cursor.getDouble(this.countedColumn);
        double finalValue = cursor.getDouble(this.finalValueColumn);

		((TextView) view.findViewById(R.id.report_position)).setText(position);
		((TextView) view.findViewById(R.id.report_created_date)).setText(dateCreated);
		((TextView) view.findViewById(R.id.report_finish_date)).setText(dateFinished);
		((TextView) view.findViewById(R.id.report_cashier_name)).setText(this.cashierName);
		((TextView) view.findViewById(R.id.report_counted)).setText(String.format("%.2f", counted));
		((TextView) view.findViewById(R.id.report_finish_state)).setText(String.format("%.2f", finalValue));

		// The record's id is kept on the row view, so code that holds the view can tell which
		// shift it shows.
		view.setTag(cursor.getString(this.idColumn));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the row itself; the parent is passed so
        // the layout's XML layout params take effect.
        return inflater.inflate(this.tmLayout ? R.layout.listview_tm_reports_cash_item : R.layout.listview_reports_cash_item, parent, false);
	}
}
