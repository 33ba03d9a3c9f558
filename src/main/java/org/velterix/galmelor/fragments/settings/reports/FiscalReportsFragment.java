/*
 * Shows fiscal reports from the content provider in a list, filtered by report type through a
 * spinner. onCreateView binds the views with ButterKnife, attaches an adapter without a cursor and
 * starts loader 0 without arguments, which loads every type. Picking a spinner item restarts the
 * loader with the chosen mode. onCreateLoader turns that mode into a selection clause,
 * onLoadFinished swaps the new cursor into the adapter, and onLoaderReset closes the old one.
 * Optional views open and close a settings dialog.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.Contract;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.reports.FiscalReportsAdapter;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;

public class FiscalReportsFragment extends AbstractSettingsFragment implements Constants, Contract, LoaderManager.LoaderCallbacks<Cursor> {

    public static final String BUNDLE_MODE = "bundle_mode";

    /**
     * Modes are compared with spinner positions and stored from them, so their order must match
     * R.array.spinner_reports_fiscal.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_DAILY = 1;
    public static final int MODE_MONTHLY = 2;
    public static final int MODE_PERIODIC = 3;

    @BindView(R.id.listview_reports)
    ListView reportsList;

    @BindView(R.id.text_empty_reports_list)
    TextView emptyView;

    @BindView(R.id.spinner_periodic_type)
    Spinner spinner;

    /**
     * These views may be missing from a layout; setupClickListeners skips any that are null.
     */
    @Nullable
    @BindView(R.id.settings_button)
    View settingsButton;

    @Nullable
    @BindView(R.id.dialog)
    View dialog;

    @Nullable
    @BindView(R.id.ok)
    View okButton;

    /**
     * Starts at 0 (MODE_ALL). The spinner's first selection at position 0 then does not restart
     * the loader that onCreateView already began.
     */
    public int selectedMode;

    public CursorAdapter reportsAdapter;

    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView parent, View view, int position, long id) {
            if (position != selectedMode) {
                selectedMode = position;
                Bundle bundle = new Bundle();
                bundle.putInt(BUNDLE_MODE, position);
                getLoaderManager().restartLoader(0, bundle, FiscalReportsFragment.this);
            }
        }

        @Override
        public void onNothingSelected(AdapterView parent) {}
    };

    /**
     * The settings button shows the dialog, and either OK or a tap on the dialog view itself hides
     * it.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(okButton)) {
                dialog.setVisibility(View.GONE);
            } else if (view.equals(settingsButton)) {
                dialog.setVisibility(View.VISIBLE);
            } else if (view.equals(dialog)) {
                dialog.setVisibility(View.GONE);
            }
        }
    };

    public final void setupClickListeners() {
        if (okButton != null) {
            okButton.setOnClickListener(clickListener);
        }
        if (settingsButton != null) {
            settingsButton.setOnClickListener(clickListener);
        }
        if (dialog != null) {
            dialog.setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Without arguments, as on the first load, or with an unknown mode, the selection stays
        // null and every row is returned.
        int mode = MODE_ALL;
        if (args != null) {
            mode = args.getInt(BUNDLE_MODE);
        }
        String selection;
        switch (mode) {
            case MODE_DAILY:
                selection = "report_type = 'daily'";
                break;
            case MODE_MONTHLY:
                selection = "report_type = 'monthly'";
                break;
            case MODE_PERIODIC:
                selection = "report_type = 'periodic'";
                break;
            default:
                selection = null;
        }
        // No sort order is given, so rows arrive in the provider's default order.
        return new CursorLoader(getActivity(),
                BistroContentProvider.URI_PROVIDER_FISCAL_REPORTS,
                new String[]{ "_id", "id", "created_at",
                        "report_type", "terminal_short_id", "printer_name" },
                selection,
                null,
                null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_tm_settings_report_fiscal : R.layout.fragment_settings_report_fiscal, container, false);
        ButterKnife.bind(this, rootView);
        reportsAdapter = new FiscalReportsAdapter(getActivity(), null, getBistroActivity().isTm());
        reportsList.setAdapter(reportsAdapter);
        // restartLoader replaces any loader already registered under id 0, so the list is queried
        // again whenever the view is created.
        getLoaderManager().restartLoader(0, null, this);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1,
                getActivity().getResources()
                        .getStringArray(R.array.spinner_reports_fiscal));
        adapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(spinnerListener);

        setupClickListeners();

        return rootView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or already closed cursor is ignored. The empty view is attached only once a load
        // returns zero rows.
        if (data != null && !data.isClosed()) {
            reportsAdapter.swapCursor(data);
            if (data.getCount() == 0) {
                reportsList.setEmptyView(emptyView);
            }
            reportsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // CursorAdapter.swapCursor returns the old cursor without closing it, so it is closed
        // here.
        Cursor oldCursor = reportsAdapter.swapCursor(null);

        if (oldCursor != null) {
            oldCursor.close();
        }
    }

}
