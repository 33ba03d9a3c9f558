/*
 * Expandable list adapter for the pizza editor. Each ingredient group is a header, and each group
 * has exactly one child row that hosts a PizzaGridAdapter grid of that group's ingredients. A
 * header shows the group name, the min/max limits, and the number of selected extra ingredients
 * with a green check or an alert mark. Selection is read from the activity's current pizza order
 * item through the listener interface on every render. That is why the grid calls
 * notifyDataSetChanged here after a tap. Tapping a header toggles its expansion on the list view
 * passed in.
 */
package org.velterix.galmelor.adapters.pizza;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.interfaces.OnPizzaIngredientsGroupFragmentListener;

public class PizzaIngredientsGroupAdapter extends BaseExpandableListAdapter implements Constants {

	public final List groups;

	/**
	 * The keys must be the same group objects as in groups, because child and count lookups use
	 * the group taken from that list.
	 */
	public final HashMap ingredientsByGroup;

	public final PizzaActivity activity;

	public final ExpandableListView listView;

	public final LayoutInflater inflater;

	public final boolean tmMode;

	public PizzaIngredientsGroupAdapter(PizzaActivity activity, List<IngredientGroupsItem> groups, HashMap<IngredientGroupsItem, List<Ingredient>> ingredientsByGroup,
		ExpandableListView list) {
		super();
		this.groups = groups;
		this.ingredientsByGroup = ingredientsByGroup;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.listView = list;
		tmMode = activity.isTm();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// With one child per group, the child object is simply the group; childPosition is
		// ignored.
		return groups.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
		ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (tmMode) {
				view = inflater.inflate(R.layout.cell_pizza_tm_ingredient_grid, null);
			} else {
				view = inflater.inflate(R.layout.cell_pizza_ingredient_grid, null);
			}
		}

		GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		IngredientGroupsItem group = (IngredientGroupsItem) getGroup(groupPosition);
		// A new grid adapter is created on every child bind, including recycled views, so the grid
		// always matches the current group.
		gridView.setAdapter(new PizzaGridAdapter(activity, (List<Ingredient>) ingredientsByGroup.get(group), group, this));

		if (!tmMode) {
			// The child height is set explicitly from the ingredient count. Plain mode uses
			// ceil(count / 2) rows of 73 dp, so 5 ingredients give 3 rows, which is 219 dp.
			int gridSize = ((List) ingredientsByGroup.get(getGroup(groupPosition))).size();

			int numberOfRows = gridSize / 2;
			if (gridSize % 2 == 1) {
				numberOfRows++;
			}

			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, numberOfRows * PBLDisplayUtils.convertDpToPixel(73, activity)));
		} else {
			int gridSize = ((List) ingredientsByGroup.get(getGroup(groupPosition))).size();
			// TM mode uses one 51 dp row per ingredient, so 5 ingredients give 255 dp.
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridSize * PBLDisplayUtils.convertDpToPixel(51, activity)));
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child, the grid row, per group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		GroupViewHolder holder = null;

		View view = convertView;
		IngredientGroupsItem group = (IngredientGroupsItem) getGroup(groupPosition);

		if (view == null) {
			if (tmMode) {
				view = inflater.inflate(R.layout.cell_pizza_tm_group_header, null, true);
			} else {
				view = inflater.inflate(R.layout.cell_pizza_group_header, null, true);
			}
			holder = new GroupViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}

		// A null group returns the header unfilled, with no text, counts or click handler set.
		if (group == null) {
			return view;
		}

		holder.group = group;
		holder.groupPosition = groupPosition;

		holder.titleLabel.setText(group.getIngredientGroup().getName());

		// The arrow is updated only in TM mode and only when the layout provides the indicator.
		if (tmMode && holder.indicator != null) {
			if (isExpanded) {
				holder.indicator.setImageResource(R.drawable.arrow_up_gray_light);
			} else {
				holder.indicator.setImageResource(R.drawable.arrow_down_gray_light);
			}
		}

		// INVISIBLE rather than GONE hides the limits but keeps their space, so the header layout
		// does not shift.
		if (group.isIngroupedUnpushableGroup()) {
			holder.restrictionsLabel.setVisibility(View.INVISIBLE);
		} else {
			holder.restrictionsLabel.setVisibility(View.VISIBLE);
			// A maximum of exactly 999999999 is shown as the single character given instead of the
			// number. Otherwise min 1 and max 3 are passed as "1" and "3".
			holder.restrictionsLabel.setText(activity.getString(R.string.ingredients_ammount_restrictions, Integer.toString(group.getMinIngredientsCount()),
				(group.getMaxIngredientsCount() == 999999999) ? Character.toString('\u221E') : Integer.toString(group.getMaxIngredientsCount())));
		}

		updateCountLabel(holder);

		// The header's tag holds its position, which toggleGroup reads back on tap.
		view.setOnClickListener((View v) -> toggleGroup(v));

		return view;
	}

	@SuppressWarnings("deprecation")
	public void updateCountLabel(GroupViewHolder holder) {
		// setting the ingredients count
		holder.ingredientsCountLabel.setText(Integer.toString(countIngredients(holder)));

		// Green with a check when validation passes or there is no current order item. Otherwise
		// the label turns red with the alert icon; only the check drawable differs in TM mode.
		if (hasValidIngredientCount(holder)) {
			holder.ingredientsCountLabel.setTextColor(activity.getResources().getColor(R.color.pizza_ingredients_count_green));
			holder.ingredientsCheckView.setImageResource((tmMode) ? R.drawable.tm_check_green : R.drawable.check_green);
		} else {
			holder.ingredientsCountLabel.setTextColor(activity.getResources().getColor(R.color.pizza_ingredients_count_red));
			holder.ingredientsCheckView.setImageResource(R.drawable.alert);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns a list of ingredients that was already selected;
	 */
	public final List getSelectedIngredients() {
		// Active ingredients of the current pizza item; the list is empty when there is no current
		// item.
		List selectedIngredients = new ArrayList();

		if (getListener().getCurrentPizzaOrderItem() != null) {
			for (OrderItemIngredient ingredient : getListener().getCurrentPizzaOrderItem().getOrderItemIngredients()) {
				if (ingredient.isActive()) {
					selectedIngredients.add(ingredient);
				}
			}
		}

		return selectedIngredients;
	}

	/**
	 * Returns the quantity of selected, not included ingredients in the holder's group.
	 */
	public final int countIngredients(GroupViewHolder holder) {

		// Sums quantities rather than entries. For example, ham with quantity 2 and olives with
		// quantity 1, both extras in this group, give 3. Included ingredients are skipped, as are
		// ingredients not listed in this group's grid.
		int count = 0;

		for (OrderItemIngredient ingredient : (List<OrderItemIngredient>) getSelectedIngredients()) {
			if (!ingredient.isIncluded() && ingredient.getIngredientsGroup(activity).equals(holder.group)) {
				List ingredientsInGroup = (List) ingredientsByGroup.get(holder.group);
				if (ingredientsInGroup.contains(ingredient.getIngredient())) {
					count += ingredient.getIngredientQuantity();
				}
			}
		}

		return count;
	}

	public final void toggleGroup(View v) {
		GroupViewHolder holder = (GroupViewHolder) v.getTag();
		// Uses the position stored by getGroupView, so the header must have been bound before it
		// is tapped.
		int groupPosition = holder.groupPosition;

		if (listView.isGroupExpanded(groupPosition)) {
			listView.collapseGroup(groupPosition);
		} else {
			listView.expandGroup(groupPosition);
		}
	}

	public final boolean hasValidIngredientCount(GroupViewHolder holder) {
		// With no current order item every group counts as valid.
		if (getListener().getCurrentPizzaOrderItem() != null) {
			return PBLUtils.validateIngredientsNumber(activity, holder.group, getListener().getCurrentPizzaOrderItem());
		} else {
			return true;
		}
	}

	public final OnPizzaIngredientsGroupFragmentListener getListener() {
		return activity;
	}

	/**
	 * The annotated fields are filled by the generated binding class; indicator stays null in
	 * layouts without it.
	 */
	public static class GroupViewHolder {
		@BindView(R.id.name_label) TextView titleLabel;
		@BindView(R.id.restrictions_label) TextView restrictionsLabel;
		@BindView(R.id.ingredients_count_label) TextView ingredientsCountLabel;
		@BindView(R.id.ingredients_count_check) ImageView ingredientsCheckView;
		@BindView(R.id.indicator_view) @Nullable ImageView indicator;
		public IngredientGroupsItem group;
		public int groupPosition;

		public GroupViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
