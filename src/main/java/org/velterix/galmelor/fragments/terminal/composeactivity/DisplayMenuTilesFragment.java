package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.itemmenu.TilesAdapter;
import org.velterix.galmelor.gestures.SettingsGestureListener;

/**
 * Shows every item of the current menu as an image tile, in menu position order.
 */
public class DisplayMenuTilesFragment extends AbstractDisplayMenuFragment {
    public GridView itemsGrid;

    /** The adapter of the tiles; TilesAndText shows the item names under the images. */
    protected CursorAdapter createItemsAdapter() {
        return new TilesAdapter(getApp(), null, 1);
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Two selection args: the provider orders by position, then name.
        String[] selectionArgs = {getSearchWhere(args), getApp().getCurrentMenuIdString()};
        final String[] projection = new String[]{"name", "id", "_id", "menu_id", "color", "mapped", "image_medium_path"};
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_ITEMS, projection, null, selectionArgs, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_menu_tiles, container, false);
        itemsGrid = view.findViewById(R.id.display_menu_list_items_tiles);
        itemsGrid.setNumColumns(GridView.AUTO_FIT);
        itemsGrid.setFastScrollEnabled(true);
        itemsGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        MenuItemSelectionListener menuItemSelectionListener = new MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(menuItemSelectionListener);
        itemsGrid.setOnItemLongClickListener(menuItemSelectionListener);
        itemsGrid.setOnTouchListener(new SettingsGestureListener(getBistroActivity()));

        if (savedInstanceState == null || itemsAdapter == null) {
            itemsAdapter = createItemsAdapter();
            itemsGrid.setAdapter(itemsAdapter);
            getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
        } else {
            itemsGrid.setAdapter(itemsAdapter);
        }
        return view;
    }
}
