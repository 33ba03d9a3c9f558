/*
 * Builds a menu screen with a small category list beside a grid of item image tiles. onCreateView
 * picks the grid's column count from the menu size and device size. It creates new adapters every
 * time the view is built and starts loader 2. Tapping a category stores its id on the fragment and
 * the activity, restarts loader 1 and scrolls the tiles back to the top.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.itemmenu.SimpleImageItemAdapter;
import org.velterix.galmelor.adapters.itemmenu.SmallCategoriesAdapter;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.gestures.SettingsGestureListener;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class DisplayMenuImageCategoriesAndItemsFragment extends AbstractDisplayMenuCategoriesFragment {

    public GridView itemsGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_menu_image_categories_and_items, container, false);
        categoriesList = (ListView) v.findViewById(R.id.display_menu_list_categories);
        itemsGrid = v.findViewById(R.id.display_menu_list_items);

        int numColumns;
        double size = PBLPreferencesUtils.getMenuSize(1.0d);
        // A size of 0.6 or less gives 4 columns, 1.2 or more gives 2, and anything in between
        // gives 3.
        if (size <= 0.6d) {
            numColumns = 4;
        } else if (size >= 1.2d) {
            numColumns = 2;
        } else {
            numColumns = 3;
        }

        // Any device with deviceSize above 11 gets two extra columns, so a size of 1.0 gives 5
        // columns there.
        if (PBDisplayUtils.deviceSize(getBistroActivity()) > 11.0) {
            numColumns += 2;
        }

        itemsGrid.setNumColumns(numColumns);
        itemsGrid.setFastScrollEnabled(true);

        // Unlike the list-based screen, this one does not keep adapters from a saved state. Each
        // new view gets new adapters and a fresh load.
        categoriesAdapter = new SmallCategoriesAdapter(getApp(), null, 1);
        itemsAdapter = new SimpleImageItemAdapter(getApp(), R.layout.gridview_item_menu_tile_item, null, new String[]{"image_medium_path"}, new int[]{R.id.item_menu_image}, 0);

        categoriesList.setAdapter(categoriesAdapter);
        itemsGrid.setAdapter(itemsAdapter);
        itemsGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getLoaderManager().restartLoader(2, getFilterBundle(), this);

        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoriesList.setOnItemClickListener(this::onCategoryItemClicked);

        itemsGrid.setOnTouchListener(new SettingsGestureListener(getActivity()));

        AbstractDisplayMenuFragment.MenuItemSelectionListener listener = new AbstractDisplayMenuFragment.MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(listener);
        itemsGrid.setOnItemLongClickListener(listener);

        return v;
    }

    /**
     * The order matters here. The activity and currentCategoryId are updated before loader 1
     * restarts, so the filter bundle already holds the new category id.
     */
    private void onCategoryItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ComposeOrderActivity activity = (ComposeOrderActivity) getActivity();
        if (activity != null) {
            activity.setSelectedCategories(position);
            currentCategoryId = PBLUtils.findId(categoriesAdapter, position);
            getLoaderManager().restartLoader(1, getFilterBundle(), this);
            itemsGrid.smoothScrollToPositionFromTop(0, 0, 10);
        }
    }

}
