/*
 * Grid adapter that shows one ingredient group's ingredients as tappable cells in the pizza
 * editor. A cell shows the name and, when the ingredient changes the price within this group, a
 * price: the group-specific price if one exists, otherwise the ingredient's base price. The
 * background comes from the ingredient's colour. A tap reports the ingredient and group to the
 * activity through its listener interface and then refreshes the owning group adapter so its
 * header counts redraw.
 */
package org.velterix.galmelor.adapters.pizza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;

import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.PizzaActivity;
import org.velterix.galmelor.interfaces.OnPizzaIngredientsGroupFragmentListener;

public class PizzaGridAdapter extends BaseAdapter {

	public final PizzaActivity activity;

	/**
	 * Raw list; getView and the click handler treat every element as an Ingredient.
	 */
	public final List ingredients;

	public final IngredientGroupsItem group;

	public final PizzaIngredientsGroupAdapter groupAdapter;

	public PizzaGridAdapter(PizzaActivity activity, List<Ingredient> ingredients, IngredientGroupsItem group, PizzaIngredientsGroupAdapter groupAdapter) {
		super();
		this.activity = activity;
		this.ingredients = ingredients;
		this.group = group;
		this.groupAdapter = groupAdapter;
	}

	@Override
	public int getCount() {
		return ingredients.size();
	}

	@Override
	public Object getItem(int position) {
		return ingredients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0, so item ids cannot tell cells apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;

		// The mode is read from the activity on every bind rather than cached.
		final boolean tmMode = activity.isTm();

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (tmMode) {
				view = inflater.inflate(R.layout.cell_pizza_tm_ingredient, parent, false);
			} else {
				view = inflater.inflate(R.layout.cell_pizza_ingredient, parent, false);
			}

			holder = new ViewHolder();
			holder.nameLabel = (TextView) view.findViewById(R.id.name_label);
			holder.body = view.findViewById(R.id.body);

			// The ingredient is reassigned on every bind in both branches, because a recycled cell
			// may now show another position. The click listener reads it back from the view's tag.
			holder.ingredient = (Ingredient) ingredients.get(position);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			holder.ingredient = (Ingredient) ingredients.get(position);
		}

		if (tmMode) {

			holder.nameLabel.setText(holder.ingredient.getName());

			// The price label is looked up on each TM bind; the plain branch never touches
			// priceLabel and shows the price inside the name text instead.
			holder.priceLabel = (TextView) view.findViewById(R.id.price_label);

			if (holder.ingredient.isChangePrice(activity, group)) {
				holder.priceLabel.setVisibility(View.VISIBLE);
				// A group-specific entry wins; without one the base ingredient price is shown.
				IngredientGroupsIngredient ingredientGroupIngredient = PBLDbUtils.getIngredientGroupIngredient(group, holder.ingredient);

				if (ingredientGroupIngredient != null) {
					holder.priceLabel.setText(PBLStringUtils.getMoneyStringWithoutCurrency(ingredientGroupIngredient.getPrice()));
				} else {
					holder.priceLabel.setText(PBLStringUtils.getMoneyStringWithoutCurrency(holder.ingredient.getPrice()));
				}

			} else {
				holder.priceLabel.setVisibility(View.GONE);
			}

			// Only a positive colour gets the constant added and is used as the background. Zero,
			// and any colour stored with the high bit set (a negative int), fall back to the
			// translucent resource.
			if (holder.ingredient.getColor() > 0) {
				holder.body.setBackgroundColor(holder.ingredient.getColor() + 0x66000000);
			} else {
				holder.body.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent));
			}
		} else {
			if (holder.ingredient.isChangePrice(activity, group)) {

				IngredientGroupsIngredient ingredientGroupIngredient = PBLDbUtils.getIngredientGroupIngredient(group, holder.ingredient);

				if (ingredientGroupIngredient != null) {
					// The plain layout shows "name (price)", with the group price preferred over
					// the base price as in the TM branch.
					holder.nameLabel.setText(String.format(Locale.getDefault(), "%s (%s)", holder.ingredient.getName(),
						PBLStringUtils.getMoneyStringWithoutCurrency(ingredientGroupIngredient.getPrice())));
				} else {
					holder.nameLabel.setText(String.format(Locale.getDefault(), "%s (%s)", holder.ingredient.getName(),
						PBLStringUtils.getMoneyStringWithoutCurrency(holder.ingredient.getPrice())));
				}

				// In the plain layout a colour is applied only to price-changing ingredients;
				// other cells are reset to the translucent background.
				if (holder.ingredient.getColor() > 0) {
					holder.body.setBackgroundColor(holder.ingredient.getColor() + 0x66000000);
				} else {
					holder.body.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent));
				}
			} else {
				holder.nameLabel.setText(holder.ingredient.getName());
				// Resets the background explicitly so a recycled cell does not keep a previous
				// ingredient's colour.
				holder.body.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent));
			}
		}

		// The one shared listener instance is attached on every bind; it finds the ingredient
		// through the tag set above.
		view.setOnClickListener(itemClickListener);

		return view;
	}

	/**
	 * The notify call must follow onIngredientAdded, so that the group headers recount from the
	 * updated order item.
	 */
	public final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			Ingredient ingredient = holder.ingredient;

			getListener().onIngredientAdded(ingredient, group);
			groupAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The activity itself implements the listener interface, so events go straight to it.
	 */
	public final OnPizzaIngredientsGroupFragmentListener getListener() {
		return activity;
	}

	/**
	 * Cached views plus the ingredient currently bound to the cell; the click handler depends on
	 * the ingredient being current.
	 */
	public static class ViewHolder {
		public TextView nameLabel;
		public View body;
		public Ingredient ingredient;
		public TextView priceLabel;
	}
}
