/*
 * A filter panel that lists the app's rooms (from getRoomsWithNoRoom) as main filters. The base
 * MainFiltersFragment reads the layout, title and header icon from the overrides here. Once the
 * view exists, the list gets an adapter, a click listener and the inherited swipe listener, and
 * onDestroyView detaches all three. A click passes the position and its title to the base class
 * and moves the highlight from the previous row to the tapped one.
 */
package org.velterix.galmelor.fragments.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.booking.RoomsMainFiltersAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

public class RoomsFiltersFragment extends MainFiltersFragment {

    @BindView(R.id.list) ListView listView;

    @Override public String getGroupTitle() {
        return getString(R.string.booking_rooms);
    }

    @Override public int getLayoutResId() {
        return R.layout.fragment_settings_main_filters;
    }

    @Override public int getHeaderIconResId() {
        return R.drawable.ic_tables;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates to the base class, which inflates the layout from getLayoutResId.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to OnMainFiltersAdapterListener, so a host that does not
        // implement it throws ClassCastException here.
        listView.setAdapter(new RoomsMainFiltersAdapter(getApp(), (OnMainFiltersAdapterListener) getBistroActivity(),
                getApp().getRoomsWithNoRoom()));
        listView.setOnItemClickListener(createItemClickListener());
        // swipeGestureListener comes from the base class.
        listView.setOnTouchListener(swipeGestureListener);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // listView is nulled after cleanup, so a repeated call does nothing.
        if (listView != null) {
            listView.setAdapter(null);
            listView.setOnItemClickListener(null);
            listView.setOnTouchListener(null);
            listView = null;
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The old selection is read before selectMainFilter changes it, so its row can be
                // unhighlighted.
                int currentSelectedPosition = filterListenerOf(RoomsFiltersFragment.this).getSelectedMainFilter();

                // The title list must have an entry at this position, or get throws
                // IndexOutOfBoundsException.
                selectMainFilter(RoomsFiltersFragment.this, position,
                        filterListenerForTitles(RoomsFiltersFragment.this).getMainFiltersTitles().get(position));

                // getChildAt indexes only the visible rows, so the adapter position is offset by
                // the first visible position; a row that is not shown has no child view.
                View prevSelectedView = parent.getChildAt(currentSelectedPosition - parent.getFirstVisiblePosition());
                // Example: previous selection 7 with first visible row 5 gives child index 2. If
                // row 7 has scrolled away, the index falls outside the visible children and null
                // is returned, so nothing is cleared.
                if (prevSelectedView != null) {
                    prevSelectedView.findViewById(R.id.cell_body).setSelected(false);
                    prevSelectedView.findViewById(R.id.icon_view).setVisibility(View.INVISIBLE);
                }

                // The tapped row gets the selected state and a visible icon, mirroring what was
                // cleared on the old row.
                view.findViewById(R.id.cell_body).setSelected(true);
                view.findViewById(R.id.icon_view).setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Both this helper and the next return the same getListener() result.
     */
    private static OnFilterDetailsFragmentListener filterListenerOf(RoomsFiltersFragment fragment) {
        return fragment.getListener();
    }

    private static OnFilterDetailsFragmentListener filterListenerForTitles(RoomsFiltersFragment fragment) {
        return fragment.getListener();
    }

    /**
     * Forwards to the base onMainFilterSelected with the position and its title.
     */
    private static void selectMainFilter(RoomsFiltersFragment fragment, int position, String title) {
        fragment.onMainFilterSelected(position, title);
    }

}
