/*
 * Builds a two-pane menu screen with a category list on one side and a grid of item names on the
 * other. The grid's column count and the list's width follow the stored menu size. Tapping a
 * category records the choice on the activity and restarts loader 1 with the shared filter bundle.
 * The adapters are kept across a saved-state rebuild if they still exist; otherwise they are
 * created fresh and loader 2 is started. refresh() lets other code redraw the grid without losing
 * its scroll position.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.itemmenu.CategoriesAdapter;
import org.velterix.galmelor.adapters.itemmenu.SimpleItemAdapter;
import org.velterix.galmelor.fragments.terminal.composeactivity.AbstractDisplayMenuFragment;
import org.velterix.galmelor.gestures.SettingsGestureListener;

public class DisplayMenuCategoriesFragment extends AbstractDisplayMenuCategoriesFragment {

    public GridView itemsGrid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_menu_categories, container, false);
        categoriesList = (ListView) v.findViewById(R.id.display_menu_list_categories);
        itemsGrid = v.findViewById(R.id.display_menu_list_items);

        // A size of 1.0 keeps the layout's own width. Any other size sets the list's weight to
        // twice the size, so a size of 0.8 gives a weight of 1.6.
        final double size = PBLPreferencesUtils.getMenuSize(1.0d);
        if (size != 1.0d) {
            categoriesList.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, (float) (2.0d * size)));
        }
        // A smaller menu size fits more columns: 0.5 gives 3 columns, 1.0 gives 2 and 1.5 gives 1.
        if (size <= 0.6d) {
            itemsGrid.setNumColumns(3);
        } else if (size >= 1.4d) {
            itemsGrid.setNumColumns(1);
        } else {
            itemsGrid.setNumColumns(2);
        }
        itemsGrid.setFastScrollEnabled(true);

        itemsGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        categoriesList.setOnItemClickListener(this::onCategoryItemClicked);

        // The grid and the outer container each get their own gesture listener, so the gesture is
        // caught whichever area the touch starts in.
        itemsGrid.setOnTouchListener(new SettingsGestureListener(getActivity()));

        // One listener object handles both the tap and the long press on an item.
        AbstractDisplayMenuFragment.MenuItemSelectionListener listener = new AbstractDisplayMenuFragment.MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(listener);
        itemsGrid.setOnItemLongClickListener(listener);

        v.findViewById(R.id.layout_menu_container).setOnTouchListener(new SettingsGestureListener(getActivity()));

        // Adapters that survived a recreation are reattached as they are. Loader 2 is started only
        // when the adapters are new, so a rotation does not trigger a reload.
        if (savedInstanceState == null || categoriesAdapter == null) {
            categoriesAdapter = new CategoriesAdapter(getApp(), null, 1);
            itemsAdapter = new SimpleItemAdapter(getActivity(), R.layout.listview_item_menu_item, null, new String[]{"name"}, new int[]{R.id.item_name}, 0);

            categoriesList.setAdapter(categoriesAdapter);
            itemsGrid.setAdapter(itemsAdapter);
            getLoaderManager().restartLoader(2, getFilterBundle(), this);
            categoriesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            categoriesList.setAdapter(categoriesAdapter);
            itemsGrid.setAdapter(itemsAdapter);
        }

        return v;
    }

    /**
     * Records the tapped position on the activity and stores the category id found at that adapter
     * position. It then restarts loader 1 so the filter bundle carries the new id, and scrolls the
     * grid back to its top over 10 ms.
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

    /**
     * Does nothing before the fragment is attached or the grid exists. The scroll state is
     * captured first and then handed to the UI thread for the grid to be rebuilt.
     */
    public void refresh() {
        if (isAdded() && itemsGrid != null) {
            final Parcelable state = itemsGrid.onSaveInstanceState();
            getBistroActivity().runOnUiThread(() -> restoreItemsState(state));
        }
    }

    /**
     * Setting the adapter again redraws the grid and resets its scroll. Restoring the saved state
     * afterwards puts the previous position back, so the two calls must stay in this order.
     */
    public final void restoreItemsState(Parcelable state){
        itemsGrid.setAdapter(itemsAdapter);
        itemsGrid.onRestoreInstanceState(state);
    }

}
