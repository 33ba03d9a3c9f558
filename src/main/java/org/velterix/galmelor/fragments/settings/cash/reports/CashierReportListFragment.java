/*
 * Lists cashier cash reports from the content provider and opens a report's history when a row is
 * tapped. onCreateView inflates a layout for the current activity variant, creates the adapter
 * with no cursor and restarts loader 0. The loader callbacks then feed query results into that
 * adapter. Each load sets the row click handler, which builds a CashReport from the UUID in the
 * tapped row's tag and shows its history screen.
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

public class CashierReportListFragment extends AbstractSettingsFragment implements Constants,Contract, LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public CursorAdapter cursorAdapter;
    public TextView emptyView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int viewId;

        if(getBistroActivity().isTm()){
            viewId = R.layout.fragment_tm_settings_report_cashier_list;
        }
        else{
            viewId = R.layout.fragment_settings_report_cashier_list;
        }

        View v = inflater.inflate(viewId, container, false);

        listView = (ListView)v.findViewById(R.id.listview_reports);
        emptyView = (TextView)v.findViewById(R.id.text_empty_reports_list);

        // The adapter starts with no cursor; rows appear only when onLoadFinished swaps one in.
        cursorAdapter = new CashierReportAdapter(getActivity(), null, getBistroActivity().isTm());
        listView.setAdapter(cursorAdapter);

        // restartLoader discards any earlier loader with id 0, so each new view runs a fresh
        // query.
        getLoaderManager().restartLoader(0,null,this);

        return v;
    }


    public final void openReportHistory(AdapterView<?> parent, View view, int position, long id){

        CashReportHistoryFragment cashierReportHistoryFragment;

        // The row's tag must hold a UUID string; UUID.fromString throws IllegalArgumentException
        // otherwise, and a null tag throws on toString.
        CashReport cashReport = new CashReport(UUID.fromString(view.getTag().toString()));

        cashierReportHistoryFragment = CashReportHistoryFragment.newInstance(cashReport);

        SettingsActivity activity = getBistroActivity();

        if(activity != null){
            activity.injectSettingsFragment(cashierReportHistoryFragment, false);
        }
    }


    @NonNull
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // No selection, arguments or sort order are given, so every row the provider returns for
        // this URI is listed in its default order.
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_REPORT_CASHIER, new String[]{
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
        // A null or already closed cursor is ignored, leaving the previous rows in place.
        if(data != null && !data.isClosed()) {
            // swapCursor does not close the old cursor; the loader owns the cursors it delivers.
            cursorAdapter.swapCursor(data);
            // The empty view is attached only when a load returns zero rows.
            if(data.getCount() == 0){
                listView.setEmptyView(emptyView);
            }
            cursorAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener((parent, view, position, id) -> openReportHistory(parent, view, position, id));
        }
    }

    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
         // Clearing the adapter returns its old cursor, which is closed here so the adapter no
         // longer refers to it.
         Cursor cursor =  cursorAdapter.swapCursor(null);
         if(cursor != null){
             cursor.close();
         }
    }
}
