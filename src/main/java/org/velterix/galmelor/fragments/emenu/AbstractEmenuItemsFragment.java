package org.velterix.galmelor.fragments.emenu;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;

import java.sql.SQLException;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.emenu.ItemsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.EmenuItemsListener;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;

public abstract class AbstractEmenuItemsFragment extends AbstractEmenuFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, EmenuItemsListener {

    protected RecyclerView recyclerItems;
    protected GridLayoutManager gridLayoutManager;
    protected int numberOfColumns = 1;
    protected ItemsAdapter itemsAdapter;

    public abstract int getViewId();

    @Override
    public ItemsAdapter getItemsAdapter() {
        return itemsAdapter;
    }

    /**
     * Must run on the main thread because it touches views and notifies the adapter.
     */
    public final void displayItems(final PBLEmenuUtils.ItemsCursorWrapper cursorWrapper) {
        hideProgressLayout(recyclerItems);
        itemsAdapter.setItems(cursorWrapper.getItemsWithPrices());
        itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread from onLoadFinished, while the loader keeps the cursor open; building
     * the wrapper reads the whole cursor, and the display step is posted to the main looper. A null
     * or closed cursor is ignored.
     */
    public final void processItemsCursor(final Cursor data) {
        if (data != null && !data.isClosed()) {
            long previousTime = System.currentTimeMillis();
            Handler uiHandler = new Handler(Looper.getMainLooper());
            try {
                final PBLEmenuUtils.ItemsCursorWrapper wrapper = new PBLEmenuUtils.ItemsCursorWrapper(data, data.getCount());
                uiHandler.post(() -> AbstractEmenuItemsFragment.this.displayItems(wrapper));
            } catch (SQLException e) {
                Log.e(BistroFragment.LOG_TAG, e.toString(), e);
                uiHandler.post(() -> hideProgressLayout(recyclerItems));
            }
            // Logs how many milliseconds building the wrapper took.
            Log.i("wrapper", (System.currentTimeMillis() - previousTime) + "");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewId(), container, false);
        recyclerItems = view.findViewById(R.id.categories_or_items);

        ImageView ivBackground = view.findViewById(R.id.background_image);
        PBEmenuDisplayUtils.setBackgroundIcon(ivBackground, getApp());
        View vHeader = view.findViewById(R.id.emenu_header);
        vHeader.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(getBistroActivity()));

        return view;
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Clears the adapter's list in place and notifies the adapter.
        itemsAdapter.getItems().clear();
        itemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, final Cursor data) {
        // The cursor belongs to the loader and is only guaranteed open during this callback, so it
        // is read here on the main thread before the loader can replace or close it.
        processItemsCursor(data);
    }
}
