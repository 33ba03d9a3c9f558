package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.RefundableDepositActivity;
import org.velterix.galmelor.adapters.itemmenu.ItemsWithSizesAdapter;
import org.velterix.galmelor.gestures.SettingsGestureListener;
import org.velterix.galmelor.interfaces.OnAsyncLazyLoadScrollListener;
import org.velterix.galmelor.interfaces.OnLoadItemsWithSizesListener;
import org.velterix.galmelor.tasks.LoadItemsWithSizesTask;

/**
 * Shows each item of the current menu once per meal size, loaded by LoadItemsWithSizesTask in
 * pages of 20 as the grid scrolls; hosted by RefundableDepositActivity it lists only refundable
 * deposits. It uses no loaders: a filter change reloads the first page.
 */
public class DisplayMenuItemsWithSizesFragment extends AbstractDisplayMenuFragment implements OnLoadItemsWithSizesListener, OnAsyncLazyLoadScrollListener {
    public GridView itemsGrid;
    public LoadItemsWithSizesTask loadTask;
    public long offset = 0;
    public boolean hasMorePages = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_menu_tiles, container, false);
        itemsGrid = view.findViewById(R.id.display_menu_list_items_tiles);
        itemsGrid.setNumColumns(2);
        itemsGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        MenuItemSelectionListener menuItemSelectionListener = new MenuItemSelectionListener();
        itemsGrid.setOnItemClickListener(menuItemSelectionListener);
        itemsGrid.setOnItemLongClickListener(menuItemSelectionListener);
        itemsGrid.setOnTouchListener(new SettingsGestureListener(getBistroActivity()));
        itemsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onScrollJobToDo(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        itemsAdapter = new ItemsWithSizesAdapter(getBistroActivity(), R.layout.listview_item_menu_item_with_size, new ArrayList<>(), false);
        itemsGrid.setAdapter(itemsAdapter);
        loadItems(true);
        return view;
    }

    /** Loads the first page again (clearList) or the page after the ones shown. */
    public void loadItems(boolean clearList) {
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        if (clearList) {
            offset = 0;
        }
        loadTask = new LoadItemsWithSizesTask(getApp(), getFilterBundle(), getActivity() instanceof RefundableDepositActivity, offset, clearList);
        loadTask.subscribe(this);
    }

    @Override
    public void onLoadItemsWithSizes(LoadItemsWithSizesTask.LoadItemWithSizesTaskResponse response) {
        if (!isAdded()) {
            return;
        }
        ItemsWithSizesAdapter adapter = (ItemsWithSizesAdapter) itemsAdapter;
        if (response.clearList) {
            adapter.clear();
        }
        adapter.addAll(response.itemList);
        // The step of 20 is the page size of LoadItemsWithSizesTask.
        offset += 20;
        hasMorePages = response.hasNextPage;
    }

    @Override
    public void onScrollJobToDo(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0
                && hasMorePages && (loadTask == null || loadTask.isFinished())) {
            loadItems(false);
        }
    }

    @Override
    public void menuFilterChanged(String s, boolean forceReload) {
        if (s != null || forceReload) {
            loadItems(true);
        }
    }

    @Override
    public void reloadFragmentContent() {
        if (isAdded()) {
            loadItems(true);
        }
    }

    @Override
    @NonNull
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        throw new IllegalArgumentException("invalid loader id: " + id);
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            loadTask.unsubscribe();
        }
        super.onDestroyView();
    }
}
