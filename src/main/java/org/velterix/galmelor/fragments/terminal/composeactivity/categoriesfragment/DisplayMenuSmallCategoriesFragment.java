/*
 * Builds a menu screen with a compact category list beside a grid of item names, with no
 * size-based layout changes. Each onCreateView creates fresh adapters, attaches them and starts
 * loader 2. Tapping a category updates the activity and currentCategoryId, then restarts loader 1
 * with the resulting filter bundle.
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

import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.itemmenu.SimpleItemAdapter;
import org.velterix.galmelor.adapters.itemmenu.SmallCategoriesAdapter;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.gestures.SettingsGestureListener;

public class DisplayMenuSmallCategoriesFragment extends AbstractDisplayMenuCategoriesFragment {

    public GridView itemsGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_menu_small_categories, container, false);
        categoriesList = (ListView) v.findViewById(R.id.display_menu_list_categories);
        itemsGrid = v.findViewById(R.id.display_menu_list_items);

        itemsGrid.setFastScrollEnabled(true);

        // New adapters start with no cursor. They stay empty until a loader delivers data.
        categoriesAdapter = new SmallCategoriesAdapter(getApp(), null, 1);
        itemsAdapter = new SimpleItemAdapter(getActivity(), R.layout.listview_item_menu_item, null, new String[]{"name"}, new int[]{R.id.item_name}, 0);

        categoriesList.setAdapter(categoriesAdapter);
        itemsGrid.setAdapter(itemsAdapter);

        itemsGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Loader 2 is restarted on every view creation, including after a recreation from saved
        // state.
        getLoaderManager().restartLoader(2, getFilterBundle(), this);

        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoriesList.setOnItemClickListener(this::onCategoryItemClicked);

        // Touches on the item grid go to the gesture listener. Item taps and long presses are
        // handled separately by the listener set below.
        itemsGrid.setOnTouchListener(new SettingsGestureListener(getActivity()));

        AbstractDisplayMenuFragment.MenuItemSelectionListener listener = new AbstractDisplayMenuFragment.MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(listener);
        itemsGrid.setOnItemLongClickListener(listener);

        return v;
    }

    /**
     * Leaves the view untouched if the fragment is no longer attached to an activity. Otherwise
     * the grid scrolls back to its first item over 10 ms once the reload is requested.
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
