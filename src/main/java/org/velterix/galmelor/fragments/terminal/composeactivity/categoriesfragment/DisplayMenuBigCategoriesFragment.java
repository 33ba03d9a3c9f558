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
import org.velterix.galmelor.adapters.itemmenu.BigCategoriesAdapter;
import org.velterix.galmelor.adapters.itemmenu.SimpleItemAdapter;
import org.velterix.galmelor.gestures.SettingsGestureListener;

/**
 * Big category rows beside a text item grid; choosing a category loads its items into the grid.
 */
public class DisplayMenuBigCategoriesFragment extends AbstractDisplayMenuCategoriesFragment {

    public GridView itemsGrid;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_menu_big_categories, container, false);
        categoriesList = (ListView) v.findViewById(R.id.display_menu_list_categories);
        itemsGrid = v.findViewById(R.id.display_menu_list_items);
        itemsGrid.setFastScrollEnabled(true);

        categoriesAdapter = new BigCategoriesAdapter(getApp(), null, 1);
        itemsAdapter = new SimpleItemAdapter(getActivity(), R.layout.listview_item_menu_item, null, new String[]{"name"}, new int[]{R.id.item_name}, 0);
        categoriesList.setAdapter(categoriesAdapter);
        itemsGrid.setAdapter(itemsAdapter);

        itemsGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getLoaderManager().restartLoader(LOADER_ID_CATEGORIES, getFilterBundle(), this);
        categoriesList.setOnItemClickListener(this::onCategoryItemClicked);

        itemsGrid.setOnTouchListener(new SettingsGestureListener(getActivity()));
        MenuItemSelectionListener listener = new MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(listener);
        itemsGrid.setOnItemLongClickListener(listener);
        return v;
    }

    private void onCategoryItemClicked(AdapterView<?> parent, View view, int position, long id) {
        ComposeOrderActivity activity = (ComposeOrderActivity) getActivity();
        if (activity != null) {
            activity.setSelectedCategories(position);
            currentCategoryId = PBLUtils.findId(categoriesAdapter, position);
            getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
            itemsGrid.smoothScrollToPositionFromTop(0, 0, 10);
        }
    }
}
