/*
 * Shows the tablet's cash reports in a list filled asynchronously from the content provider, and
 * opens a report's history when a row is tapped. onCreateView chooses the layout, gives the list a
 * TabletReportAdapter with no cursor yet, and restarts loader 0 with this fragment as its
 * callbacks. onLoadFinished swaps in the loaded cursor and only then attaches the row click
 * handler, and onLoaderReset swaps the cursor out and closes it.
 */
package org.velterix.galmelor.fragments.settings.cash.reports;

import android.database.Cursor;
import android.net.Uri;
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
import org.velterix.galmelor.adapters.reports.TabletReportAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class TabletReportListFragment extends AbstractSettingsFragment implements Constants, Contract,
        LoaderManager.LoaderCallbacks<Cursor> {
    public CursorAdapter reportAdapter;

    public ListView reportList;
    public TextView emptyReportsText;

    public TabletReportListFragment() {
    }

    /**
     * Builds the report from the clicked row view's tag, read as a UUID string; UUID.fromString
     * throws IllegalArgumentException on any other text. The null check skips navigation when the
     * fragment has no activity.
     */
    private void openReportHistory(AdapterView parent, View v, int position, long id) {
        SettingsActivity activity = getBistroActivity();
        if (activity != null) {
            CashReport report = new CashReport(UUID.fromString(v.getTag().toString()));
            activity.injectSettingsFragment(CashReportHistoryFragment.newInstance(report), false);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = BistroContentProvider.URI_PROVIDER_REPORT_TABLET;
        // The _id column is included because CursorAdapter needs a column with that name; null
        // selection and sort order query every row in the provider's default order.
        String[] projection = {"_id", "id", "terminal_short_id", "starts_at", "ends_at", "final_value", "counted"};
        return new CursorLoader(getBistroActivity(), baseUri, projection, null, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_tablet_list : R
                .layout.fragment_settings_report_tablet_list;
        View view = inflater.inflate(layoutId, container, false);

        reportList = view.findViewById(R.id.listview_reports);
        emptyReportsText = view.findViewById(R.id.text_empty_reports_list);
        // The adapter starts with a null cursor and stays empty until onLoadFinished swaps a
        // cursor in.
        reportAdapter = new TabletReportAdapter(getActivity(), null, getBistroActivity().isTm());
        reportList.setAdapter(reportAdapter);

        // restartLoader, unlike initLoader, throws away any existing loader 0, so each new view
        // runs a fresh query.
        getLoaderManager().restartLoader(0, null, this);

        return view;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // swapCursor hands back the previous cursor without closing it, so it is closed here.
        Cursor oldCursor = reportAdapter.swapCursor(null);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or already closed cursor is ignored, which leaves the adapter's current data in
        // place.
        if (cursor != null && !cursor.isClosed()) {
            reportAdapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                // The empty view is attached only when the result has no rows; ListView then shows
                // emptyReportsText instead of the list.
                reportList.setEmptyView(emptyReportsText);
            }
            reportAdapter.notifyDataSetChanged();
            reportList.setOnItemClickListener((parent, view, position, id) -> openReportHistory
                    (parent, view, position, id));
        }
    }
}
