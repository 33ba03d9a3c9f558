/*
 * Shows the items of one e-menu category in a grid beside a list of the menu's categories, both
 * filled by cursor loaders on the bistro content provider. onCreate resolves the selected category
 * from the fragment arguments. onCreateView then reads the menu from the arguments, binds and
 * styles the views, and starts two loaders: id 1, handled by this fragment, queries the items of
 * the current category, and id 2, handled by cursorLoaderCallbacks, queries the categories of the
 * menu. Both loaders read menu, so it has to be set before they start. reload restarts the items
 * loader and refreshes the category description, and setCurrentCategory changes which category a
 * later reload uses.
 */
package org.velterix.galmelor.fragments.emenu;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.beans.Category;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.CategoriesInItemsAdapter;
import org.velterix.galmelor.adapters.emenu.ItemsAdapter;
import org.welroria.generated.CategoryTableWelroRia;

/**
 * Implements EmenuReloadListener through reload(), which re-queries items for whatever
 * currentCategory holds at that moment.
 */
public class EmenuItemsFragment extends AbstractEmenuItemsFragment implements EmenuReloadListener {

    @Override
    public int getViewId() {
        return R.layout.fragment_emenu_items;
    }

    @BindView(R.id.categories_recycler)
    RecyclerView categoriesRecycler;
    @BindView(R.id.localization_name)
    TextView textLocalizationName;
    @BindView(R.id.return_arrow)
    ImageView arrow;
    @BindView(R.id.settings_return)
    TextView settingsReturn;
    @BindView(R.id.description)
    TextView description;
    /**
     * Optional in the layout: it is bound with a plain lookup, so it can be null, and onCreateView
     * checks it before colouring it.
     */
    @BindView(R.id.return_container)
    @Nullable
    View returnContainer;
    /**
     * Set in onCreate from the arguments or later through setCurrentCategory; while it is null,
     * the items loader is not started, the name label is empty and the description is hidden.
     */
    public Category currentCategory = null;
    /**
     * Created in onCreateView before loader 2 is restarted, which matters because the category
     * loader callbacks write into it without a null check.
     */
    public CategoriesInItemsAdapter categoriesAdapter;
    /**
     * Read from the arguments in onCreateView; both loaders put its id into their selection
     * arguments.
     */
    public Menu menu;

    /**
     * Static accessors that return the given fragment's fields as they stand, including null
     * before onCreateView has run.
     */
    public static CategoriesInItemsAdapter getCategoriesAdapter(EmenuItemsFragment fragment) {
        return fragment.categoriesAdapter;
    }

    public static Menu getMenu(EmenuItemsFragment fragment) {
        return fragment.menu;
    }

    public Category getCategoryById(String idCategory) {
        // Builds the where clause by quoting the id, so "42" gives id ='42', and returns the first
        // matching category as CategoryTableWelroRia.getFirst yields it.
        return CategoryTableWelroRia.getFirst("id ='" + idCategory + "'", null);
    }

    /**
     * Callbacks for loader id 2, which lists the categories of the current menu in
     * categoriesRecycler.
     */
    public LoaderManager.LoaderCallbacks cursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            //CursorLoader to fill recycler with categories
            String[] parametersArray = new String[]{
                menu.getId().toString()
            };
            // The selection is null, so the menu id reaches the provider only as the single
            // selection argument; the projection lists the columns requested for each category
            // row.
            return new CursorLoader(getActivity(), BistroContentProvider.URI_PROVIDER_CATEGORIES, new String[]{"name",
                    "id", "_id", "image_medium_path", "image_medium_path",
                    "color", "menu_id"}, null, parametersArray, null);
        }

        @Override
        public void onLoadFinished(Loader loader, Cursor data) {
            //update recycler with categories
            if (data != null && !data.isClosed()) {
                categoriesAdapter.setCursor(data);
                categoriesAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // Drops the cursor so the adapter no longer holds one that the loader is releasing.
            categoriesAdapter.setCursor(null);
        }
    };

    public EmenuItemsFragment() {
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the selected category id under bundle_current_selected_category; the lookup runs
        // before onCreateView, so currentCategory is known when the views are built.
        Bundle currentCategoryBundle = getArguments();
        String selectedCategory = currentCategoryBundle.getString("bundle_current_selected_category");
        currentCategory = getCategoryById(selectedCategory);
    }

    /**
     * Creates loader id 1, which reload also restarts. onCreateView starts it only when
     * currentCategory is non-null, because this method dereferences currentCategory.
     */
    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shows the progress layout over the items recycler before the query begins.
        showProgressLayout(null, recyclerItems);
        //CursorLoader to fill items recycler
        String[] parametersArray = new String[]{
            currentCategory.getId().toString(),
            getSearchWhere(args),
            menu.getId().toString()
        };
        // With a null selection, the three values reach the provider only as ordered selection
        // arguments: category id, then the search clause derived from the filter bundle, then menu
        // id. Only the id column is requested.
        return new CursorLoader(getActivity(), BistroContentProvider.URI_PROVIDER_ITEMS_IN_CATEGORY, new String[]{"id"}, null, parametersArray, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout given by getViewId; binding has to come next, because
        // every bound field is used below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);
        // The progress label is forced to white.
        TextView emenuProgressLabel = (TextView) progressLayout.findViewById(R.id.progress_label);
        emenuProgressLabel.setTextColor(ContextCompat.getColor(getBistroActivity(), R.color.white));

        //set current menu
        menu = (Menu) getArguments().getSerializable("bundle_current_menu_fragment");

        //set localization label
        setLocalizationNameLabel();

        // Title and description fonts and colours come from the e-menu display settings for each
        // view type.
        textLocalizationName.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));
        textLocalizationName.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.title));

        description.setTypeface(PBLEmenuDisplayUtils.getFont(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));
        description.setTextColor(PBLEmenuDisplayUtils.getTextColor(getBistroActivity(), PBLEmenuDisplayUtils.eMenuViewType.description));

        // The description is shown, rendered from HTML, only when a category is selected and its
        // description is not empty; reload repeats this same check.
        if (currentCategory != null && !TextUtils.isEmpty(this.currentCategory.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(this.currentCategory.getDescription()));
        } else {
            description.setVisibility(View.GONE);
        }

        // Items grid: numberOfColumns sets the column count, and setRecyclerItemsSize sizes the
        // recycler against that grid manager.
        itemsAdapter = new ItemsAdapter(this);
        gridLayoutManager = new GridLayoutManager(getBistroActivity(), numberOfColumns);
        recyclerItems.setAdapter(itemsAdapter);
        recyclerItems.setHasFixedSize(true);
        recyclerItems.setLayoutManager(gridLayoutManager);
        setRecyclerItemsSize(recyclerItems, gridLayoutManager);

        recyclerItems.setNestedScrollingEnabled(false);

        // Categories run horizontally in portrait and vertically otherwise.
        categoriesAdapter = new CategoriesInItemsAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBistroActivity(), PBLDisplayUtils.isPortrait(getBistroActivity()) ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
        categoriesRecycler.setHasFixedSize(true);
        categoriesRecycler.setLayoutManager(layoutManager);
        categoriesRecycler.setAdapter(categoriesAdapter);
        //initialize cursorLoader with passed category
        if (currentCategory != null) getLoaderManager().restartLoader(1, getFilterBundle(), this);
        // restartLoader makes every new view run fresh queries; both loaders rely on menu having
        // been read from the arguments above.
        getLoaderManager().restartLoader(2, null, cursorLoaderCallbacks);

        this.prepareViews(arrow, settingsReturn);

        //BACKGROUND COLORS
        categoriesRecycler.setBackgroundColor(PBLEmenuDisplayUtils.getCategoryBackgroundColor(getBistroActivity()));
        // returnContainer may be absent from the layout, hence the null check; the categories
        // list, the return area and the description all share the category background colour.
        if (returnContainer != null) returnContainer.setBackgroundColor(PBLEmenuDisplayUtils.getCategoryBackgroundColor(getBistroActivity()));
        description.setBackgroundColor(PBLEmenuDisplayUtils.getCategoryBackgroundColor(getBistroActivity()));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter and layout manager from the items recycler and drops the reference
        // once the view is gone.
        recyclerItems.setAdapter(null);
        recyclerItems.setLayoutManager(null);
        recyclerItems = null;
    }

    @Override
    public void reload() {
        // Restarts the items query with the current filter bundle and currentCategory, then
        // applies the same description rule as onCreateView.
        getLoaderManager().restartLoader(1, getFilterBundle(), this);
        if (currentCategory != null && !TextUtils.isEmpty(this.currentCategory.getDescription())) {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(this.currentCategory.getDescription()));
        } else {
            description.setVisibility(View.GONE);
        }
    }

    public void setCurrentCategory(Category currentCategory) {
        // Only stores the category; the items and description change on the next reload, and the
        // label changes on the next setLocalizationNameLabel call.
        this.currentCategory = currentCategory;
    }

    /**
     * Requires textLocalizationName to be bound, which is why onCreateView calls it after
     * ButterKnife.bind.
     */
    public void setLocalizationNameLabel() {
        // Leaves the label empty if currentCategory is null.
        textLocalizationName.setText(currentCategory != null ? currentCategory.getName() : null);
    }

    @Override
    public int getRadioButtonId() {
        return R.id.menu;
    }

}
