/*
 * Feeds an expandable list that shows ingredient groups as headers and their ingredients as child
 * rows while one order item is customized. The adapter keeps no list data of its own: groups,
 * per-group ingredients, the order item and the current order come from the listener on each call,
 * so new state shows after notifyDataSetChanged. Child rows carry minus and plus buttons. Their
 * shared click listeners read the row's ingredient and group from the button tag, change the order
 * item's ingredients and recalculate the order, then redraw the list and notify the listener. The
 * tmMode flag picks between two sets of row layouts and some styling.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Ingredient;
import com.galmelor.poslib.db.beans.IngredientGroupsIngredient;
import com.galmelor.poslib.db.beans.IngredientGroupsItem;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.welroria.generated.IngredientTableWelroRia;

/**
 * Adapter for ingredients list.
 *
 */
public class CustomizeOrderItemIngredientsAdapter extends BaseExpandableListAdapter implements Constants {

	/** Logging tag. */
	public static final String LOG_TAG = "CustomizeOrderItemIngredientsAdapter";

	/** The listener. */
	public final OnCustomizeOrderItemIngredientsAdapterListener listener;

	/** Whether the TM layouts are used. */
	public boolean tmMode = false;

	/** The context. */
	public final Context context;

	/** The inflater. */
	public final LayoutInflater inflater;

	/**
	 * On customize order item ingredients adapter listener.
	 */
	public interface OnCustomizeOrderItemIngredientsAdapterListener {

		/** Update price label. */
		void updatePriceLabel();

		/**
		 * Gets the ingredients.
		 * 
		 * @param groupPosition
		 *            the group position
		 * @return the ingredients
		 */
		List<Ingredient> getIngredients(int groupPosition);

		/**
		 * Gets the groups.
		 * 
		 * @return the groups
		 */
		List<IngredientGroupsItem> getGroups();

		/**
		 * Gets the order item.
		 * 
		 * @return the order item
		 */
		OrderItem getOrderItem();

		/**
		 * Sets the change.
		 * 
		 * @param b
		 *            the new change
		 */
		void setChange(boolean b);

		/**
		 * Gets the current order.
		 * 
		 * @return the current order
		 */
		Order getCurrentOrder();

		/**
		 * Gets the app.
		 * 
		 * @return the app
		 */
		GalmelorApplication getApp();
	}

	/**
	 * Instantiates a new customize order item ingredients adapter.
	 * 
	 * @param activity
	 *            the activity
	 * @param listener
	 *            the listener
	 */
	public CustomizeOrderItemIngredientsAdapter(BistroActivity activity, OnCustomizeOrderItemIngredientsAdapterListener listener) {
		// tmMode is read from the activity here; getChildView and getGroupView use it to choose
		// layouts and styling.
		this.inflater = LayoutInflater.from(activity);
		this.listener = listener;
		this.context = activity;
		this.tmMode = activity.isTm();
	}

	/** Decrease quantity button listner. */
	public final View.OnClickListener decreaseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Acts only while the order item's quantity is above zero; the tag, set in
			// getChildView, names the row's ingredient and group.
			if (listener.getOrderItem().getQuantity() > 0) {
				final IngredientHolder holder = (IngredientHolder) v.getTag();
				// Removal may be refused, and then nothing is recalculated or redrawn. On success,
				// free ingredients are refreshed before calculateOrder so that the totals use the
				// updated free set.
				if (listener.getOrderItem().removeAddedIngredientIfPossible(holder.ingredient, holder.group, context)) {
					listener.getOrderItem().refreshFreeIngredients();
					Calc.calculateOrder(listener.getCurrentOrder());
					notifyDataSetChanged();
					// After the redraw, the kitchen status is stamped with the current date, the
					// price label is updated and the change is reported to the listener.
					listener.getOrderItem().setKitchenStatus(KitchenStatus.ingriedents, listener.getApp(), PBLDateUtils.getDate());
					listener.updatePriceLabel();
					listener.setChange(true);
				}
			}
		}
	};

	/** Increase quantity button listener. */
	public final View.OnClickListener increaseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Adds one unit. It first looks for an active, non-included entry for the same
			// ingredient and group and raises its quantity. A new entry is created only when no
			// entry matches.
			if (listener.getOrderItem().getQuantity() > 0) {
				final IngredientHolder holder = (IngredientHolder) v.getTag();
				boolean ingredientFounded = false;
				for (OrderItemIngredient oii : listener.getOrderItem().getActiveOrderItemIngredients()) {
					if (oii.isActive() && !oii.isIncluded()) {
						if (holder.ingredient.equals(oii.getIngredient())) {
							// Matches when both groups are equal, or when the row's group is
							// ingrouped unpushable and the entry has no group.
							if ((holder.group.isIngroupedUnpushableGroup() && (oii.getIngredientsGroup() == null)) || (holder.group != null)
									&& holder.group.equals(oii.getIngredientsGroup())) {
								// For example, quantity 2 becomes 3. The refresh and recalculation
								// run before the max-price check, so the check sees the new
								// totals.
								oii.setIngredientQuantity(oii.getIngredientQuantity() + 1);
								listener.getOrderItem().refreshFreeIngredients();
								ingredientFounded = true;
								Calc.calculateOrder(listener.getCurrentOrder());
								// When the max price is exceeded, only a toast is shown; the list
								// is not redrawn and no change is reported.
								if (listener.getOrderItem().isOrderMaxPriceExceededForIngredients(holder.ingredient, holder.group,
										listener.getApp())) {
									listener.getApp().showToast(R.string.max_price_ingredient_exceeded, 2);
									return;
								} else {
									notifyDataSetChanged();
									listener.getOrderItem().setKitchenStatus(KitchenStatus.ingriedents, listener.getApp(),
											PBLDateUtils.getDate());
									listener.updatePriceLabel();
									listener.setChange(true);
								}
								return;
							}
						}
					}
				}
				if (!ingredientFounded) {
					// With no matching entry, a new one is built for this ingredient and group and
					// appended to the full ingredient list, and the same recalculate-then-check
					// order follows.
					final OrderItemIngredient oii = PBOrderUtils.addIngredientToOrderItem(context, listener.getCurrentOrder(),
							listener.getOrderItem(), holder.ingredient, holder.group);
					listener.getOrderItem().getOrderItemIngredients().add(oii);
					listener.getOrderItem().refreshFreeIngredients();
					Calc.calculateOrder(listener.getCurrentOrder());
					if (listener.getOrderItem().isOrderMaxPriceExceededForIngredients(holder.ingredient, holder.group, listener.getApp())) {
						listener.getApp().showToast(R.string.max_price_ingredient_exceeded, 2);
					} else {
						notifyDataSetChanged();
						listener.getOrderItem().setKitchenStatus(KitchenStatus.ingriedents, listener.getApp(), PBLDateUtils.getDate());
						listener.updatePriceLabel();
						listener.setChange(true);
					}
				}
			}
		}
	};

	/**
	 * Group view holder.
	 */
	public class GroupViewHolder {

		/** The check view. */
		@BindView(R.id.check_view)
		ImageView checkView;

		/** The name label. */
		@BindView(R.id.name_label)
		TextView nameLabel;

		/** The restrictions label. */
		@BindView(R.id.restrictions_label)
		TextView restrictionsLabel;

		/** The count label. */
		@BindView(R.id.count_label)
		TextView countLabel;

		/** The indicator view. */
		@Nullable
		@BindView(R.id.indicator_view)
		ImageView indicatorView;

		/***
		 * Constructor.
		 * 
		 * @param view
		 *            the view
		 */
		public GroupViewHolder(View view) {
			// Fills the annotated fields from the header view; indicatorView may stay null.
			ButterKnife.bind(this, view);
		}

	}

	/**
	 * Child view holder.
	 */
	public class ChildViewHolder {

		/** The check view. */
		@BindView(R.id.check_view)
		ImageView checkView;

		/** The name label. */
		@BindView(R.id.name_label)
		TextView nameLabel;

		/** The price label. */
		@BindView(R.id.price_label)
		TextView priceLabel;

		/** The body layout. */
		@BindView(R.id.body)
		LinearLayout bodyLayout;

		/** The decrease button. */
		@BindView(R.id.decrease_button)
		ImageButton decreaseButton;

		/** The increase button. */
		@BindView(R.id.increase_button)
		ImageButton increaseButton;

		/** The plus view. */
		@Nullable
		@BindView(R.id.plus_view)
		ImageView plusView;

		/** The count label. */
		@Nullable
		@BindView(R.id.count_label)
		TextView countLabel;

		/**
		 * Constructor.
		 * 
		 * @param view
		 *            the view
		 */
		public ChildViewHolder(View view) {
			// plusView and countLabel stay null when the inflated layout lacks them.
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * Ingredient holder.
	 */
	public class IngredientHolder {

		/** The ingridient. */
		public Ingredient ingredient;

		/** The group that includes this ingredient. */
		public IngredientGroupsItem group;

		/**
		 * Instantiates a new ingredient holder.
		 * 
		 * @param ingredient
		 *            the ingredient
		 * @param group
		 *            the group
		 */
		public IngredientHolder(Ingredient ingredient, IngredientGroupsItem group) {
			super();
			// Both the increase and the decrease paths match entries by ingredient and group
			// together, so the holder carries both.
			this.ingredient = ingredient;
			this.group = group;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Ingredient getChild(int groupPosition, int childPosition) {
		// A null group has no children; otherwise childPosition must lie within that group's
		// ingredient list.
		if (getGroup(groupPosition) != null) {
			return listener.getIngredients(groupPosition).get(childPosition);
		} else {
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Every child gets id 0, and hasStableIds returns false.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (getChild(groupPosition, childPosition) == null) {
			return convertView;
		}
		// The ingredient is read again from the table by its id, so the row shows the stored name,
		// price and color; if the lookup returns nothing, ingredient stays null.
		final List<Ingredient> ingredients = IngredientTableWelroRia.get("id='" + getChild(groupPosition, childPosition).getId() + "'", null);
		Ingredient ingredient = null;
		if (!ingredients.isEmpty()) {
			ingredient = ingredients.get(0);
		}
		final IngredientGroupsItem group = getGroup(groupPosition);
		final ChildViewHolder holder;
		// A recycled view reuses the holder kept in its tag; a new view is inflated from the tm or
		// the standard layout and stores its holder as the tag.
		if (convertView == null) {
			if (tmMode) {
				convertView = inflater.inflate(R.layout.cell_tm_customize_order_item_ingredient, null, true);
			} else {
				convertView = inflater.inflate(R.layout.cell_customize_order_item_ingredient, null, true);
			}
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		int numberOfSelectedIngredients = 0;
		if (ingredient == null) {
			return convertView;
		}
		// Counts how many of this ingredient the order item holds in this group; a count of zero
		// selects the unselected look below.
		numberOfSelectedIngredients = listener.getOrderItem().getNumberOfSameIngredients(ingredient, group, context);

		// A selected row shows the check and both buttons and hides the plus marker. In tm mode
		// the count has its own label; otherwise it prefixes the name, so a count of 2 and the
		// name Ham give "2x Ham", in white on a highlighted background.
		if (numberOfSelectedIngredients > 0) {
			if (tmMode) {
				holder.countLabel.setText(String.format(Locale.getDefault(), "%d", numberOfSelectedIngredients));
				holder.countLabel.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
				holder.nameLabel.setText(ingredient.getName());
			} else {
				holder.nameLabel.setText(Integer.toString(numberOfSelectedIngredients) + "x " + ingredient.getName());
				convertView.setBackgroundColor(context.getResources().getColor(R.color.pattern_user_selected));
				holder.nameLabel.setTextColor(context.getResources().getColor(R.color.white));
				holder.priceLabel.setTextColor(context.getResources().getColor(R.color.white));
			}
			holder.checkView.setVisibility(View.VISIBLE);
			if (holder.plusView != null) {
				holder.plusView.setVisibility(View.GONE);
			}
			holder.decreaseButton.setVisibility(View.VISIBLE);
			holder.increaseButton.setVisibility(View.VISIBLE);

			// A positive color gains 0x66 as its alpha byte, so 0x00FF8800 becomes 0x66FF8800, a
			// partly transparent tint; a color of zero or below uses the translucent resource.
			if (ingredient.getColor() > 0) {
				holder.bodyLayout.setBackgroundColor(ingredient.getColor() + 0x66000000);
			} else {
				holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.translucent));
			}

		} else {
			// A recycled view may come from a selected row, so this branch resets the count label,
			// the check, the buttons, the plus marker and, outside tm mode, the text colors.
			if (holder.countLabel != null) {
				holder.countLabel.setVisibility(View.GONE);
			}
			holder.nameLabel.setText(ingredient.getName());
			holder.checkView.setVisibility(View.INVISIBLE);
			if (holder.plusView != null) {
				holder.plusView.setVisibility(View.VISIBLE);
			}
			holder.decreaseButton.setVisibility(View.GONE);
			holder.increaseButton.setVisibility(View.GONE);
			if (!tmMode) {
				holder.nameLabel.setTextColor(context.getResources().getColor(R.color.textview_color));
				holder.priceLabel.setTextColor(context.getResources().getColor(R.color.textview_color));
			}
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));

			if (ingredient.getColor() > 0) {
				holder.bodyLayout.setBackgroundColor(ingredient.getColor() + 0x66000000);
			} else {
				holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.translucent));
			}
		}
		// The price shows only when the ingredient changes the price in this group. A
		// group-specific entry takes precedence over the ingredient's own price. The unit price is
		// multiplied by the count, so 1.50 with 3 selected shows 4.50, and with none selected the
		// unit price alone shows.
		if (ingredient.isChangePrice(context, group)) {
			holder.priceLabel.setVisibility(View.VISIBLE);
			final IngredientGroupsIngredient ig = PBLDbUtils.getIngredientGroupIngredient(group, ingredient);
			if (ig != null) {
				holder.priceLabel.setText(PBLStringUtils.getMoneyString((numberOfSelectedIngredients == 0 ? ig.getPrice() : ig.getPrice()
						* numberOfSelectedIngredients), listener.getApp()));
			} else {
				holder.priceLabel.setText(PBLStringUtils.getMoneyString((numberOfSelectedIngredients == 0 ? ingredient.getPrice() : ingredient
						.getPrice() * numberOfSelectedIngredients), listener.getApp()));
			}
		} else {
			holder.priceLabel.setVisibility(View.GONE);
		}

		// Fresh tags name this row's ingredient and group, because a recycled view may have held
		// another row; all rows share the same two listeners.
		holder.decreaseButton.setTag(new IngredientHolder(ingredient, group));
		holder.increaseButton.setTag(new IngredientHolder(ingredient, group));
		holder.decreaseButton.setOnClickListener(decreaseListener);
		holder.increaseButton.setOnClickListener(increaseListener);
		return convertView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Uses the same null-group rule as getChild.
		if (getGroup(groupPosition) != null) {
			return listener.getIngredients(groupPosition).size();
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public IngredientGroupsItem getGroup(int groupPosition) {
		// The position must exist in the listener's group list; a null element is passed back, and
		// the callers check for it.
		return listener.getGroups().get(groupPosition);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return listener.getGroups().size();
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Every group id is 0 as well.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final IngredientGroupsItem group = getGroup(groupPosition);
		final GroupViewHolder holder;
		if (convertView == null) {
			if (tmMode) {
				convertView = inflater.inflate(R.layout.cell_tm_customize_order_item_ingredient_header, null, true);
			} else {
				convertView = inflater.inflate(R.layout.cell_customize_order_item_ingredient_header, null, true);
			}
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Inflation and holder reuse happen before this check, so a null group still gets an
		// inflated header that is otherwise left unset.
		if (group == null) {
			return convertView;
		}
		if (tmMode) {
			// Only the tm header uses the indicator, which points up when the group is expanded
			// and down when it is collapsed.
			holder.indicatorView.setVisibility(View.VISIBLE);
			if (isExpanded) {
				holder.indicatorView.setImageResource(R.drawable.arrow_up_gray_light);
			} else {
				holder.indicatorView.setImageResource(R.drawable.arrow_down_gray_light);
			}
		}

		// The number of ingredients the order item has added in this group.
		int ammount = listener.getOrderItem().getNumberOfAddedIngredients(group, context);

		holder.countLabel.setText(Integer.toString(ammount));
		holder.nameLabel.setText(group.getIngredientGroup().getName());

		// An ingrouped unpushable group hides the min/max text but keeps its space. Other groups
		// show the min and the max, and a max of 999999999 is shown as a single symbol instead of
		// the number.
		if (group.isIngroupedUnpushableGroup()) {
			holder.restrictionsLabel.setVisibility(View.INVISIBLE);
		} else {
			holder.restrictionsLabel.setVisibility(View.VISIBLE);

			holder.restrictionsLabel.setText(context.getString(R.string.ingredients_ammount_restrictions,
					Integer.toString(group.getMinIngredientsCount()), (group.getMaxIngredientsCount()== 999999999 ? Character.toString('\u221E') : Integer.toString(group.getMaxIngredientsCount()))));
		}

		// Validity sets the count color and the icon: a green check when valid, a red error or
		// alert icon when not, each in a tm or a standard variant.
		if (isGroupValid(groupPosition)) {
			holder.countLabel.setTextColor(context.getResources().getColor(R.color.pizza_ingredients_count_green));
			if (tmMode) {
				holder.checkView.setImageResource(R.drawable.check_green_tm);
			} else {
				holder.checkView.setImageResource(R.drawable.check_green);
			}

		} else {

			holder.countLabel.setTextColor(context.getResources().getColor(R.color.pizza_ingredients_count_red));
			if (tmMode) {
				holder.checkView.setImageResource(R.drawable.error_red);
			} else {
				holder.checkView.setImageResource(R.drawable.alert);
			}

		}

		return convertView;
	}

	/**
	 * Checks if is group valid.
	 * 
	 * @param groupPos
	 *            the group pos
	 * @return true, if is group valid
	 */
	public final boolean isGroupValid(int groupPos) {
		final IngredientGroupsItem group = getGroup(groupPos);
		// Validates the current order item against the group at this position; getGroupView calls
		// this on each redraw, so button changes are checked again after notifyDataSetChanged.
		return PBLUtils.validateIngredientsNumber(context, group, listener.getOrderItem());

	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Every child row can be selected.
		return true;
	}

}
