/*
 * Lists the current menu's items alphabetically in an indexable list with fast scroll.
 * onCreateView builds the list and, unless an adapter survives a restore, creates an empty
 * AlphabeticallAdapter and starts the items loader. onCreateLoader sends the filter clause and the
 * menu id to the content provider. onLoadFinished hands the cursor to the adapter's updateCursor
 * instead of going through the base swapCursor path.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;
import com.woozzu.android.widget.IndexableListView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.itemmenu.AlphabeticallAdapter;
import org.velterix.galmelor.gestures.SettingsGestureListener;

public class DisplayMenuAlphabeticallyFragment extends AbstractDisplayMenuFragment {
    public IndexableListView alphabeticalListView;

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String where = getSearchWhere(args);

        // The selection is null. The provider receives, as selectionArgs, the search clause (which
        // starts with AND for this class, or is empty), the current menu id and the marker string;
        // the same marker is also passed as the sort order.
        String[] selectionArgs = {where, getApp().getCurrentMenuIdString(), "bundle_alphabetically"};
        final String[] projection = new String[]{"name", "id", "_id", "menu_id", "color", "mapped"};
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_ITEMS, projection, null, selectionArgs, "bundle_alphabetically");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_menu_alphabetically, container, false);
        alphabeticalListView = (IndexableListView) view.findViewById(R.id.display_menu_list_items_alphabetically);
        alphabeticalListView.setFastScrollEnabled(true);

        MenuItemSelectionListener menuItemSelectionListener = new MenuItemSelectionListener();
        alphabeticalListView.setOnItemClickListener(menuItemSelectionListener);
        alphabeticalListView.setOnItemLongClickListener(menuItemSelectionListener);
        alphabeticalListView.setOnTouchListener(new SettingsGestureListener(getBistroActivity()));

        alphabeticalListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // A restored fragment that still holds its adapter reuses it and does not restart the
        // loader.
        if (savedInstanceState != null && itemsAdapter != null) {
            alphabeticalListView.setAdapter(itemsAdapter);
        } else {
            itemsAdapter = new AlphabeticallAdapter(getApp(), R.layout.listview_item_menu_item, null, new String[]{"name"}, new int[]{R.id.item_name}, 0);
            alphabeticalListView.setAdapter((AlphabeticallAdapter) itemsAdapter);
            // This list starts loader LOADER_ID_ITEMS, the id that reloadFragmentContent and
            // menuFilterChanged restart.
            getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
        }
        return view;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // An empty result with no filter active shows the empty-menu toast; an empty search result
        // does not.
        if (data != null && !data.isClosed() && data.getCount() == 0 && isAdded() && TextUtils.isEmpty(getBistroActivity().getMenuFilter())) {
            getApp().showToast(R.string.bistro_toast_empty_menu, 0);
        }
        // Results that arrive after the fragment is detached are dropped.
        if(!isAdded()){return;}
        if (itemsAdapter != null) {

            ((AlphabeticallAdapter) itemsAdapter).updateCursor(data);
        } else if (alphabeticalListView != null) {
            // If a result arrives before any adapter exists but the list does, the adapter is
            // created here; if both are missing, the cursor goes unused.
            itemsAdapter = new AlphabeticallAdapter(getApp(), R.layout.listview_item_menu_item, null, new String[]{"name"}, new int[]{R.id.item_name}, 0);
            alphabeticalListView.setAdapter((AlphabeticallAdapter) itemsAdapter);
            ((AlphabeticallAdapter) itemsAdapter).updateCursor(data);
        }
    }


}
