/*
 * Loads menu rows through a CursorLoader and hands each cursor to a TMMenuAdapter, restarting the
 * load whenever the activity's search view text changes. onCreateView picks the loader id from the
 * concrete subclass: 2 for TMMenuFragment, which queries categories, and 1 otherwise, which
 * queries the items of currentCategoryId. It then binds the list and registers this fragment as
 * the search listener. onViewCreated starts the first load, and onCreateLoader turns the filter
 * bundle into SQL text. onLoadFinished and onLoaderReset swap the adapter's cursor, while type and
 * currentCategoryId are shared with the subclasses and read each time a loader is created.
 */
package org.velterix.galmelor.fragments.tm;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.BistroContentProvider;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.utils.PBLDbGetOrder;

import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.adapters.tm.DividerItemDecoration;
import org.velterix.galmelor.adapters.tm.TMMenuAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.utils.PBStringUtils;
import org.welroria.generated.ItemSetTableWelroRia;
import org.welroria.generated.ItemTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;

/**
 * Base fragment showing the menu list (categories or items), filtered by the search view.
 */

abstract public class TMMenuAbstractFragment extends
		BistroFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener, TMMainPagerInterface {
	/**
	 * Filled by ButterKnife.bind in onCreateView, so it is null before the view exists.
	 */
	@BindView(R.id.recycler) RecyclerView recyclerView;
	/**
	 * Created in onCreateView with no cursor; rows appear only once onLoadFinished swaps a cursor
	 * in.
	 */
	public TMMenuAdapter adapter;
	/**
	 * Serves as both the loader id and the adapter mode (2 for the category list, 1 for the item
	 * list); it stays 0 until onCreateView assigns it.
	 */
	protected int type;
	/**
	 * Category whose items loader 1 lists; when null, an empty string is sent as the category
	 * argument.
	 */
	protected UUID currentCategoryId = null;

	/**
	 * Reads the live search text rather than a stored value, so a reload keeps whatever filter the
	 * user currently sees; an empty query yields null and an unfiltered load.
	 */
	private Bundle getFilterBundle() {
		String searchQuery = ((TMMainActivity) getBistroActivity()).getSearchView().getQuery().toString();
		if(TextUtils.isEmpty(searchQuery)) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString("bundle_filter_constraint", ((TMMainActivity) getBistroActivity()).getSearchView().getQuery().toString());
		return bundle;
	}
	
	/**
	 * Restarts even for an empty string, because both getSearchWhere and loader 2 treat an empty
	 * constraint the same as no filter.
	 */
	public final void applyFilter(String newText) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_filter_constraint", newText);
		
		getLoaderManager().restartLoader(type, bundle, this);
	}

	/**
	 * Builds the clause sent as the second selection argument to the items-in-category URI.
	 * Arguments 1, 2, 3, 5 and 6 are column names under alias q, and argument 4 is the escaped
	 * constraint wrapped in % for a substring LIKE. For example, "cola" gives "WHERE (q.name LIKE
	 * '%cola%' ESCAPE '$' OR q.barcode LIKE '%cola%' ...)". A null bundle, a missing key or an
	 * empty value returns "".
	 */
	public String getSearchWhere(Bundle bundle) {
		String result = "";
		if (bundle != null
				&& bundle.containsKey("bundle_filter_constraint")
				&& bundle.getString("bundle_filter_constraint", "").length() != 0) {
			result = "WHERE"
					+ String.format(" (q.%1$s LIKE '%4$s' ESCAPE '$' OR q.%2$s" +
					" LIKE '%4$s' ESCAPE '$' OR q.%3$s LIKE '%4$s' ESCAPE '$' OR q.%5$s LIKE '%4$s'" +
					" ESCAPE '$' OR q.%6$s LIKE '%4$s' ESCAPE '$')",
							"name",
							"barcode",
							"supplier_code",
							"%" + PBStringUtils.escapeFilterString(bundle.getString("bundle_filter_constraint")) + "%",
							"PLU",
							"size");
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * The loader id chooses the URI. Loader 1 passes a null selection and puts its whole filter
	 * into selectionArgs, while loader 2 sends a real selection string plus the menu id.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

		String where;
		String[] nParams = null;

		switch (i) {
			case 1:

				// A category list page has no category yet, so an empty string takes the id's
				// place in the three-element argument array.
				if (currentCategoryId != null) {
					nParams = new String[]{currentCategoryId.toString(), getSearchWhere(bundle), getApp().getCurrentMenuIdString()};
				} else {
					nParams = new String[]{"", getSearchWhere(bundle), getApp().getCurrentMenuIdString()};
				}
				return new CursorLoader(getActivity(),
						BistroContentProvider.URI_PROVIDER_ITEMS_IN_CATEGORY,
						new String[] {
								"name",
								"color",
								"id",
								"_id",
								"image_medium_path",
								"mapped"
						},
						null, nParams, null);

			case 2:
				where = null;

				// With a filter, a category is kept only if at least one active, visible item or
				// item set of the current menu matches on name, barcode, supplier code or size.
				// The %% sequences format to a literal %, so "cola" becomes LIKE '%cola%', and
				// i.category_id=categories.id ties each subquery to the outer category row.
				if (bundle != null
						&& bundle.containsKey("bundle_filter_constraint") && !TextUtils.isEmpty(bundle.getString("bundle_filter_constraint"))) {
					String itemText = String.format("i.category_id=categories.id AND i.active=1" +
									" AND i.hide_on_menu=0 AND m.active=1 AND m.hide_on_menu=0" +
									" AND i.menu_id='%1$s' AND (i.name LIKE '%%%2$s%%' ESCAPE '$'" +
									" OR m.barcode LIKE '%%%2$s%%' ESCAPE '$' OR m.supplier_code" +
									" LIKE '%%%2$s%%' ESCAPE '$' OR i.barcode LIKE '%%%2$s%%'" +
									" ESCAPE '$' OR m.size LIKE '%%%2$s%%' ESCAPE '$')",
										getApp().getCurrentMenuIdString(),
											PBStringUtils.escapeFilterString(bundle.getString("bundle_filter_constraint")));

					where = String.format("EXISTS (SELECT i.name FROM items i LEFT JOIN meal_sizes m ON i.id=m.item_id WHERE %s)" +
									" OR EXISTS (SELECT i.name FROM item_sets i LEFT JOIN meal_sizes m ON i.id=m.item_set_id WHERE %s)",
										itemText, itemText);
				}

				// The menu id is the only selection argument, whether or not a filter clause was
				// built.
				nParams = new String[]{getApp().getCurrentMenuIdString()};

				return new CursorLoader(getActivity(),
						BistroContentProvider.URI_PROVIDER_CATEGORIES,
						new String[] {
								"name",
								"id",
								"_id",
								"image_medium_path",
								"image_medium_path",
								"menu_id",
								"color"
						},
						where, nParams, null);

			// Only ids 1 and 2 exist, matching the two values onCreateView can give type.
			default:
				throw new IllegalArgumentException("invalid loader id: "
						+ i);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tmfunctions, container,
				false);
		ButterKnife.bind(this, v);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Only TMMenuFragment passes itself to the adapter, which then gets the category mode;
		// every other subclass lists items.
		if (this instanceof TMMenuFragment) {
			type = 2;
			adapter = new TMMenuAdapter((TMMainActivity) getBistroActivity(),
					null, type, (TMMenuFragment) this);
		} else {
			type = 1;
			adapter = new TMMenuAdapter((TMMainActivity) getBistroActivity(),
					null, type);
		}
		recyclerView.setAdapter(adapter);
		v.measure(0, 0);
		
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_tm_functions_recycler));
		((TMMainActivity) getBistroActivity()).getSearchView().setOnQueryTextListener(this);
		return v;
	}

	/**
	 * Drops the adapter's cursor so the list no longer reads data the loader is releasing.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		switch (loader.getId()) {
		case 1:
			adapter.changeCursor(null);
			break;

		case 2:
			adapter.changeCursor(null);
			break;

		default:
			throw new IllegalArgumentException("invalid loader id: "
					+ loader.getId());
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		applyFilter(newText);
		return false;
	}
	
    /**
     * Only the item list acts on submit. Because applyFilter reloads asynchronously, the cursor
     * read here is still the one from before this restart. Its first row is opened as an item, or
     * failing that as an item set.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
    	applyFilter(query);
    	if (this instanceof TMMenuItemsFragment) {
    		if (adapter.getCursor().getCount() > 0) {
    			adapter.getCursor().moveToFirst();
    			// The row's id column holds the UUID text of either an item or an item set.
    			UUID pk = UUID.fromString(adapter.getCursor().getString(adapter.getCursor().getColumnIndex("id")));
    			if (pk != null) {
    				Item item = ItemTableWelroRia.getFull(pk);
    				if (item != null) {
    					// single quotes in the query are doubled so they stay inside the SQL literal
    					List<MealSize> sizes =
								MealSizeTableWelroRia.get(String.format(
								"%1$s ='%2$s' AND %6$s=1 AND (%3$s LIKE '%5$s' OR %4$s LIKE '%5$s')",
								"item_id", pk.toString(), "supplier_code",
                                        "barcode",
										"%" + String.valueOf(query).replace("'", "''") + "%", "active"), null, 0, 0);
    					// Only active sizes not hidden on the menu are attached to the item.
    					item.setSizes(PBLDbGetOrder.getMealSizes("active=1 AND hide_on_menu=0 AND item_id = '"
    							+ item.getId() + "'"));
						// Exactly one size matching the query by barcode or supplier code is added
						// directly; zero or several open the item for a choice.
						if (sizes.size() == 1) {
							((TMMainActivity) getBistroActivity()).onItemSizeSelected(item, sizes.get(0));
						} else {
							((TMMainActivity) getBistroActivity()).onMenuItemSelected(item);
						}
    				} else {
                        // An id not found as an item is looked up as an item set, whose sizes are
                        // attached without the active or hidden filter.
                        ItemSet itemSet = ItemSetTableWelroRia.getFull(pk);
                        if (itemSet != null) {
							itemSet.setMealSizes(PBLDbGetOrder.getMealSizes("item_set_id ='" + itemSet.getId() + "'"));
                            ((TMMainActivity) getBistroActivity()).onMenuItemSelected(itemSet);
                        }
                    }
    			}
    		}
    	}
        return false;
    }
	
	/**
	 * The first load uses any search text already present, so a page opened mid-search starts out
	 * filtered.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if ((((TMMainActivity) getBistroActivity()).getSearchView().getQuery().toString() != null)
				&& !((TMMainActivity) getBistroActivity()).getSearchView().getQuery().toString().isEmpty()) {
			applyFilter(((TMMainActivity) getBistroActivity()).getSearchView().getQuery().toString());
		} else {
			restartLoader();
		}
	}

	/**
	 * Other fragments call this, for example TMMenuItemsFragment when it is destroyed, so it skips
	 * the restart once the activity is gone or destroyed.
	 */
	public void restartLoader() {
		if (getBistroActivity() != null && !getBistroActivity().isDestroyed()) {
			getLoaderManager().restartLoader(type, getFilterBundle(), this);
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
		// A null or closed cursor is ignored and the adapter keeps its previous one.
		if ((data == null) || data.isClosed()) {
			return;
		}

		switch (loader.getId()) {
		case 1:
			adapter.changeCursor(data);
			break;

		case 2:
			adapter.changeCursor(data);
			break;

		default:
			throw new IllegalArgumentException("invalid loader id: "
					+ loader.getId());
		}
	}
}
