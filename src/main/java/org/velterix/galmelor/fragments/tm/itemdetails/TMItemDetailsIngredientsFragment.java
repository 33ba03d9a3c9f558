/*
 * Shows the order item's ingredient groups in an expandable list and forwards ingredient taps to
 * PBItemDetailsUtils.onChildIngredientClick. Once the view exists, a TMOrderItemIngredientsTask is
 * created for the item and its meal size and subscribed to. Its onGroupsLoaded callback fills
 * groups and ingredientsByGroup from one map, so index i of each list refers to the same group,
 * and then refreshes the adapter and the group expansion. The subscription is dropped in
 * onDestroyView. The static instance, set when the view is created, lets other code reach this
 * fragment.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.AbstractOrderItemPopupActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.adapters.CustomizeOrderItemIngredientsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.tasks.tm.TMOrderItemIngredientsTask;
import org.velterix.galmelor.utils.PBItemDetailsUtils;

public class TMItemDetailsIngredientsFragment extends BistroFragment implements
		CustomizeOrderItemIngredientsAdapter.OnCustomizeOrderItemIngredientsAdapterListener,
		TMOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener, TMMainPagerInterface {

	/*
	 * Constants
	 * 
	 */

	/**
	 * Instance for updating list from other fragment or activity
	 */
	public static TMItemDetailsIngredientsFragment instance;
	
	
	/*
	 * Fields
	 * 
	 */

	/**
	 * Loads groups and ingredients of the order item
	 */
	public TMOrderItemIngredientsTask groupsTask;

	public CustomizeOrderItemIngredientsAdapter adapter;

	/**
	 * List of all group items
	 */
	public ArrayList<IngredientGroupsItem> groups;
	/**
	 * List of all grouped ingredients passed to adapter
	 */
	public List<List<Ingredient>> ingredientsByGroup;

	/*
	 * UI
	 * 
	 */
	@BindView(R.id.list_view) ExpandableListView listView;
	public View rootView;

	/*
	 * Listeners
	 * 
	 */

	public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			
			// While the item's quantity is zero or below, taps are consumed by returning true and
			// nothing changes.
			if(getOrderItem().getQuantity() > 0){
				Ingredient clickedIngredient = ingredientsByGroup.get(groupPosition).get(childPosition);
				IngredientGroupsItem clickedGroup = groups.get(groupPosition);
				OrderItem orderItem = getOrderItem();
				
				// The activity is passed only when it is a TMItemDetailsActivity; otherwise null
				// is passed.
				return PBItemDetailsUtils.onChildIngredientClick(getCurrentOrder(), orderItem, clickedIngredient,
						clickedGroup, getApp(), getTMActivity() instanceof TMItemDetailsActivity ? (TMItemDetailsActivity) getTMActivity() : null, adapter, null);
			}else{
				return true;
			}
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created empty here so the adapter can read them before the task delivers data.
		// onGroupsLoaded refills these same objects rather than replacing them.
		this.groups = new ArrayList<>();
		this.ingredientsByGroup = new ArrayList<>();

		this.adapter = new CustomizeOrderItemIngredientsAdapter(getTMActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tm_item_details_ingredients, container, false);
		ButterKnife.bind(this, rootView);
		
		instance = this;

		listView.setAdapter(adapter);
		listView.setOnChildClickListener(childClickListener);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}
	
	@Override
	public void refreshPage(BistroActivity activity) {
	}

	@Override
	public void updatePriceLabel() {
	}
	
	@Override
	public OrderItem getOrderItem(){
		return getTMActivity().getOrderItem();
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public Order getCurrentOrder() {
		return getBistroActivity().getCurrentOrder();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Created in onViewCreated, so rootView and listView already exist when onGroupsLoaded
		// touches them. Results are delivered through the activity's handler.
		this.groupsTask = new TMOrderItemIngredientsTask(getOrderItem().getItem(), getOrderItem().getMealSize(), getTMActivity().getHandler(), getApp());
		this.groupsTask.subscribe((TMOrderItemIngredientsTask.OnCustomizeOrderItemIngredientsTaskListener)this);
	}

	public AbstractOrderItemPopupActivity getTMActivity() {
		return (AbstractOrderItemPopupActivity) getActivity();
	}

	@Override
	public void onDestroyView() {
		if (groupsTask != null) {
			// Unsubscribing keeps loads that finish after the view is gone from reaching the
			// destroyed list and rootView.
			groupsTask.unsubscribe();
		}
		super.onDestroyView();
	}

	/*
	 * Override methods
	 * 
	 */

	@Override
	public void onGroupsLoaded(HashMap<IngredientGroupsItem, List<Ingredient>> ingredientsList) {
		// keySet and values of the same HashMap iterate in matching order, so group i lines up
		// with ingredient list i. The group order follows the map's iteration order, not any sort.
		groups.clear();
		groups.addAll(ingredientsList.keySet());

		ingredientsByGroup.clear();
		ingredientsByGroup.addAll(ingredientsList.values());

		adapter.notifyDataSetChanged();
		// Runs after notifyDataSetChanged, so the positions being expanded match the newly loaded
		// groups.
		applyGroupExpansion();
		//divider
		if (!ingredientsList.isEmpty()) {
			// The divider is shown only when at least one group was loaded, and it is never hidden
			// again here.
			View divider1 = rootView.findViewById(R.id.divider1);
			divider1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public List<Ingredient> getIngredients(int parentPosition) {
		return ingredientsByGroup.get(parentPosition);
	}

	@Override
	public String getPageName(Context context) {
		return context.getString(R.string.customize_order_item_dialog_fragment_ingredients);
	}

	@Override
	public ArrayList<IngredientGroupsItem> getGroups() {
		return groups;
	}

	public List<List<Ingredient>> getIngredients() {
		return ingredientsByGroup;
	}

	@Override
	public void setChange(boolean change) {
		getTMActivity().setChange(change);
	}

	/*
	 * Helping methods
	 * 
	 */

	/**
	 * Setup expandable list view on basis of groupItems
	 */
	private void applyGroupExpansion() {
		// Each group follows its own isExpanded flag, except the group whose id string equals the
		// fixed constant, which is always expanded.
		for (int i = 0; i < groups.size(); i++) {
			// the group with this id is always expanded
			if (!"12345678-1234-5678-1234-567812345678".equals(groups.get(i).getId().toString())) {
				if (groups.get(i).isExpanded()) {
					listView.expandGroup(i);
				} else {
					listView.collapseGroup(i);
				}
			} else {
				listView.expandGroup(i);
			}
		}
	}

}
