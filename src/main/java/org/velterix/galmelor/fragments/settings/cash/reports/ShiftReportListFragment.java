/*
 * Lists shift cash reports from the content provider and opens a report's history when a row is
 * tapped. onCreateView picks a layout for the activity variant and builds a shift adapter, passing
 * it the current location's name. It then restarts loader 0. onLoadFinished swaps each result into
 * the adapter and sets the click handler, which turns the row tag's UUID into a CashReport for the
 * history screen.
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
import org.velterix.galmelor.adapters.reports.ShiftReportAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class ShiftReportListFragment extends AbstractSettingsFragment implements Constants,Contract, LoaderManager.LoaderCallbacks<Cursor> {

    public ListView listView;
    public CursorAdapter cursorAdapter;
    public TextView emptyView;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int viewId;

        if(getBistroActivity().isTm()){
            viewId = R.layout.fragment_tm_settings_report_shift_list;
        }
        else{
            viewId = R.layout.fragment_settings_report_shift_list;
        }

        View v = inflater.inflate(viewId, container, false);

        listView = (ListView)v.findViewById(R.id.listview_reports);
        emptyView = (TextView)v.findViewById(R.id.text_empty_reports_list);

        // The location name is read once here, when the adapter is built, so a later location
        // change is not reflected until the view is created again.
        cursorAdapter = new ShiftReportAdapter(getActivity(), null, getApp().getCurrentLocation().getName(), getBistroActivity().isTm());
        listView.setAdapter(cursorAdapter);

        getLoaderManager().restartLoader(0,null,this);

        return v;
    }


    private void openReportHistory(AdapterView<?> parent, View view, int position, long id){

        SettingsActivity activity = getBistroActivity();

        if(activity != null){
            // The row tag must be a UUID string, or UUID.fromString throws
            // IllegalArgumentException; a null tag throws on toString.
            activity.injectSettingsFragment(CashReportHistoryFragment.newInstance(new CashReport(UUID.fromString(view.getTag().toString()))), false);
        }
    }


    @NonNull
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The projection has terminal_short_id in place of cashier_name and no type column, so it
        // suits the shift adapter and not the cashier one.
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_REPORT_SHIFT, new String[]{
                "_id",
                "id",
                "terminal_short_id",
                "starts_at",
                "ends_at",
                "final_value",
                "counted"

        }, null, null, null);
    }

    @Override public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor leaves the adapter's current rows untouched.
        if(data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
            if(data.getCount() == 0){
                // The empty view is attached only when a load returns zero rows.
                listView.setEmptyView(emptyView);
            }
            cursorAdapter.notifyDataSetChanged();

            listView.setOnItemClickListener((parent, view, position, id) -> openReportHistory(parent, view, position, id));
        }
    }

    @Override public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The detached cursor is closed after the adapter is cleared on loader reset.
        Cursor cursor =  cursorAdapter.swapCursor(null);
        if(cursor != null){
            cursor.close();
        }
    }
}
