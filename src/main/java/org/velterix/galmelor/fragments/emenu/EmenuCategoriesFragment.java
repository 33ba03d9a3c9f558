/*
 * Shows the categories of one Menu in a grid. onCreateView reads the Menu from the fragment
 * arguments, styles the header, sizes the grid and attaches a CategoriesAdapter with no cursor,
 * then restarts loader 2 with the current filter. onCreateLoader builds a CursorLoader on the
 * categories provider URI, passing the menu id. When a filter is set, it adds an SQL clause that
 * keeps only categories with a matching active, visible item or item set. onLoadFinished hands the
 * cursor to the adapter, and reload() repeats the restart with the current menuFilter.
 */
package org.velterix.galmelor.fragments.emenu;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils.eMenuViewType;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.CategoriesAdapter;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;
import org.velterix.galmelor.utils.PBStringUtils;

public class EmenuCategoriesFragment extends AbstractEmenuFragment implements EmenuReloadListener, LoaderManager.LoaderCallbacks<Cursor> {

    @BindView(R.id.categories_or_items)
    RecyclerView recyclerCategories;

    @BindView(R.id.background_image)
    ImageView background;

    @BindView(R.id.emenu_header)
    View header;

    @BindView(R.id.localization_name)
    TextView textLocalizationName;

    @BindView(R.id.settings_return)
    TextView settingsReturn;

    @BindView(R.id.return_arrow)
    ImageView arrow;

    /**
     * Read from the fragment arguments in onCreateView, and must be set before restartLoader
     * because onCreateLoader reads its id.
     */
    public Menu menu;
    public CategoriesAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emenu_categories, container, false);
        ButterKnife.bind(this, v);

        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());
        header.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        initializeProgressLayout(v);

        menu = (Menu) getArguments().getSerializable("bundle_current_menu_fragment");
        // Any exception while building the "location - menu" label, such as a missing current
        // location, is only logged and leaves the label text unchanged.
        try {
            textLocalizationName.setText(String.format("%s - %s",
                    getApp().getCurrentLocation().getName(), menu.getName()));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.toString(), e);
        }

        // With a single menu there is nowhere to go back to. INVISIBLE hides the back layout but
        // keeps its space, so the header layout does not shift.
        if (getArguments() != null && getArguments().getBoolean("bundle_one_menu", false))
            v.findViewById(R.id.back_layout).setVisibility(View.INVISIBLE);

        textLocalizationName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), eMenuViewType.title));
        textLocalizationName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), eMenuViewType.title));

        int numberColumns = PBDisplayUtils.calculateNumberOfColumnsInGridEmenu(getBistroActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getBistroActivity(), numberColumns);
        // The adapter starts with no cursor; onLoadFinished supplies one and onLoaderReset removes
        // it.
        adapter = new CategoriesAdapter(this, null);
        recyclerCategories.setAdapter(adapter);
        recyclerCategories.setHasFixedSize(true);
        recyclerCategories.setLayoutManager(layoutManager);
        setRecyclerItemsSize(recyclerCategories, layoutManager);
        // Id 2 is the only id onLoadFinished handles. restartLoader, not initLoader, makes the
        // current filter bundle take effect.
        getLoaderManager().restartLoader(2, getFilterBundle(), this);

        prepareViews(arrow, settingsReturn);

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The progress layout replaces the grid each time a loader is created, including on each
        // reload().
        showProgressLayout(null, new View[]{recyclerCategories});
        String query = null;
        if (args != null && args.containsKey("bundle_filter_constraint")) {
            // Each LIKE below declares '$' as its escape character, so '$' in the escaped string
            // marks the next character as literal.
            String filterString = PBStringUtils.escapeFilterString(
                    args.getString("bundle_filter_constraint"));
            // In the format, %% becomes a literal % and %1$s inserts the filter three times. For
            // the filter soup this gives i.name LIKE '%soup%' ESCAPE '$', and the same pattern on
            // barcode and supplier_code.
            query = String.format(
                    "i.category_id=categories.id AND " +
                    "i.active=1 AND i.hide_on_menu=0 AND " +
                    "m.active=1 AND m.hide_on_menu=0 AND " +
                    "(i.name LIKE '%%%1$s%%' ESCAPE '$' " +
                    "OR m.barcode LIKE '%%%1$s%%' ESCAPE '$' " +
                    "OR m.supplier_code LIKE '%%%1$s%%' ESCAPE '$')", filterString);

            // The condition is used twice, once for items and once for item sets, both joined to
            // meal_sizes. i.category_id=categories.id ties each subquery to the outer category
            // row, so a category is kept if either kind of entry matches.
            query = String.format(
                "EXISTS (SELECT i.name FROM items i " +
                        "LEFT JOIN meal_sizes m ON i.id=m.item_id " +
                    "WHERE %1$s) " +
                "OR EXISTS (SELECT i.name FROM item_sets i " +
                        "LEFT JOIN meal_sizes m ON i.id=m.item_set_id " +
                    "WHERE %1$s)", query);
        }

        String[] args1 = new String[] { menu.getId().toString() };

        return new CursorLoader(getActivity(), BistroContentProvider.URI_PROVIDER_CATEGORIES,
                new String[]{
                        "name",
                        "id",
                        "_id",
                        "image_medium_path",
                        "image_medium_path",
                        "color",
                        "menu_id"
                }, query, args1, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        hideProgressLayout(new View[]{recyclerCategories});
        switch (loader.getId()) {
            case 2:
                // Empty-result toast: it needs an open cursor with zero rows and an attached
                // fragment. With a filter set it appears only when the filter is empty text. For
                // example, "" shows it, "xyz" with no hits does not, and null shows it.
                if (cursor != null && !cursor.isClosed() && cursor.getCount() == 0 && isAdded()) {
                    if (menuFilter != null) {
                        if (menuFilter.isEmpty())
                            getApp().showToast(R.string.bistro_toast_empty_menu, 0);
                    } else
                        getApp().showToast(R.string.bistro_toast_empty_menu, 0);
                }
                // Cursors from any other loader id fall through the switch and are never given to
                // the adapter.
                adapter.setCursor(cursor);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter when the loader is reset, so the adapter does not
        // keep reading it.
        adapter.setCursor(null);
    }

    /**
     * Moves the adapter's cursor to position and returns its "id" column as text, or null when
     * there is no cursor yet. The position must lie within the cursor's rows.
     */
    public String getCategory(int position) {
        String result = null;
        if (adapter.getCursor() != null) {
            adapter.getCursor().moveToPosition(position);
            result = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("id"));
        }
        return result;
    }

    @Override
    public void reload() {
        // Uses the same loader id and the current menuFilter, so a changed filter leads to a new
        // query through onCreateLoader.
        getLoaderManager().restartLoader(2, getFilterBundle(), this);
    }

    @Override
    public Bundle getFilterBundle() {
        // Returning null means onCreateLoader adds no filter clause, so the query passes no
        // selection.
        if (menuFilter == null) return null;
        else {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_filter_constraint", menuFilter);
            return bundle;
        }
    }

    @Override
    public int getRadioButtonId() {
        return R.id.menu;
    }

    public Menu getMenu() {
        return menu;
    }
}
