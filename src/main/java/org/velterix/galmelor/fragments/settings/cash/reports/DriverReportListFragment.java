/*
 * Lists driver cash reports from the content provider and opens a report's history when a row is
 * tapped. It reuses the cashier list layouts and adapter, replacing the title and name column
 * header with driver wording and querying the driver report URI. Loading runs through loader 0,
 * restarted in onCreateView. onLoadFinished swaps the cursor into the adapter and sets the row
 * click handler, and the history screen receives a CashReport built from the UUID stored in the
 * tapped row's tag.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;
import com.galmelor.poslib.db.beans.CashReport;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.reports.CashierReportAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class DriverReportListFragment extends AbstractSettingsFragment implements Constants, Contract, LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public CursorAdapter cursorAdapter;
    public TextView emptyView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int viewId;

        if(getBistroActivity().isTm()){
            // The cashier list layouts are reused, so both must contain the title, name header,
            // list and empty text views looked up below.
            viewId = R.layout.fragment_tm_settings_report_cashier_list;
        }
        else{
            viewId = R.layout.fragment_settings_report_cashier_list;
        }

        View v = inflater.inflate(viewId, container, false);

        TextView titleTextView = (TextView) v.findViewById(R.id.textview_setting_title);
        // The shared layout's title and name header are overwritten with driver text.
        titleTextView.setText(getString(R.string.delivery_settlement_cash_report));

        TextView cashierNameTextView = (TextView) v.findViewById(R.id.cashier_name);
        cashierNameTextView.setText(getString(R.string.setting_report_driver_name));

        listView = (ListView)v.findViewById(R.id.listview_reports);
        emptyView = (TextView)v.findViewById(R.id.text_empty_reports_list);

        // The cashier adapter is reused, so the driver query must return the same columns it
        // reads.
        cursorAdapter = new CashierReportAdapter(getActivity(), null, getBistroActivity().isTm());
        listView.setAdapter(cursorAdapter);

        getLoaderManager().restartLoader(0,null,this);

        return v;
    }


    private void openReportHistory(AdapterView<?> parent, View view, int position, long id){

        // The tag must be a UUID string; anything else makes UUID.fromString throw, and a null tag
        // throws on toString.
        CashReport cashReport = new CashReport(UUID.fromString(view.getTag().toString()));
        SettingsActivity activity = getBistroActivity();

        if(activity != null){
            activity.injectSettingsFragment(CashReportHistoryFragment.newInstance(cashReport), false);
        }
    }


    @NonNull
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The projection matches the cashier list exactly, and only the URI differs, so the shared
        // adapter can read the rows.
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_REPORT_DRIVER, new String[]{
                "_id",
                "id",
                "cashier_name",
                "starts_at",
                "ends_at",
                "final_value",
                "counted",
                "type"

        }, null, null, null);
    }

    @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Null or closed cursors are skipped, keeping whatever the adapter showed before.
        if(data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
            if(data.getCount() == 0){
                // The empty text is shown only when a load returns zero rows.
                listView.setEmptyView(emptyView);
            }
            cursorAdapter.notifyDataSetChanged();

            // The click handler is set again on every load; it is only installed once a usable
            // cursor has arrived.
            listView.setOnItemClickListener((parent, view, position, id) -> openReportHistory(parent, view, position, id));
        }
    }

    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The cursor the adapter held is closed after being detached, so nothing keeps using it
        // once the loader is reset.
        Cursor cursor =  cursorAdapter.swapCursor(null);
        if(cursor != null){
            cursor.close();
        }
    }
}
