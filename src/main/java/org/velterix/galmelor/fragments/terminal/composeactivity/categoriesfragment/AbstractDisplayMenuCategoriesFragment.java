package org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import androidx.annotation.NonNull;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.BistroContentProvider;

import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.utils.PBStringUtils;

import java.util.UUID;

/**
 * Base of the menu fragments that show the categories of the current menu beside (or before) the
 * items of the chosen one: loader 2 loads the categories (with a filter, those having an active
 * item or set whose name, barcode, supplier code or size matches), loader 1 the items of
 * currentCategoryId; the loaders are queried as the TM menu fragments query them.
 */
public abstract class AbstractDisplayMenuCategoriesFragment extends AbstractDisplayMenuFragment {
    public AbsListView categoriesList;
    public CursorAdapter categoriesAdapter;
    public UUID currentCategoryId;

    public AbsListView getCategoriesList() {
        return categoriesList;
    }

    /** Reloads the categories, and with items also the items of the chosen category. */
    public void restartLoader(boolean items) {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().restartLoader(LOADER_ID_CATEGORIES, getFilterBundle(), this);
        if (items) {
            getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID_ITEMS) {
            String[] selectionArgs = new String[]{currentCategoryId != null ? currentCategoryId.toString() : "",
                    getSearchWhere(args), getApp().getCurrentMenuIdString()};
            return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_ITEMS_IN_CATEGORY,
                    new String[]{"name", "id", "_id", "menu_id", "color", "mapped"}, null, selectionArgs, null);
        }
        String where = null;
        if (args != null && !TextUtils.isEmpty(args.getString(BUNDLE_FILTER_CONSTRAINT))) {
            String itemText = String.format("i.category_id=categories.id AND i.active=1"
                            + " AND i.hide_on_menu=0 AND m.active=1 AND m.hide_on_menu=0"
                            + " AND (i.name LIKE '%%%1$s%%' ESCAPE '$'"
                            + " OR m.barcode LIKE '%%%1$s%%' ESCAPE '$' OR m.supplier_code"
                            + " LIKE '%%%1$s%%' ESCAPE '$' OR i.barcode LIKE '%%%1$s%%'"
                            + " ESCAPE '$' OR m.size LIKE '%%%1$s%%' ESCAPE '$')",
                    PBStringUtils.escapeFilterString(args.getString(BUNDLE_FILTER_CONSTRAINT)).replace("'", "''"));
            where = String.format("EXISTS (SELECT i.name FROM items i LEFT JOIN meal_sizes m ON i.id=m.item_id WHERE %s)"
                    + " OR EXISTS (SELECT i.name FROM item_sets i LEFT JOIN meal_sizes m ON i.id=m.item_set_id WHERE %s)", itemText, itemText);
        }
        return new CursorLoader(getBistroActivity(), BistroContentProvider.URI_PROVIDER_CATEGORIES,
                new String[]{"name", "id", "_id", "image_medium_path", "color", "menu_id"}, where,
                new String[]{getApp().getCurrentMenuIdString()}, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ID_CATEGORIES) {
            if (categoriesAdapter != null && data != null && !data.isClosed()) {
                categoriesAdapter.swapCursor(data);
            }
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (loader.getId() == LOADER_ID_CATEGORIES) {
            if (categoriesAdapter != null) {
                Cursor old = categoriesAdapter.swapCursor(null);
                if (old != null) {
                    old.close();
                }
            }
        } else {
            super.onLoaderReset(loader);
        }
    }
}
