/*
 * Shows a searchable grid of menu items with a free-text filter. Each text change stores the
 * trimmed filter and restarts loader 1, whose CursorLoader queries items across the allowed menus,
 * using a WHERE clause built from the bundle's constraint plus an IN clause over menu ids. Item
 * pages arrive through onLoadItemsWithSizes, which either replaces or extends the adapter's list
 * and moves the paging offset forward. onCreateView must bind views and create the adapter before
 * the first reload, because both the loader callbacks and the page handler use them.
 */
package org.velterix.galmelor.fragments.emenu;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;

import java.lang.reflect.Field;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.ItemsAdapter;
import org.velterix.galmelor.interfaces.EmenuItemsListener;
import org.velterix.galmelor.interfaces.OnLoadItemsWithSizesListener;
import org.velterix.galmelor.tasks.LoadItemsWithSizesTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;
import org.velterix.galmelor.utils.PBStringUtils;

public class EmenuSearchFragment extends AbstractEmenuItemsFragment implements EmenuReloadListener, EmenuItemsListener, OnLoadItemsWithSizesListener {

    /**
     * Bundle key read by buildFilterSelection; an absent or empty value means no text filter.
     */
    private final static String FILTER_CONSTRAINT = "bundle_filter_constraint";

    @BindView(R.id.edit_menu_filter)
    EditText filterText;

    @BindView(R.id.clear_menu_filter)
    ImageView imageClearFilter;

    @BindView(R.id.localization_name)
    TextView textLocalizationName;

    @BindView(R.id.search_icon)
    ImageView searchIcon;

    @BindView(R.id.background_image)
    ImageView background;

    @BindView(R.id.emenu_header)
    View header;

    @BindView(R.id.search_header)
    View searchHeader;

    @BindView(R.id.divider2)
    View divider2;

    @BindView(R.id.divider)
    View divider;

    /**
     * Paging position, which onLoadItemsWithSizes resets to 0 on a fresh list and then advances by
     * 20 per page received.
     */
    public long offset = 0;

    /**
     * Set from each response's hasNextPage and starts true before any page has loaded.
     */
    public boolean hasMorePages = true;

    @Override
    public ItemsAdapter getItemsAdapter() {
        return itemsAdapter;
    }

    /**
     * Returns either an empty string or a full WHERE clause matching the constraint as a substring
     * of name, barcode or supplier_code, with '$' as the LIKE escape character.
     */
    public final String buildFilterSelection(Bundle bundle) {

        // A bundle that is null, lacks the key or holds an empty string produces "", meaning no
        // text condition.
        if (bundle != null && bundle.containsKey(FILTER_CONSTRAINT) && !bundle.getString(FILTER_CONSTRAINT, "").isEmpty()) {
            // Placeholders 1 to 3 are column names and 4 is the pattern; if the escaped constraint
            // is "ab", the result is WHERE (q.name LIKE '%ab%' ESCAPE '$' OR q.barcode LIKE '%ab%'
            // ESCAPE '$' OR q.supplier_code LIKE '%ab%' ESCAPE '$').
            return String.format("WHERE (q.%1$s LIKE '%4$s' ESCAPE '$' OR q.%2$s LIKE '%4$s' ESCAPE '$' OR q.%3$s LIKE '%4$s' ESCAPE '$')",
                                 "name",
                                 "barcode",
                                 "supplier_code",
                                 '%' + PBStringUtils.escapeFilterString(bundle.getString(FILTER_CONSTRAINT)) + '%');
        } else {
            return "";
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        try {
            String selection = buildFilterSelection(bundle);
            // With simple access the menu ids come from the activity's current menu list;
            // otherwise they come from the menus saved in the e-menu preferences.
            String whereIn = PBLDbUtils.in(
                    "menu_id",
                    getBistroActivity().isSimpleAccess() ?
                            getBistroActivity().getCurrentMenuList()
                            : Menu.getMenuIds(PBLPreferencesUtils.getEmenuMenusList(), getApp()));

            // The progress layout is shown over the item list before loading starts.
            showProgressLayout(null, this.recyclerItems);
            // Only the id column is projected, and the two clauses travel to the provider in the
            // selection-args slot in the order WHERE text, then IN clause.
            return new CursorLoader(getActivity(),
                                    BistroContentProvider.URI_PROVIDER_ITEMS_IN_ALL_MENUS,
                                    new String[]{"id"},
                                    null,
                                    new String[]{selection, whereIn},
                                    null);
        } catch (Exception e) {
            // Any failure while building the query is logged and the method returns null instead
            // of a loader.
            Log.e(this.getClass().getSimpleName(), e.toString(), e);
        }

        return null;
    }

    public final View.OnClickListener clearFilterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing happens only when text exists, so an already empty field does not trigger a
            // redundant reload through filterWatcher.
            if (!TextUtils.isEmpty(filterText.getText())) {
                filterText.setText("");
            }
        }
    };

    public final TextWatcher filterWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String filter = s.toString();

            // Whitespace-only input becomes null, so "   " reloads exactly like an empty field.
            if (filter.trim().isEmpty()) {
                filter = null;
            }

            // menuFilter belongs to the base class; every keystroke restarts the loader with the
            // new value.
            menuFilter = filter;
            reload();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must come before any use of the annotated fields below.
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);

        PBEmenuDisplayUtils.setBackgroundIcon(background, getApp());
        header.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));
        searchHeader.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

        // The progress layout starts hidden until onCreateLoader shows it.
        progressLayout.setVisibility(View.GONE);

        if (view != null) {
            ((TextView) view.findViewById(R.id.progress_label)).setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.white));
        }

        textLocalizationName.setText(getApp().getCurrentLocation().getName());
        textLocalizationName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        textLocalizationName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

        // The adapter and the layout manager are created before the first reload so that loaded
        // results have a target.
        itemsAdapter = new ItemsAdapter(this);
        int numColumns = PBDisplayUtils.calculateNumberOfColumnsInGridEmenu(getBistroActivity());
        gridLayoutManager = new GridLayoutManager(getBistroActivity(), numColumns);
        recyclerItems.setAdapter(itemsAdapter);
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(gridLayoutManager);
        // Item sizing is derived from the recycler and the grid manager after both are attached.
        setRecyclerItemsSize(recyclerItems, gridLayoutManager);

        // The watcher is attached before the explicit reload; attaching it does not fire for text
        // already present, so the first load comes from reload below.
        filterText.addTextChangedListener(filterWatcher);
        imageClearFilter.setOnClickListener(clearFilterListener);

        reload();

        // mutate gives each icon its own drawable state, so tinting it with the button colour does
        // not recolour other users of the same drawable.
        searchIcon.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
        imageClearFilter.getDrawable().mutate().setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(getBistroActivity()), PorterDuff.Mode.SRC_ATOP);
        // Set the edit text's cursor drawable through reflection
        try{
            // Writes the private TextView field mCursorDrawableRes to change the cursor resource;
            // if the field is absent or inaccessible, the exception is logged and the default
            // cursor remains.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(filterText, PBLEmenuDisplayUtils.getMainColorRawId());
        }catch(Exception e) {
            Log.e(this.getClass().getSimpleName(), e.toString(), e);
        }

        divider.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        divider2.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(getBistroActivity()));
        ((TextView)view.findViewById(R.id.progress_label)).setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        ((TextView)view.findViewById(R.id.progress_label)).setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        return view;
    }

    @Override
    public void onLoadItemsWithSizes(LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse response) {
        // A response marked clearList replaces the list and restarts paging; otherwise its items
        // are appended.
        if (response.clearList) {
            itemsAdapter.getItems().clear();
            offset = 0;
        }
        itemsAdapter.getItems().addAll(response.itemList);
        itemsAdapter.notifyDataSetChanged();
        // The offset moves by a fixed 20 per response, so a cleared list followed by one page
        // leaves offset at 20, and a second appended page leaves it at 40.
        offset += 20;
        hasMorePages = response.hasNextPage;
    }

    @Override
    public void reload() {
        // Restarting loader 1 discards any load in progress and rebuilds the query from the
        // current filter bundle, with this fragment as the callbacks.
        getLoaderManager().restartLoader(
                1,
                getFilterBundle(),
                this);
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_emenu_search;
    }

    @Override
    public int getRadioButtonId() {
        return R.id.search;
    }

}
