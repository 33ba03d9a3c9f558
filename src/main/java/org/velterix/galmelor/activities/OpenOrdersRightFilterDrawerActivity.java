/*
 * Base for screens whose drawer list holds order type rows first and secondary filter rows after
 * them, in one ListView whose click positions are split at orderFiltersCount. State is one order
 * type index, the last clicked secondary index and a list of selected secondary indexes. That
 * state comes from saved instance state, from intent flags, or from preferences keyed by the
 * concrete class's simple name, and every selection writes it back to preferences.
 * orderFiltersCount and roomsCount are only read here, so their values decide where positions
 * split and which secondary indexes are treated as rooms. Subclasses supply the order type titles
 * and icons.
 */
package org.velterix.galmelor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.OpenOrdersTypeFiltersAdapter;

public abstract class OpenOrdersRightFilterDrawerActivity extends RightFilterDrawerActivity implements OpenOrdersTypeFiltersAdapter.OnOrderTypeFiltersAdapterListener {
	/**
	 * Keys are always prefixed with getClass().getSimpleName(), so each subclass keeps its own
	 * saved and stored selection.
	 */
	protected final String KEY_SELECTED_ORDER_TYPE_FILTER = "selected_order_type_filter";
	protected ListView orderTypeListView;
	protected ArrayList<Integer> selectedSecondaryFilters = new ArrayList<>();
	protected int selectedOrderTypeFilter;
	protected int orderFiltersCount;
	protected int roomsCount;
	public OpenOrdersTypeFiltersAdapter orderTypeFiltersAdapter;
	public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Positions below orderFiltersCount are order types, and the rest are shifted into
			// secondary indexes. For example, with orderFiltersCount 3, position 4 selects
			// secondary filter 1. The adapter is redrawn after either case.
			if (position < orderFiltersCount) {
				onOrderTypeFilterSelected(position);
			} else {
				onSecondaryFilterSelected(position - orderFiltersCount);
			}
			getOrderTypeFiltersAdapter(OpenOrdersRightFilterDrawerActivity.this).notifyDataSetChanged();
		}
	};

	public static OpenOrdersTypeFiltersAdapter getOrderTypeFiltersAdapter(OpenOrdersRightFilterDrawerActivity activity) {
		return activity.orderTypeFiltersAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			this.selectedOrderTypeFilter = savedInstanceState.getInt(this.getClass().getSimpleName() + "_" + KEY_SELECTED_ORDER_TYPE_FILTER);
			this.selectedSecondaryFilter = savedInstanceState.getInt(this.getClass().getSimpleName() + "_selected_secondary_filter");
			this.selectedSecondaryFilters = savedInstanceState.getIntegerArrayList(this.getClass().getSimpleName() + "_selected_secondary_filters");
		} else if (this.getIntent().getBooleanExtra("bundle_open_carts", false)) {
			this.selectedOrderTypeFilter = 2;
			this.selectedSecondaryFilter = 0;
			this.selectedSecondaryFilters.add(0);
		} else if (this.getIntent().getBooleanExtra("bundle_open_orders", false)) {
			this.selectedMainFilter = 1;
			this.selectedOrderTypeFilter = 0;
			this.selectedSecondaryFilter = 0;
			this.selectedSecondaryFilters.add(0);
		} else {
			// With no stored values the result is order type 0, secondary 0 and the JSON "[0]",
			// which Gson parses to a list holding 0.
			this.selectedOrderTypeFilter = this.getPreferences().getInt(this.getClass().getSimpleName() + "_" + KEY_SELECTED_ORDER_TYPE_FILTER, 0);
			this.selectedSecondaryFilter = this.getPreferences().getInt(this.getClass().getSimpleName() + "_selected_secondary_filter", 0);
			this.selectedSecondaryFilters = new Gson().fromJson(this.getPreferences().getString(this.getClass().getSimpleName() + "_selected_secondary_filters", "[0]"), new TypeToken<ArrayList<Integer>>() {
			}.getType());
		}

		this.orderTypeListView = findViewById(R.id.filters_list);

		refreshSecondaryFilter();

		this.orderTypeListView.setOnItemClickListener(onItemClickListener);
	}

	public void refreshSecondaryFilter() {
		List<String> orderTypeFiltersTitles = getOrderTypeFiltersTitles();

		// Clamps stale indexes to 0, for example a stored type 2 when orderFiltersCount is 2. The
		// adapter is rebuilt on each call so it picks up the current titles.
		if (this.selectedOrderTypeFilter > this.orderFiltersCount - 1) {
			this.selectedOrderTypeFilter = 0;
		}
		if (this.selectedSecondaryFilter > orderTypeFiltersTitles.size() - 1) {
			this.selectedSecondaryFilter = 0;
		}
		this.orderTypeFiltersAdapter = new OpenOrdersTypeFiltersAdapter(this, orderTypeFiltersTitles);
		this.orderTypeListView.setAdapter(this.orderTypeFiltersAdapter);
	}

	@Override
	public boolean isSelectedSecondaryFilterWithOrderType(int position) {
		// Adapter positions include the order type rows, so orderFiltersCount is subtracted before
		// looking up the secondary list.
		return this.selectedSecondaryFilters.contains(position - this.orderFiltersCount);
	}

	@Override
	public boolean isSelectedOrderTypeFilter(int position) {
		return this.selectedOrderTypeFilter == position;
	}

	@Override
	public int getOrderTypeFilterIconResId(int position) {
		return this.getOrderTypeFiltersIcons()[position];
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putInt(this.getClass().getSimpleName() + "_" + KEY_SELECTED_ORDER_TYPE_FILTER, this.selectedOrderTypeFilter);
		outState.putInt(this.getClass().getSimpleName() + "_selected_secondary_filter", this.selectedSecondaryFilter);
		outState.putIntegerArrayList(this.getClass().getSimpleName() + "_selected_secondary_filters", this.selectedSecondaryFilters);
		super.onSaveInstanceState(outState);
	}

	public void onOrderTypeFilterSelected(int position) {
		// Changing the order type resets the secondary selection to only index 0. The list is then
		// rebuilt, listeners are told and the choice is stored.
		this.selectedOrderTypeFilter = position;
		this.selectedSecondaryFilter = 0;
		this.selectedSecondaryFilters.clear();
		this.selectedSecondaryFilters.add(this.selectedSecondaryFilter);
		this.refreshSecondaryFilter();
		this.onFiltersChanged();
		this.closeMainFilterDrawer();

		this.getPreferences()
				.edit()
				.putInt(this.getClass().getSimpleName() + "_" + KEY_SELECTED_ORDER_TYPE_FILTER, this.selectedOrderTypeFilter)
				.putInt(this.getClass().getSimpleName() + "_selected_secondary_filter", this.selectedSecondaryFilter)
				.putString(this.getClass().getSimpleName() + "_selected_secondary_filters", new Gson().toJson(this.selectedSecondaryFilters)).apply();
	}

	@Override
	public void onSecondaryFilterSelected(int position) {
		if (this.selectedSecondaryFilters.contains(position)) {
			// the last selected filter cannot be deselected
			if (this.selectedSecondaryFilters.size() > 1) {
				// The cast makes remove match by value, not by list index.
				this.selectedSecondaryFilters.remove((Integer) position);
			}
		} else {
			// Index 0 clears all others. Index 1 drops 0 and the room indexes 2 to roomsCount. A
			// room index drops 0 and 1. Any higher index drops 0. For example, with roomsCount 3,
			// [2, 5] plus a click on 1 gives [5, 1].
			if (position == 0) {
				this.selectedSecondaryFilters.clear();
			} else if (position == 1) {
				for (int i = 2; i < this.roomsCount + 1; i++) {
					this.selectedSecondaryFilters.remove((Integer) i);
				}
				this.selectedSecondaryFilters.remove((Integer) 0);
			} else if (position > 1 && position < this.roomsCount + 1) {
				this.selectedSecondaryFilters.remove((Integer) 0);
				this.selectedSecondaryFilters.remove((Integer) 1);
			} else {
				this.selectedSecondaryFilters.remove((Integer) 0);
			}

			this.selectedSecondaryFilters.add(position);
		}


		// Set even when the click deselected that index.
		this.selectedSecondaryFilter = position;
		this.onFiltersChanged();
		this.closeMainFilterDrawer();

		this.getPreferences()
				.edit()
				.putInt(this.getClass().getSimpleName() + "_" + KEY_SELECTED_ORDER_TYPE_FILTER, this.selectedOrderTypeFilter)
				.putInt(this.getClass().getSimpleName() + "_selected_secondary_filter", this.selectedSecondaryFilter)
				.putString(this.getClass().getSimpleName() + "_selected_secondary_filters", new Gson().toJson(this.selectedSecondaryFilters)).apply();
	}

	public int getSelectedOrderTypeFilter() {
		return this.selectedOrderTypeFilter;
	}

	public List<Integer> getSelectedSecondaryFilters() {
		return this.selectedSecondaryFilters;
	}

	@Override
	public boolean isSecondaryFiltersEnabled() {
		// Always false in this class.
		return false;
	}

	/**
	 * Indexed directly by position in getOrderTypeFilterIconResId, so it needs at least one entry
	 * per order type row.
	 */
	public abstract int[] getOrderTypeFiltersIcons();

	public abstract List<String> getOrderTypeFiltersTitles();
}
