/*
 * Base class for the menu lists in the order-compose screen. It turns the activity's menu filter
 * into loader arguments and an SQL search clause, feeds loaded cursors into the items adapter, and
 * forwards item clicks to the host activity, which is captured in onAttach. Subclasses supply
 * onCreateLoader and the adapter. reloadFragmentContent and menuFilterChanged restart both loader
 * ids with the current filter bundle, and an item click clears any active filter and reloads.
 */
package org.velterix.galmelor.fragments.terminal.composeactivity;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.terminal.composeactivity.categoriesfragment.AbstractDisplayMenuCategoriesFragment;
import org.velterix.galmelor.interfaces.OnMenuFilterListener;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.utils.PBStringUtils;

public abstract class AbstractDisplayMenuFragment extends BistroFragment implements Constants, LoaderManager.LoaderCallbacks<Cursor>, OnMenuFilterListener {
	public static final String BUNDLE_FILTER_CONSTRAINT = "bundle_filter_constraint";
	protected static final String BUNDLE_MENU_FILTER = "bundle_menu_filter";

	/**
	 * Both loader ids are restarted with this fragment as the callbacks, so each one reaches the
	 * subclass's onCreateLoader.
	 */
	public static final int LOADER_ID_ITEMS = 1;

	public static final int LOADER_ID_CATEGORIES = 2;

    protected OnMenuItemSelectedListener listener;
	protected BaseAdapter itemsAdapter;
	protected View selectedItem;

	public Bundle getFilterBundle() {
		// A null or empty filter yields a null bundle, which getSearchWhere turns into an empty
		// clause.
		if (TextUtils.isEmpty(getBistroActivity().getMenuFilter())) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_FILTER_CONSTRAINT, getBistroActivity().getMenuFilter());
		return bundle;
	}
	public class MenuItemSelectionListener implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (listener != null) {
				selectedItem = view;
				long ns = System.nanoTime();
				// A cursor-backed adapter gives the row id through PBLUtils.findId; any other
				// adapter must hold ItemWithSizeObject rows, or the cast fails.
				if (itemsAdapter instanceof CursorAdapter) {
					listener.onMenuItemSelected(PBLUtils.findId((CursorAdapter) itemsAdapter, position), view);
				} else {
					ItemWithSizeObject itemWithSizeObject = (ItemWithSizeObject) itemsAdapter.getItem(position);
					listener.onMenuItemSelected(itemWithSizeObject.getItem(), itemWithSizeObject.getMealSize(), view);
				}

				// Selecting an item ends a search. If a filter is set, the host clears the filter
				// text and both lists are reloaded by force. Without a filter,
				// menuFilterChanged(null, false) restarts nothing.
				if (!TextUtils.isEmpty(getBistroActivity().getMenuFilter())) {
					listener.onSetFilterText("");
					menuFilterChanged(null, true);
				} else {
					menuFilterChanged(null, false);
				}
				Log.e("GalmeLor", "onItemClick time: " + (System.nanoTime() - ns) / 1000000);
			} else {
				Log.w(LOG_TAG, "no listener registered for item selection");
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = view;
            if (itemsAdapter instanceof CursorAdapter) {
                listener.onMenuItemLongClick(PBLUtils.findId((CursorAdapter) itemsAdapter, position), view);
            } else {
                ItemWithSizeObject itemWithSizeObject = (ItemWithSizeObject) itemsAdapter.getItem(position);
                listener.onMenuItemLongClick(itemWithSizeObject.getItem(), view);
            }
			// Returning true consumes the long press, so no click is delivered for it.
			return true;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnMenuItemSelectedListener) {
			listener = (OnMenuItemSelectedListener) activity;
		} else {
			// A host that does not implement the listener is rejected when the fragment is
			// attached.
			throw new ClassCastException(activity.toString() + " must implement AbstractDisplayMenuFragment.OnMenuItemSelectedListener to host " + this.getClass().getName());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public BaseAdapter getItemsAdapter() {
		return itemsAdapter;
	}

	public void setItemsAdapter(CursorAdapter itemsAdapter) {
		this.itemsAdapter = itemsAdapter;
	}

	public View getSelectedItem() {
		return selectedItem;
	}

	/**
	 * get SQL where condition with category and item filtering by item name, barcode, PLU, item size and supplier code if filer bundle is set and contains data
	 * @param filterBundle bundle which contains a filtering constraint
	 * @return SQL query ready for concatenation
	 */
	public String getSearchWhere(Bundle filterBundle) {
		// A missing bundle, a missing key and an empty string all give an empty clause, so callers
		// can append the result unconditionally.
		if (filterBundle == null || !filterBundle.containsKey(BUNDLE_FILTER_CONSTRAINT) || filterBundle.getString(BUNDLE_FILTER_CONSTRAINT, "").length() == 0) {
			return "";
		} else {
			StringBuilder where = new StringBuilder();
            // Category-based lists get a clause that starts with WHERE; every other subclass gets
            // one that starts with AND, for joining to an existing condition.
            if (this instanceof AbstractDisplayMenuCategoriesFragment) {
                where.append("WHERE");
            } else if (this instanceof DisplayMenuItemsFromCategoriesFragment) {
                where.append("WHERE");
            } else {
                where.append("AND");
            }
			// Argument 4 is the LIKE pattern, used five times: for name, barcode, supplier_code,
			// PLU and size. Single quotes are doubled so the text stays inside the SQL literal,
			// and $ is the escape character. For an escaped filter cola the result is WHERE
			// (q.name LIKE '%cola%' ESCAPE '$' OR ... OR q.size LIKE '%cola%' ESCAPE '$').
			return where.append(String.format(" (q.%1$s LIKE '%4$s' ESCAPE '$' OR q.%2$s LIKE '%4$s' ESCAPE '$' OR q.%3$s LIKE '%4$s' ESCAPE '$' OR q.%5$s LIKE '%4$s' ESCAPE '$' OR q.%6$s LIKE '%4$s' ESCAPE '$')",
					"name",
					"barcode",
					"supplier_code",
					"%" + PBStringUtils.escapeFilterString(filterBundle.getString(BUNDLE_FILTER_CONSTRAINT)).replace("'", "''") + "%",
					"PLU",
					"size")).toString();
		}
	}
	@Override
	public BaseOrderActivity getBistroActivity(){
	    return (BaseOrderActivity)super.getBistroActivity();
    }

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		if (itemsAdapter instanceof CursorAdapter) {
			// A null or closed cursor is not swapped in, so the adapter keeps its previous data.
			if (data != null && !data.isClosed()) {
				((CursorAdapter) itemsAdapter).swapCursor(data);
			}
		}
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		if (itemsAdapter instanceof CursorAdapter) {
			// swapCursor hands back the previous cursor without closing it, so it is closed here.
			Cursor old = ((CursorAdapter) itemsAdapter).swapCursor(null);
			if (old != null) {
				old.close();
			}
		}
	}

	public void reloadFragmentContent() {
		// Returns early when the fragment is not added, so loaders are restarted only while it is
		// attached.
		if(!isAdded()) return;
		getLoaderManager().restartLoader(LOADER_ID_CATEGORIES, getFilterBundle(), this);
		getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
	}

	@Override
	public void menuFilterChanged(String s, boolean forceReload) {
		// A non-null filter string or forceReload restarts both loaders; a null string without
		// force does nothing.
		if (s != null) {
			getLoaderManager().restartLoader(LOADER_ID_CATEGORIES, getFilterBundle(), this);
			getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
		} else if (forceReload) {
			getLoaderManager().restartLoader(LOADER_ID_CATEGORIES, getFilterBundle(), this);
			getLoaderManager().restartLoader(LOADER_ID_ITEMS, getFilterBundle(), this);
		}
	}
}
