/*
 * Panel that lists the host activity's additional filter titles and passes the tapped row's
 * position and title to the host through onAdditionalFilterSelected. It keeps the inherited header
 * and swipe handling and changes only the visibility of parts of the tables layout. It answers the
 * adapter's getAdditionalMainFilter query by asking the host activity.
 */
package org.velterix.galmelor.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.PreviousOrdersAdditionalFiltersAdapter;
import org.velterix.galmelor.fragments.terminal.TablesMainFiltersFragment;

/**
 * Reuses the tables filter layout and its inherited views. Only the list is shown, while table
 * settings, the edit button and the zoom row are hidden.
 */
public class PreviousOrdersAdditionalFilterFragment extends TablesMainFiltersFragment implements PreviousOrdersAdditionalFiltersAdapter.OnPreviousOrdersAdditionalFiltersAdapterListener {

    public PreviousOrdersAdditionalFiltersAdapter additionalFiltersAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tables_main_filters;
    }

    @Override
    public String getGroupTitle() {
        return getString(R.string.previous_orders_filters_group_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new adapter is built for each created view, and it reads the same title list that the
        // click handler indexes by position.
        additionalFiltersAdapter = new PreviousOrdersAdditionalFiltersAdapter(getActivity(), getBistroActivity().getAdditionalFiltersTitles());
        listView.setAdapter(additionalFiltersAdapter);
        listView.setOnItemClickListener(additionalFilterClickListener);
        listView.setVisibility(View.VISIBLE);
        tableSettingContainer.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        view.findViewById(R.id.zoom_layout).setVisibility(View.GONE);
    }

    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_user;
    }

    public AdapterView.OnItemClickListener additionalFilterClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title comes from a second call to getAdditionalFiltersTitles, so that list must
            // keep the order the adapter was built from.
            onAdditionalFilterSelected(position, getBistroActivity().getAdditionalFiltersTitles().get(position));
            // Redraws the rows so they rebind after the selection has been passed to the host.
            additionalFiltersAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public int getAdditionalMainFilter() {
        // The host activity answers this, so the adapter sees the host's current value instead of
        // a copy kept here.
        return getListener().getAdditionalMainFilter();
    }

}
