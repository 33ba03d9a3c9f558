/*
 * Shows the items of one category as a grid, with a back button that returns to the category view.
 * onCreate reads the category from the UUID string in the fragment arguments, and both
 * onCreateLoader and onCreateView depend on it. onCreateView builds the grid, creates a
 * SimpleItemAdapter and starts the items loader unless an adapter survives a restore.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.beans.Category;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.itemmenu.SimpleItemAdapter;
import org.velterix.galmelor.gestures.SettingsGestureListener;
import org.welroria.generated.CategoryTableWelroRia;

public class DisplayMenuItemsFromCategoriesFragment extends AbstractDisplayMenuFragment {
    public GridView itemsGridView;
    public Category category = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a valid UUID string under bundle_current_selected_category;
        // missing arguments or a malformed string throw here.
        category = CategoryTableWelroRia.getCategory(UUID.fromString(getArguments().getString("bundle_current_selected_category")));
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] selectionArgs;

        // The provider receives the category id, the search clause (which starts with WHERE for
        // this class, or is empty) and the current menu id, in that order, with no selection and
        // no sort order.
        selectionArgs = new String[]{category.getId().toString(),
                getSearchWhere(args),
                getApp().getCurrentMenuIdString(),
        };

        final String[] projection = new String[]{"name", "id", "_id", "menu_id", "color", "mapped"};

        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_ITEMS_IN_CATEGORY, projection, null, selectionArgs, null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_menu_items_from_categories, container, false);
        itemsGridView = (GridView) view.findViewById(R.id.display_menu_list_items_tiles);

        itemsGridView.setFastScrollEnabled(true);
        itemsGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ((TextView) view.findViewById(R.id.category_name)).setText(category.getName());

        MenuItemSelectionListener menuItemSelectionListener = new MenuItemSelectionListener();
        itemsGridView.setOnItemClickListener(menuItemSelectionListener);
        itemsGridView.setOnItemLongClickListener(menuItemSelectionListener);

        itemsGridView.setOnTouchListener(new SettingsGestureListener(getActivity()));

        view.findViewById(R.id.button_back).setOnClickListener(this::returnToCategories);

        if (savedInstanceState != null && itemsAdapter != null) {
            itemsGridView.setAdapter(itemsAdapter);
        } else {
            // The adapter starts with a null cursor and relies on the base onLoadFinished, which
            // fills it only if it is a CursorAdapter.
            itemsAdapter = new SimpleItemAdapter(getActivity(), R.layout.listview_item_menu_item, null, new String[]{"name", "color"}, new int[]{R.id.item_name}, 0);
            itemsGridView.setAdapter((SimpleItemAdapter) itemsAdapter);
            getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
        }
        return view;
    }

    private void returnToCategories(View v) {
        ComposeOrderActivity activity = (ComposeOrderActivity) getActivity();
        // getActivity returns null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            activity.changeMenuDisplayFragment(6, null, false);
        }
    }

}
