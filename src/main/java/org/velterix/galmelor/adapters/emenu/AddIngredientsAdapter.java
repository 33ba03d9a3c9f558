/*
 * Feeds an expandable list in which each group is an ingredient group and each child is an
 * ingredient of that group. Groups, ingredient lists, the cart item and the currency are read from
 * the listener on every call, and the adapter holds no copy of them. Group headers show the number
 * of added ingredients, the min/max restriction text and a green or red check from validation.
 * Child rows show the added quantity, the price and +/- buttons. The click listeners change the
 * cart item's ingredients in place, then call notifyDataSetChanged and
 * listener.validateIngredients so that the rows and the host re-read the new state.
 */
package org.velterix.galmelor.adapters.emenu;

import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.CartItemIngredient;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;

public class AddIngredientsAdapter extends BaseExpandableListAdapter {

	public static final String LOG_TAG = "AddIngredientsAdapter";

	public final BaseOrderActivity activity;
	public final LayoutInflater inflater;
	/**
	 * This listener is the adapter's only data source, so the list shows and edits whatever it
	 * returns at the moment of each call.
	 */
	public final OnAddIngredientsAdapterListener listener;

	/**
	 * getIngredients must hold a non-null list for every group that getGroups returns, because
	 * getChildrenCount and getChild call size and get on that list without a check.
	 */
	public interface OnAddIngredientsAdapterListener {
		GalmelorApplication getApp();
		CartItem getCartItem();
		HashMap<IngredientGroupsItem, List<Ingredient>> getIngredients();
		List<IngredientGroupsItem> getGroups();
		void validateIngredients();
	}

	public AddIngredientsAdapter(BaseOrderActivity activity, OnAddIngredientsAdapterListener listener) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return listener.getGroups().size();
	}

	@Override
	public int getChildrenCount(int i) {
		// getGroup indexes getGroups directly, so a null here can come only from a null element in
		// that list, and such a group reports zero children.
		IngredientGroupsItem group = getGroup(i);
		if (group != null) {
			List<Ingredient> ingredients = listener.getIngredients().get(group);
			return ingredients.size();
		}
		return 0;
	}

	@Override
	public IngredientGroupsItem getGroup(int i) {
		return listener.getGroups().get(i);
	}

	@Override
	public Ingredient getChild(int i, int i1) {
		// Returns element i1 of group i's ingredient list; an index past the end throws from
		// List.get, and a null group gives null.
		IngredientGroupsItem group = getGroup(i);
		if (group != null) {
			List<Ingredient> ingredients = listener.getIngredients().get(group);
			return ingredients.get(i1);
		}
		return null;
	}

	@Override
	public long getGroupId(int i) {
		// Every id is 0 and hasStableIds is false, so rows cannot be told apart by id and are
		// rebound by position after each notifyDataSetChanged.
		return 0;
	}

	@Override
	public long getChildId(int i, int i1) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
		final IngredientGroupsItem group = getGroup(i);
		GroupViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_group_item_emenu_add_ingreditens, viewGroup, false);
			viewHolder = new GroupViewHolder(view);
			view.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) view.getTag();
		}

		// A null group returns early, so a recycled header keeps whatever its previous group
		// showed.
		if (group == null) {
			return view;
		}

		int ingredientCount = PBLEmenuUtils.getNumberOfAddedIngredients(group, listener.getCartItem());

		// These groups hide the restriction label with GONE but hide the check and count with
		// INVISIBLE, so those two still keep their space.
		if (group.isIngroupedUnpushableGroup()) {
			viewHolder.restrictionsLabel.setVisibility(View.GONE);
			viewHolder.checkView.setVisibility(View.INVISIBLE);
			viewHolder.ingredientCount.setVisibility(View.INVISIBLE);
		} else {
			// Examples of the label choice: min 2 with max 999999999 gives the min-only text with
			// 2; min 0 with max 5 gives the max-only text; min 1 with max 3 gives the range text;
			// min 0 with max 999999999 hides the label.
			viewHolder.restrictionsLabel.setVisibility(View.VISIBLE);
			// 999999999 as the maximum count means the group has no upper limit
			if (group.getMinIngredientsCount() > 0 &&
					group.getMaxIngredientsCount() == 999999999) {
				viewHolder.restrictionsLabel.setText(activity.getString(R.string.emenu_ingredients_ammount_restrictions_min, Integer.toString(group.getMinIngredientsCount())));
			} else if (group.getMinIngredientsCount() == 0 &&
					group.getMaxIngredientsCount() != 999999999) {
				viewHolder.restrictionsLabel.setText(activity.getString(R.string.emenu_ingredients_ammount_restrictions_max, Integer.toString(group.getMaxIngredientsCount())));
			} else if (group.getMinIngredientsCount() > 0 &&
					group.getMaxIngredientsCount() != 999999999) {
				viewHolder.restrictionsLabel.setText(activity.getString(R.string.emenu_ingredients_ammount_restrictions, Integer.toString(group.getMinIngredientsCount()), Integer.toString(group.getMaxIngredientsCount())));
			} else {
				viewHolder.restrictionsLabel.setVisibility(View.GONE);
			}

			viewHolder.checkView.setVisibility(View.VISIBLE);
			viewHolder.ingredientCount.setVisibility(View.VISIBLE);
		}

		// The colour comes from validation alone and does not depend on the branch above, so
		// unpushable groups are tinted too even though their count and check are invisible.
		if (PBLEmenuUtils.validateIngredientsForCartItemGroup(listener.getCartItem(), group)) {
			viewHolder.ingredientCount.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_green));
			viewHolder.checkView.setImageResource(R.drawable.check_emenu_green);
		} else {
			viewHolder.ingredientCount.setTextColor(ContextCompat.getColor(activity, R.color.emenu_text_red));
			viewHolder.checkView.setImageResource(R.drawable.check_emenu_red);
		}

		viewHolder.ingredientCount.setText(String.valueOf(ingredientCount));
		// getGroup(i) returns the same non-null group fetched at the top of the method.
		viewHolder.groupName.setText(getGroup(i).getIngredientGroup().getName());

		viewHolder.groupName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.label));
		viewHolder.groupName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.label));

		viewHolder.ingredientCount.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

		viewHolder.restrictionsLabel.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.extra_text));
		viewHolder.restrictionsLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.extra_text));

		// The arrow points up when the group is expanded and down when it is collapsed.
		if (b) {
			viewHolder.indicator.setImageResource(R.drawable.emenu_arrow_up);
		} else {
			viewHolder.indicator.setImageResource(R.drawable.emenu_arrow_down);
		}

		viewHolder.indicator.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);

		viewHolder.separator.setBackgroundColor(PBLEmenuDisplayUtils.getMenuBorderColor(activity));

		return view;
	}

	@Override
	public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
		// The holder is built with the first group and ingredient it sees, but both fields are
		// overwritten on every bind below. A recycled row therefore always refers to its current
		// position, which the whole-row click depends on.
		final IngredientGroupsItem group = getGroup(i);
		Ingredient ingredient = getChild(i, i1);
		ChildViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.listview_child_item_emenu_add_ingreditens, viewGroup, false);
			viewHolder = new ChildViewHolder(view, group, ingredient);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) view.getTag();
		}

		viewHolder.ingredient = ingredient;
		viewHolder.group = group;

		// The holder fields are already updated before this early return, but the visible texts of
		// a recycled row stay stale.
		if (ingredient == null) {
			return view;
		}

		// Unpushable groups pass null in place of the group here, and every cart lookup below does
		// the same.
		int ingredientCount = PBLEmenuUtils.getNumberOfAddedIngredients(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem());

		// A non-zero count marks the row as selected: the background is highlighted, the quantity
		// is shown and both buttons use the oval CTA style. At zero only the + button remains, in
		// circle style tinted with the button background colour.
		if (ingredientCount != 0) {
			view.setBackgroundColor(PBLEmenuDisplayUtils.getRecordSelected(activity));

			// For example, a count of 3 shows "3x".
			viewHolder.ingredientQuantity.setText(String.valueOf(ingredientCount + "x"));
			viewHolder.ingredientQuantity.setVisibility(View.VISIBLE);

			viewHolder.decreaseButton.setVisibility(View.VISIBLE);
			viewHolder.decreaseButton.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
			viewHolder.decreaseButton.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);

			viewHolder.increaseButton.setBackground(PBLEmenuDisplayUtils.getOvalCTAButtonResource(activity));
			viewHolder.increaseButton.setColorFilter(PBLEmenuDisplayUtils.getCTAButtonTextColor(activity), PorterDuff.Mode.SRC_IN);
		} else {
			view.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent));
			viewHolder.decreaseButton.setVisibility(View.INVISIBLE);
			viewHolder.increaseButton.setBackground(PBLEmenuDisplayUtils.getCircleButtonResource(activity));
			viewHolder.increaseButton.setColorFilter(PBLEmenuDisplayUtils.getButtonBackgroundColor(activity), PorterDuff.Mode.SRC_IN);
			viewHolder.ingredientQuantity.setVisibility(View.INVISIBLE);
		}

		viewHolder.ingredientName.setText(ingredient.getName());

		viewHolder.ingredientName.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
		viewHolder.ingredientName.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

		viewHolder.ingredientPrice.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
		viewHolder.ingredientPrice.setTextColor(PBLEmenuDisplayUtils.getTextColor(activity, PBLEmenuDisplayUtils.eMenuViewType.description));

		viewHolder.ingredientQuantity.setTypeface(PBLEmenuDisplayUtils.getFont(activity, PBLEmenuDisplayUtils.eMenuViewType.description));
		viewHolder.ingredientQuantity.setTextColor(PBLEmenuDisplayUtils.getMainColor(activity));

		// Ordinary groups take the unit price from the group link, and if no link is found the
		// price text is cleared. The other kind uses the
		// ingredient's own price.
		if (!group.isIngroupedUnpushableGroup()) {
			IngredientGroupsIngredient ingredientGroupItem = PBLDbUtils.getIngredientGroupIngredient(group, ingredient);
			if (ingredientGroupItem != null) {
				// With nothing added, the row shows the group link's unit price. Once added, it
				// shows the rounded value of the added units. For example, "%.2f " turns 4.5 into
				// "4.50 " in a locale that uses a dot, and the currency follows at 70% size.
				String ingredientPrice = String.format(Locale.getDefault(), "%.2f ", ingredientCount == 0 ? ingredientGroupItem.getPrice() : PBLUtils.round(PBLEmenuUtils.geValueOfAddedIngredients(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem())));
				SpannableString ss1 = new SpannableString(ingredientPrice);
				String currency = listener.getApp().getLocationCurrency();
				SpannableString ss2 = new SpannableString(currency);
				ss2.setSpan(new RelativeSizeSpan(0.7f), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableStringBuilder priceText = new SpannableStringBuilder();
				priceText.append(ss1).append(ss2);
				viewHolder.ingredientPrice.setText(priceText);
			} else {
				viewHolder.ingredientPrice.setText("");
			}
		} else {
			String ingredientPrice = String.format(Locale.getDefault(), "%.2f ", ingredientCount == 0 ? ingredient.getPrice() : PBLUtils.round(PBLEmenuUtils.geValueOfAddedIngredients(group.isIngroupedUnpushableGroup() ? null : group, ingredient, listener.getCartItem())));
			SpannableString ss1 = new SpannableString(ingredientPrice);
			String currency = listener.getApp().getLocationCurrency();
			SpannableString ss2 = new SpannableString(currency);
			ss2.setSpan(new RelativeSizeSpan(0.7f), 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableStringBuilder priceText = new SpannableStringBuilder();
			priceText.append(ss1).append(ss2);
			viewHolder.ingredientPrice.setText(priceText);
		}

		// Each button gets a fresh IngredientHolder on every bind, and the click listeners read
		// the row's ingredient and group from it.
		viewHolder.decreaseButton.setTag(new IngredientHolder(ingredient, group));
		viewHolder.increaseButton.setTag(new IngredientHolder(ingredient, group));

		viewHolder.decreaseButton.setOnClickListener(decreaseListener);
		viewHolder.increaseButton.setOnClickListener(increaseListener);
		// A tap anywhere on the row adds one unit, just like the + button.
		view.setOnClickListener(increaseListener);

		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

	/**
	 * Carries a row's ingredient and group on a button's tag, so the shared click listeners can
	 * tell which row was tapped.
	 */
	public class IngredientHolder {
		public Ingredient ingredient;
		public IngredientGroupsItem group;
		public IngredientHolder(Ingredient ingredient, IngredientGroupsItem group) {
			this.ingredient = ingredient;
			this.group = group;
		}
	}

	/**
	 * Finds the cart entry for this ingredient, included ones counted too. An included entry is
	 * only flagged as returned and its quantity is left alone. Any other entry loses one unit, so
	 * 3 becomes 2, and at 1 it is removed from the cart item's list; free ingredients are
	 * recomputed only on this path. If no entry is found, nothing changes and no refresh runs.
	 */
	public final View.OnClickListener decreaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IngredientHolder data = (IngredientHolder) v.getTag();

			CartItemIngredient cartItemIngredient = PBLEmenuUtils.getCartItemIngredientWithIncluded(data.group.isIngroupedUnpushableGroup() ? null : data.group, data.ingredient, listener.getCartItem());

			if (cartItemIngredient != null) {
				if (cartItemIngredient.isIncluded()) {
					cartItemIngredient.setReturned(true);
				} else {
					if (cartItemIngredient.getQuantity() > 1) {
						cartItemIngredient.setQuantity(cartItemIngredient.getQuantity() - 1);
					} else {
						listener.getCartItem().getIngredients().remove(cartItemIngredient);
					}
					listener.getCartItem().refreshFreeIngredients();
				}

				notifyDataSetChanged();
				listener.validateIngredients();
			}
		}
	};

	/**
	 * The lookup order matters. A returned entry is restored first by clearing its returned flag.
	 * Failing that, an existing entry gains one unit and free ingredients are recomputed. Only
	 * when neither exists is a new cart ingredient created for the cart item's item and added.
	 */
	public final View.OnClickListener increaseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// the +/- buttons carry an IngredientHolder, the whole row carries its ChildViewHolder
			if (v instanceof ImageView) {
				IngredientHolder data = (IngredientHolder) v.getTag();

				CartItemIngredient cartItemIngredient = PBLEmenuUtils.getCartItemIngredientWithReturned(data.group.isIngroupedUnpushableGroup() ? null : data.group, data.ingredient, listener.getCartItem());

				if (cartItemIngredient != null) {
					cartItemIngredient.setReturned(false);
				} else {
					cartItemIngredient = PBLEmenuUtils.getCartItemIngredient(data.group.isIngroupedUnpushableGroup() ? null : data.group, data.ingredient, listener.getCartItem());

					if (cartItemIngredient != null) {
						cartItemIngredient.setQuantity(cartItemIngredient.getQuantity() + 1);
						listener.getCartItem().refreshFreeIngredients();
					} else {
						cartItemIngredient = PBLEmenuUtils.createIngredient(data.ingredient, data.group.isIngroupedUnpushableGroup() ? null : data.group, listener.getCartItem().getItem());
						PBLEmenuUtils.addIngredient(listener.getCartItem(), cartItemIngredient);
					}
				}

				notifyDataSetChanged();
				listener.validateIngredients();
			} else {
				// Row clicks read the ingredient and group from the holder fields that
				// getChildView refreshes on each bind; otherwise this branch repeats the button
				// path step for step.
				ChildViewHolder viewHolder = (ChildViewHolder) v.getTag();

				CartItemIngredient cartItemIngredient = PBLEmenuUtils.getCartItemIngredientWithReturned(viewHolder.group.isIngroupedUnpushableGroup() ? null : viewHolder.group, viewHolder.ingredient, listener.getCartItem());

				if (cartItemIngredient != null) {
					cartItemIngredient.setReturned(false);
				} else {
					cartItemIngredient = PBLEmenuUtils.getCartItemIngredient(viewHolder.group.isIngroupedUnpushableGroup() ? null : viewHolder.group, viewHolder.ingredient, listener.getCartItem());

					if (cartItemIngredient != null) {
						cartItemIngredient.setQuantity(cartItemIngredient.getQuantity() + 1);
						listener.getCartItem().refreshFreeIngredients();
					} else {
						cartItemIngredient = PBLEmenuUtils.createIngredient(viewHolder.ingredient, viewHolder.group.isIngroupedUnpushableGroup() ? null : viewHolder.group, listener.getCartItem().getItem());
						PBLEmenuUtils.addIngredient(listener.getCartItem(), cartItemIngredient);
					}
				}

				notifyDataSetChanged();
				listener.validateIngredients();
			}
		}
	};

	/**
	 * ButterKnife.bind fills the annotated fields through the matching _ViewBinding class, which
	 * assigns them directly, so they cannot be private.
	 */
	public static class ChildViewHolder {
		@BindView(R.id.ingredient_quantity)
		TextView ingredientQuantity;
		@BindView(R.id.ingredient_name)
		TextView ingredientName;
		@BindView(R.id.ingredient_price)
		TextView ingredientPrice;
		@BindView(R.id.increase)
		ImageView increaseButton;
		@BindView(R.id.decrease)
		ImageView decreaseButton;

		/**
		 * The adapter reassigns these two fields on every bind, and the whole-row click reads
		 * them.
		 */
		public IngredientGroupsItem group;
		public Ingredient ingredient;

		public ChildViewHolder(View view, IngredientGroupsItem group, Ingredient ingredient) {
			ButterKnife.bind(this, view);
			this.ingredient = ingredient;
			this.group = group;
		}
	}

	/**
	 * Built once per inflated header and reused afterwards through the view's tag.
	 */
	public static class GroupViewHolder {

		@BindView(R.id.group_name)
		TextView groupName;

		@BindView(R.id.ingredient_count)
		TextView ingredientCount;

		@BindView(R.id.check_view)
		ImageView checkView;

		@BindView(R.id.indicator)
		ImageView indicator;

		@BindView(R.id.separator)
		View separator;

		@BindView(R.id.restrictions_label)
		TextView restrictionsLabel;

		public GroupViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
