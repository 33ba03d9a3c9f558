/*
 * Shows the menu's categories as a grid of tiles and, on a tap, asks the activity to switch to an
 * item view for that category. onCreateView picks the tile column count from the menu size and the
 * device size, attaches the adapter and starts loader 2. onCreateLoader builds the categories
 * query and can narrow it with a text filter. onLoadFinished feeds the resulting cursor into the
 * tile adapter, and onLoaderReset detaches that cursor and closes it.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.itemmenu.CategoriesToItemsAdapter;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBStringUtils;

public class DisplayMenuCategoriesToItemsFragment extends AbstractDisplayMenuCategoriesFragment {
    /**
     * Kept as a field so the same listener instance is set on the grid each time the view is
     * created.
     */
    public AdapterView.OnItemClickListener categoryClickListener = this::onCategoryItemClicked;

    public DisplayMenuCategoriesToItemsFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_menu_categories_to_items, container, false);
        categoriesList = (android.widget.GridView) v.findViewById(R.id.display_menu_list_categories_tiles);

        categoriesList.setFastScrollEnabled(true);

        int numColumns;
        double size = PBLPreferencesUtils.getMenuSize(1.0d);

        // The base count is 4 columns at a size of 0.6 or less and 2 at 1.4 or more. A size of at
        // least 1.2 also gives 2 when deviceSize is 8.1 or less; every other case gives 3. For
        // example, a size of 1.3 gives 2 columns on a device with deviceSize 8 and 3 on one with
        // deviceSize 10.
        if (size <= 0.6d) {
            numColumns = 4;
        } else if (size >= 1.4d || (size >= 1.2d && PBDisplayUtils.deviceSize(getBistroActivity()) <= 8.1)) {
            numColumns = 2;
        } else {
            numColumns = 3;
        }

        // Any device with deviceSize above 11 gets one extra column, so a size of 0.5 there gives
        // 5 columns.
        if (PBDisplayUtils.deviceSize(getBistroActivity()) > 11.0) {
            numColumns += 1;
        }

        ((android.widget.GridView) categoriesList).setNumColumns(numColumns);

        categoriesList.setOnItemClickListener(categoryClickListener);

        // An adapter that survived a recreation is reused without reloading. Otherwise a new
        // adapter is attached and loader 2 fills it.
        if (savedInstanceState == null || categoriesAdapter == null) {
            categoriesAdapter = new CategoriesToItemsAdapter(getApp(), null, 1);
            categoriesList.setAdapter(categoriesAdapter);

            getLoaderManager().restartLoader(2, getFilterBundle(), this);
        } else {
            categoriesList.setAdapter(categoriesAdapter);
        }

        return v;
    }

    /**
     * Packs the tapped category's id as a string into the bundle for the activity's fragment
     * change, which is called with 8 and false.
     */
    private void onCategoryItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ComposeOrderActivity activity = (ComposeOrderActivity) getActivity();
        if (activity != null) {
            currentCategoryId = PBLUtils.findId(categoriesAdapter, position);
            Bundle bundle = new Bundle();
            bundle.putString("bundle_current_selected_category", currentCategoryId.toString());
            activity.changeMenuDisplayFragment(8, bundle, false);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String constraint = null;
        // The filter text is escaped before it goes into the query, and each LIKE clause names '$'
        // as its escape character. A filter of tea becomes i.name LIKE '%tea%', and the same
        // pattern is applied to every column in the list.
        if (bundle != null && bundle.containsKey("bundle_filter_constraint")) {
            constraint = bundle.getString("bundle_filter_constraint");
            constraint = PBStringUtils.escapeFilterString(constraint);
            String categoriesConstraint = String.format("i.category_id=categories.id AND i.active=1 AND "
                    + "i.hide_on_menu=0 AND "
                    + "m.active=1 AND "
                    + "m.hide_on_menu=0 AND "
                    + "(i.name LIKE '%%%1$s%%' ESCAPE '$' OR "
                    + "m.barcode LIKE '%%%1$s%%' ESCAPE '$' OR "
                    + "m.supplier_code LIKE '%%%1$s%%' ESCAPE '$' OR "
                    + "i.barcode LIKE '%%%1$s%%' ESCAPE '$' OR "
                    + "m.size LIKE '%%%1$s%%' ESCAPE '$')", constraint);

            // A category matches if at least one item, or at least one item set, in that category
            // passes the same active, visible and text conditions. Each of the two EXISTS
            // subqueries receives a copy of the condition.
            constraint = String.format("EXISTS (SELECT i.name FROM items i LEFT JOIN meal_sizes m ON i.id=m.item_id"
                    + " WHERE %s) OR EXISTS (SELECT i.name FROM item_sets i LEFT JOIN meal_sizes m ON i.id=m.item_set_id"
                    + " WHERE %s)", categoriesConstraint, categoriesConstraint
            );
        }
        // The current menu id is the only selection argument. The projection also includes _id,
        // which cursor adapters use.
        String selectedMenu = getApp().getCurrentMenuIdString();
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_CATEGORIES, new String[]{"name", "id", "_id", "image_medium_path", "image_medium_path", "color", "menu_id"}, constraint, new String[]{
                selectedMenu
        }, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 2:
                // The empty-menu toast is shown only when no menu filter is set. An empty result
                // from a search therefore gives no warning.
                if (data != null && !data.isClosed() && data.getCount() == 0 && isAdded() && TextUtils.isEmpty(getBistroActivity().getMenuFilter())) {
                    getApp().showToast(R.string.bistro_toast_empty_menu, Toast.LENGTH_SHORT);
                }
                // Cursors that arrive after the fragment is detached are not used. If the adapter
                // was lost but the grid still exists, a new adapter is attached before the cursor
                // is swapped in.
                if (isAdded()) {
                    if (categoriesAdapter != null) {
                        categoriesAdapter.swapCursor(data);
                    } else if (categoriesList != null) {
                        categoriesAdapter = new CategoriesToItemsAdapter(getApp(), null, 1);
                        categoriesList.setAdapter(categoriesAdapter);
                        categoriesAdapter.swapCursor(data);
                    }
                }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (categoriesAdapter != null) {
            // swapCursor hands back the old cursor without closing it, so it is closed here.
            Cursor cursor = categoriesAdapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
