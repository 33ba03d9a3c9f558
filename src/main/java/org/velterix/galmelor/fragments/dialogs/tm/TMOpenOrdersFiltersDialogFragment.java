/*
 * Dialog for choosing open-orders filters in an expandable list with creator, category and
 * subcategory groups. filtersMap is built from string resources and from the rooms selected in the
 * app, and the subcategory entries depend on the activity's current category. Every child click
 * stores the choice on the host TMOpenOrdersActivity and saves it in preferences. It then
 * refreshes the adapter and reloads the orders.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.adapters.tm.TMOpenOrdersFiltersListAdapter;
import org.velterix.galmelor.enums.TMOpenOrdersFiltersGroup;

public class TMOpenOrdersFiltersDialogFragment extends TMDialogAbstractFragment implements Constants {

    @BindView(R.id.list)
    ExpandableListView list;

	public TMOpenOrdersFiltersListAdapter adapter;
	/**
	 * Insertion order is creator, category, subcategory; the child-click switch assumes group
	 * positions 0, 1 and 2 in that order.
	 */
	public LinkedHashMap filtersMap = new LinkedHashMap<>();

    /**
     * Writes into and returns the shared filtersMap, not a new map, so later calls replace the
     * same keys.
     */
    public HashMap<TMOpenOrdersFiltersGroup, List<String>> generateFilterStringList() {
    	List filteredByCreatorList = new ArrayList<String>();
    	filteredByCreatorList.add(getString(R.string.previous_orders_filters_mine));
    	filteredByCreatorList.add(getString(R.string.previous_orders_filters_all));
		filtersMap.put(TMOpenOrdersFiltersGroup.creator, filteredByCreatorList);
    	ArrayList<String> orderTypes = new ArrayList<>( Arrays.asList(getResources().getStringArray(R.array.open_order_types)));
		filtersMap.put(TMOpenOrdersFiltersGroup.category, orderTypes);

        return filtersMap;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tm_open_orders_filters, container);
        ButterKnife.bind(this, view);

        setStyle(STYLE_NO_TITLE, 0);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The height of 100 is temporary; onResume resizes the window to 80% of the screen.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 100);

        // Creator and category are inserted first so they stay ahead of the subcategory key added
        // by the refresh.
        generateFilterStringList();
        refreshFilterStringList();

        adapter = new TMOpenOrdersFiltersListAdapter(getTMActivity(), filtersMap);

        list.setAdapter(adapter);
        list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int getGroupPosition, long id) {
                // Expanding or collapsing by hand and returning true skips the list's default
                // group-click handling.
                if (list.isGroupExpanded(getGroupPosition)) {
                    list.collapseGroup(getGroupPosition);
                } else {
                    list.expandGroup(getGroupPosition);
                }

				return true;
			}
		});

		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				switch (groupPosition) {
				case 0: //creator
					getTMActivity().setSelectedCreatorPosition(childPosition);
                    adapter.notifyDataSetChanged();
		    		// Each selection is saved in preferences as well as on the activity.
		    		PBLPreferencesUtils.putTMOpenOrdersSelectedCreatorPosition(childPosition);
					break;
				case 1: //category
					// Position 0 and 1 stop the cart refresh (1 also sets long term); 2 clears
					// long term and starts the refresh. Other positions leave both untouched.
					switch (childPosition) {
					case 0:
						getTMActivity().setLongTerm(false);
						getTMActivity().stopRefreshCarts();
						break;
					case 1:
						getTMActivity().setLongTerm(true);
						getTMActivity().stopRefreshCarts();
						break;
					case 2:
						getTMActivity().setLongTerm(false);
						getTMActivity().startRefreshCarts();
						break;
					}
					
					getTMActivity().setSelectedCategoryPosition(childPosition);
					// Changing category resets the subcategory selection to position 0 alone,
					// since the subcategory entries change with it.
					getTMActivity().getSelectedSubCategoryFilters().clear();
					getTMActivity().getSelectedSubCategoryFilters().add(0);
					
					// The subcategory list is rebuilt for the new category before the adapter
					// redraws.
					adapter.setFiltersMap(refreshFilterStringList());
                    adapter.notifyDataSetChanged();
					
					PBLPreferencesUtils.putTMOpenOrdersSelectedCategoryPosition(childPosition);
					PBLPreferencesUtils.putTMOpenOrdersSelectedSubCategoryPosition(new Gson().toJson(getTMActivity().getSelectedSubCategoryFilters()));
					break;
				case 2: //subcategory
					// Only category 0 allows several subcategories at once; other categories keep
					// one.
					if (getTMActivity().getSelectedCategoryPosition() == 0) {
						// Tapping a selected entry deselects it and nothing else, so the selection
						// can become empty.
						if (getTMActivity().getSelectedSubCategoryFilters().contains(childPosition))
							getTMActivity().getSelectedSubCategoryFilters().remove(Integer.valueOf(childPosition));
                        else {
                            //uncheck all option on subcategory
                            if (childPosition == 0)
                                getTMActivity().getSelectedSubCategoryFilters().clear();

                                //uncheck "all" option on diningTables
                            else if (childPosition == 1) {
                                // Choosing position 1 removes positions 2 to getRoomsCount() and
                                // position 0: with 3 rooms, 2 and 3 are dropped.
                                for (int i = 2; i < getTMActivity().getRoomsCount() + 1; i++) {
                                    getTMActivity().getSelectedSubCategoryFilters().remove(Integer.valueOf(i));
                                }

                                getTMActivity().getSelectedSubCategoryFilters().remove((Integer) 0);
                            } //uncheck "all diningTables" option on subcategory
                            else if (childPosition > 1 && childPosition < getTMActivity().getRoomsCount() + 1) {
                                // Positions 2 to getRoomsCount() cannot be combined with 0 or 1;
                                // higher positions only clear 0.
                                getTMActivity().getSelectedSubCategoryFilters().remove((Integer) 0);
                                getTMActivity().getSelectedSubCategoryFilters().remove((Integer) 1);
                            } else
                                getTMActivity().getSelectedSubCategoryFilters().remove((Integer) 0);

                            // The tapped position is added only after the conflicting ones are
                            // removed.
                            getTMActivity().getSelectedSubCategoryFilters().add(Integer.valueOf(childPosition));
                        }
					} else {
						// Outside category 0 the tap replaces the whole selection.
						getTMActivity().getSelectedSubCategoryFilters().clear();
						getTMActivity().getSelectedSubCategoryFilters().add(Integer.valueOf(childPosition));
					}
                	adapter.notifyDataSetChanged();
		    		// The selection is stored as JSON, e.g. [0] or [2,3].
		    		PBLPreferencesUtils.putTMOpenOrdersSelectedSubCategoryPosition(new Gson().toJson(getTMActivity().getSelectedSubCategoryFilters()));
				}
				// Runs for every child click in any group, so each change reloads orders at once.
				getTMActivity().loadOrders(getTMActivity().getFilterBundle(), true);
				
				return true;
			}
		});

        // All groups start expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            list.expandGroup(i);

		return view;
	}

	public HashMap<TMOpenOrdersFiltersGroup,List<String>> refreshFilterStringList() {
		List rooms = new ArrayList<String>();
		List orderTypes = new ArrayList<>();

		// Room names fill the list named orderTypes, which becomes part of the category 0
		// subcategory entries.
		for (Room room : getApp().getSelectedRoomsWithNoRoom()) {
			orderTypes.add(room.getName());
		}

		ArrayList<String> filterSubCategory;
		filterSubCategory = new ArrayList<String>( Arrays.asList(getResources().getStringArray(R.array.secont_filter_orders_others)));
		// The first secondary filter entry is dropped when the delivery_settlement module is
		// disabled for the current location.
		if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation())) {
			filterSubCategory.remove(0);
		}

		List filteredByRequestList;
    	filteredByRequestList = new ArrayList<String>( Arrays.asList(getResources().getStringArray(R.array.open_order_new_filter)));

		// Category 0 lists "all", the room names, then the other filters; category 1 lists only
		// "all"; category 2 lists the request filters; any other position leaves the list empty.
		switch (getTMActivity().getSelectedCategoryPosition()) {
			case 0:
				rooms.add(getString(R.string.previous_orders_filters_all));
                rooms.addAll(orderTypes);
                rooms.addAll(filterSubCategory);
				break;
			case 1:
                rooms.add(getString(R.string.previous_orders_filters_all));
				break;
			case 2:
                rooms.addAll(filteredByRequestList);
		}
		filtersMap.put(TMOpenOrdersFiltersGroup.subcategory, rooms);

		return filtersMap;
	}

	@Override
	public TMOpenOrdersActivity getTMActivity() {
		// Reads the host from getActivity() instead of the cached field and throws
		// ClassCastException unless the host is a TMOpenOrdersActivity.
		return (TMOpenOrdersActivity) getActivity();
	}
	
	@OnClick(R.id.button_ok)
    public void onOkButtonClick() {
        // OK only dismisses; each choice was applied and saved when it was tapped.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
    	// The window takes 80% of the screen in each dimension, e.g. 1080x1920 pixels becomes
    	// 864x1536.
    	attributes.width = (int) (getTMActivity().getResources().getDisplayMetrics().widthPixels * 0.8);
    	attributes.height = (int) (getTMActivity().getResources().getDisplayMetrics().heightPixels * 0.8);
    	getDialog().getWindow().setAttributes(attributes);
    }
}
