/*
 * Shows an order's items as RecyclerView rows, each with name, quantity, price, a serving-order
 * badge, a note, a guest-number header and a details block of size, set members, changed
 * ingredients and discounts. setOrder copies the order's items into a sorted list and redraws
 * every row. addToOrder and removeFromOrder diff that list against an edited sorted copy, so only
 * the affected rows are notified. Each bind reads the item from that list, asks the listener for
 * the current order's notes and serving-order state, and rebuilds the details block from scratch.
 * Clicks go to the supplied click interface or, when none is given, to this adapter's own empty
 * handlers; vanSeller switches every inflated layout to its variant.
 */
package org.velterix.galmelor.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersDetailsActivity;
import org.velterix.galmelor.interfaces.OnOrderDetailsAdapterListener;
import org.velterix.galmelor.interfaces.OrderDetailsEventClickInterface;
import org.velterix.galmelor.utils.PBItemDetailsUtils;
import org.velterix.galmelor.utils.PBOrderItemsDiffUtils;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder> implements Constants, OrderDetailsEventClickInterface {
	
	/**
	 * Context for inflating views, colours, strings and module checks. inflater and
	 * clientDisplayActive are only set when it is non-null.
	 */
	protected final GalmelorApplication application;
	
	/**
	 * Supplies the current order used for note lookup and reports whether serving orders differ.
	 * It is also tested against OpenOrdersDetailsActivity to hide time rows.
	 */
	private final OnOrderDetailsAdapterListener listener;
	
	/**
	 * Keeps up to three decimals and drops trailing zeros, e.g. 1.5 gives "1.5" and 0.125 gives
	 * "0.125". Used for weighable or late-weighted items.
	 */
	private final DecimalFormat quantityFormat = new DecimalFormat("0.###");
	/**
	 * Up to two decimals for counted items, e.g. 3.0 gives "3" and 2.25 gives "2.25".
	 */
	private final DecimalFormat shortQuantityFormat = new DecimalFormat("0.##");
	
	private LayoutInflater inflater;
	private Order order;
	/**
	 * Sorted snapshot of the order's items, indexed by row position. It must stay in the same
	 * Comparable order as the copies used for diffing, or notified positions will not match the
	 * rows.
	 */
	private ArrayList<OrderItem> items;
	/**
	 * Defaults to this adapter, whose handlers do nothing, so clicks are dropped unless a click
	 * interface is passed.
	 */
	private OrderDetailsEventClickInterface clickListener = this;
	/**
	 * Cached by setOrder and read on every bind. It keeps its previous value when setOrder gets
	 * null.
	 */
	private boolean hasActiveGlobalDiscount;
	/**
	 * Set once in the constructor. When a ClientDisplayActivity is in the application's activity
	 * pool, quantity and ingredient labels use the client-display colour.
	 */
	private boolean clientDisplayActive;
	/**
	 * Chooses the vanseller variant of every layout inflated here. It also stops completed items
	 * from getting the completed colour in the main row.
	 */
	private final boolean vanSeller;
	
	/**
	 * Passes vanSeller as false; a null odeci keeps the empty click handlers.
	 */
	public OrderDetailsAdapter(@NonNull GalmelorApplication application, @NonNull OnOrderDetailsAdapterListener listener, @Nullable OrderDetailsEventClickInterface odeci, Order order) {
		this(application, listener, odeci, order, false);
	}
	/**
	 * The vanSeller argument is passed on, and no click interface is given.
	 */
	public OrderDetailsAdapter(@NonNull GalmelorApplication application, @NonNull OnOrderDetailsAdapterListener listener, @Nullable Order order, boolean vanSeller) {
		this(application, listener, null, order, vanSeller);
	}
	public OrderDetailsAdapter(@NonNull GalmelorApplication application, @NonNull OnOrderDetailsAdapterListener listener, Order order) {
		this(application, listener, null, order, false);
	}
	/**
	 * setOrder runs last, so items is always non-null afterwards, even for a null order, which
	 * yields an empty list.
	 */
	public OrderDetailsAdapter(@NonNull GalmelorApplication application, @NonNull OnOrderDetailsAdapterListener listener, @Nullable OrderDetailsEventClickInterface orderDetailsEventClickInterface, Order order, boolean vanSeller) {
		super();
		
		this.application = application;
		this.vanSeller = vanSeller;
		this.listener = listener;

		if (orderDetailsEventClickInterface != null) {
			clickListener = orderDetailsEventClickInterface;
		}
		
		if (application != null) {
			inflater = LayoutInflater.from(application);
        }
		if (application != null) {
			clientDisplayActive = application.bistroActivityPoolContainsBistroActivity(ClientDisplayActivity.class);
		}
		
		setOrder(order);
		
	}
	
	
	/**
	 * Same count as getItemCount. items is never null once constructed.
	 */
	public int getCount () {
		return items.size();
		
	}
	
	@Nullable
	public OrderItem getItem (int pos) {
		// Returns null for positions out of range, e.g. pos 3 with three items, or -1.
		if(pos < items.size() && pos > -1) {
			return items.get(pos);
		}
		return null;
		
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}
	
	/**
	 * The diff is calculated against a sorted copy, and items is sorted the same way after the
	 * item is added. Items already present, as found by equals, are ignored.
	 */
	public void addToOrder(OrderItem item) {
		// The items null check never fails after construction, so contains does the filtering,
		// using equals.
		if(items != null && !items.contains(item)) {
			List<OrderItem> newItems = new ArrayList<>(items);
			newItems.add(item);
			Collections.sort(newItems);
			PBOrderItemsDiffUtils oitemDiffCallback = new PBOrderItemsDiffUtils(items, newItems);
			// The diff reads items, so items is changed only after it returns. Passing true lets
			// DiffUtil report moves.
			DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(oitemDiffCallback, true);
			items.add(item);
			// Sorting items the same way as newItems makes the list match the positions the diff
			// result dispatches.
			Collections.sort(items);
			diffResult.dispatchUpdatesTo(this);
		}
	}
	
	/**
	 * Removing from a sorted list leaves it sorted, so items needs no re-sort. An item not present
	 * gives identical lists and an empty diff.
	 */
	public void removeFromOrder(OrderItem item) {
		if(items != null) {
			List<OrderItem> newItems = new ArrayList<>(items);
			newItems.remove(item);
			Collections.sort(newItems);
			PBOrderItemsDiffUtils oitemDiffCallback = new PBOrderItemsDiffUtils(items, newItems);
			DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(oitemDiffCallback, true);
			items.remove(item);
			diffResult.dispatchUpdatesTo(this);
		}
	}
	
	public void setOrder(Order order) {
		// A fresh list replaces the old one, so earlier positions are discarded;
		// notifyDataSetChanged then redraws every row.
		items = new ArrayList<>();
		if(order != null) {
			items.addAll(order.getOrderItems(true));
		}
		Collections.sort(items);
		this.order = order;
		if(order != null) {
			hasActiveGlobalDiscount = order.hasActiveGlobalDiscount();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
		// pos comes from RecyclerView within getItemCount, so oi is non-null here.
		OrderItem oi = getItem(pos);
		// The position is read when the click happens, not captured at bind time, because the row
		// may have moved since, e.g. after addToOrder. NO_POSITION (-1) fails the bounds check.
		holder.itemView.setOnClickListener((v) -> {
			holder.itemView.setPressed(true);
			
			int position = holder.getBindingAdapterPosition();
			if(items.size() > position & position > -1) {
				clickListener.setOnItemClickListener(items.get(position));
			}
		});
		holder.itemView.setOnLongClickListener((v) -> {
			holder.itemView.setPressed(true);
			
			int position = holder.getBindingAdapterPosition();
			if(items.size() > position & position > -1) {
				clickListener.setOnItemLongClickListener(items.get(position));
			}
			// Returning true consumes the long press, so the plain click listener does not also
			// fire.
			return true;
		});
		
		holder.nameLabel.setText(oi.getItemName());
		
		// The quantity label is hidden only for exactly 1, e.g. 2.0 shows "2x" and a weighable
		// 0.255 shows "0.255x".
		if(oi.getQuantity() != 1){
			holder.quantityLabel.setVisibility(View.VISIBLE);
			String quantityString;
			if((!oi.isWeighable()) && (!oi.isLateWeighted())) {
				quantityString = shortQuantityFormat.format(oi.getQuantity()) + "x";
			} else {
				quantityString = quantityFormat.format(oi.getQuantity()) + "x";
			}
			holder.quantityLabel.setText(quantityString);
		}
		else{
			holder.quantityLabel.setVisibility(View.GONE);
		}
		
		// Formatted with two decimals in the default locale plus a trailing space, e.g. 12.5
		// becomes "12.50 ", with a comma in some locales.
		holder.priceLabel.setText(String.format(Locale.getDefault(), "%.2f ", PBLUtils.round(oi.getGrossPriceTotalWithGlobalDiscount())));
		
		if(listener.hasDifferentServedOrders()){
			holder.servingOrderLabel.setText(String.valueOf(oi.getServingOrder()));
			holder.servingOrderLabel.setBackgroundColor(oi.getServingOrderColorResId(application));
			holder.servingOrderLabel.setVisibility(View.VISIBLE);
		}
		else{
			holder.servingOrderLabel.setVisibility(View.GONE);
		}
		
		// Notes come from the listener's current order, not from this adapter's order field.
		Note itemNote = null;
		if(listener.getCurrentOrder()!= null) {
			itemNote = listener.getCurrentOrder().getOrderItemNote(oi);
		}
		if(itemNote != null) {
			holder.noteLayout.setVisibility(View.VISIBLE);
			holder.noteLabel.setText(itemNote.getText());
		} else {
			holder.noteLayout.setVisibility(View.GONE);
		}
		
		bindDetails(holder.detailsLayout, oi);
		
		// Colours are set in every branch because holders are recycled. An unset colour would
		// carry over from the row bound before.
		if(oi.isCompleted() && !vanSeller)
		{
			int itemCompleted = application.getApplicationContext().getResources().getColor(R.color.order_item_list_item_completed);
			holder.nameLabel.setTextColor(itemCompleted);
			if (clientDisplayActive) {
				holder.quantityLabel.setTextColor(ContextCompat.getColor(application, R.color.client_display_label));
			} else {
				holder.quantityLabel.setTextColor(itemCompleted);
			}
			holder.priceLabel.setTextColor(itemCompleted);
			holder.noteLabel.setTextColor(itemCompleted);
			
		}
		else
		{
			int itemNotCompleted = application.getApplicationContext().getResources().getColor(R.color.order_item_list_item);
			holder.nameLabel.setTextColor(itemNotCompleted);
			if (clientDisplayActive) {
				holder.quantityLabel.setTextColor(ContextCompat.getColor(application, R.color.client_display_label));
			} else {
				holder.quantityLabel.setTextColor(itemNotCompleted);
			}
			holder.priceLabel.setTextColor(itemNotCompleted);
			holder.noteLabel.setTextColor(itemNotCompleted);
		}
		
		// The guest header appears only on the item order.isFirstGuestNoItem picks for its guest
		// number, and only when order.hasDifferentGuestNo(). It is hidden in every other case so
		// recycled rows drop it.
		if(PBLUtils.isModuleEnabled(DisabledModule.ModuleType.multiple_guests, application.getCurrentLocation())) {
			if(order.isFirstGuestNoItem(oi, items) && order.hasDifferentGuestNo()) {
				holder.guestNoLayout.setVisibility(View.VISIBLE);
				String guestNoString = application.getString(R.string.customize_order_item_guest_no) + " " + oi.getGuestNo();
				holder.guestNoLabel.setText(guestNoString);
			} else {
				holder.guestNoLayout.setVisibility(View.GONE);
			}
		} else {
			holder.guestNoLayout.setVisibility(View.GONE);
		}
		
		boolean excludeDiscounts = order.hasSkipOtherDiscountsGlobal();
		// Turns the price pink, overriding the colour set above, when all of these hold: a global
		// discount is active, the item's discounted total is positive, the item is closed-price or
		// its rounded total equals its minimum global price, and the discount value from the
		// order's gross price exceeds what CalcHelper applies. The else-if is the mirror case:
		// maximum price and a smaller applied value.
		if(hasActiveGlobalDiscount && oi.getGrossPriceTotalWithGlobalDiscount() > 0 && (oi.isClosedPrice(true, excludeDiscounts) || PBLUtils.round(oi.getGrossPriceTotalWithGlobalDiscount()) == oi.getMinGlobalPrice()) && order.getActiveGlobalDiscount() != null && PBLUtils.getDiscountValue(order.getGrossPrice(), order.getActiveGlobalDiscount()) > CalcHelper.getGlobalDiscountValue(order, order.getActiveGlobalDiscount())) {
			int globalBad = application.getApplicationContext().getResources().getColor(R.color.alert_pink_translucent);
			holder.priceLabel.setTextColor(globalBad);
		}
		else if(hasActiveGlobalDiscount && oi.getGrossPriceTotalWithGlobalDiscount() > 0 && (oi.isClosedPrice(true, excludeDiscounts) || PBLUtils.round(oi.getGrossPriceTotalWithGlobalDiscount()) == oi.getMaxGlobalPrice()) && order.getActiveGlobalDiscount() != null && PBLUtils.getDiscountValue(order.getGrossPrice(), order.getActiveGlobalDiscount()) < CalcHelper.getGlobalDiscountValue(order, order.getActiveGlobalDiscount())) {
			int globalBad = application.getApplicationContext().getResources().getColor(R.color.alert_pink_translucent);
			holder.priceLabel.setTextColor(globalBad);
		}
		
		
		// An expired voucher paints the row red. Otherwise the background is cleared so a recycled
		// row does not keep the red.
		if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.vouchers, application.getCurrentLocation())) {
			if (oi.hasExpiredVoucher()) {
				holder.itemView.setBackgroundColor(ContextCompat.getColor(application, R.color.alert_red_translucent));
			} else {
				holder.itemView.setBackground(null);
			}
		}
	}
	
	/**
	 * Old child views are removed first because the layout belongs to a recycled holder. A mixed
	 * pizza shows its size, then each active member with its ingredients in set-member style. A
	 * set lists its members. Any other item shows a time or size row and its ingredients. All
	 * three end with discounts.
	 */
	private void bindDetails(LinearLayout detailsLayout, OrderItem oi) {
		detailsLayout.removeAllViews();
		if (oi.isMixedPizza()) {
			addSizeView(oi, detailsLayout);
			for (OrderItem orderItem : oi.getActiveSetMembers()) {
				addSetMemberView(detailsLayout, orderItem, false);
				addIngredients(orderItem, detailsLayout, true);
			}
			addDiscounts(oi, detailsLayout);
		} else if (oi.isSet()) {
			addSetMembers(oi, detailsLayout);
			addDiscounts(oi, detailsLayout);
		} else {
			addTimeOrSizeView(oi, detailsLayout);
			addIngredients(oi, detailsLayout, false);
			addDiscounts(oi, detailsLayout);
		}
	}

	private void addDiscounts(OrderItem oi, LinearLayout detailsLayout) {
		List<AppliedDiscount> discounts = oi.getActiveDiscounts();
		if (discounts.size() > 0) {
			for (AppliedDiscount discount : discounts) {
				addDiscountView(detailsLayout, discount);
			}
		}
	}

	/**
	 * Only changed ingredients are listed: those returned, or those not marked included.
	 */
	private void addIngredients(OrderItem oi, LinearLayout detailsLayout, boolean isSetMember) {
		for (OrderItemIngredient ingredient : oi.getActiveOrderItemIngredients()) {
			if (ingredient.isReturned() || !ingredient.isIncluded()) {
				addIngredientView(detailsLayout, ingredient, isSetMember);
			}
		}
	}

	/**
	 * Members of service-type sets show their price. Each member may also get its note and its
	 * changed ingredients, in set-member style.
	 */
	private void addSetMembers(OrderItem oi, LinearLayout detailsLayout) {
		for (OrderItem orderItem : oi.getActiveSetMembers()) {
			addSetMemberView(detailsLayout, orderItem, oi.getItemSetType() == ItemSet.Type.service);
			Note itemNote = listener.getCurrentOrder().getOrderItemNote(orderItem);
			if (itemNote != null) {
				addNoteView(detailsLayout, itemNote);
			}
			List<OrderItemIngredient> ingredients = orderItem.getActiveOrderItemIngredients();
			if (ingredients.size() > 0) {
				for (OrderItemIngredient ingredient : ingredients) {
					if (ingredient.isReturned() || !ingredient.isIncluded()) {
						addIngredientView(detailsLayout, ingredient, true);
					}
				}
			}
		}
	}

	/**
	 * Builds the member name. Pizzas skip the size suffix. Single size is worked out once and
	 * stored on the item. A price change is appended with its sign, e.g. "Soup (Large) (+0.50)".
	 */
	private void addSetMemberView(ViewGroup parent, OrderItem oi, boolean showPrice) {
		LinearLayout setMemberLayout = (LinearLayout) inflater.inflate(vanSeller ? R.layout.cell_order_item_details_set_memeber_vanseller : R.layout.cell_order_item_details_set_memeber, parent, false);
		
		TextView nameLabel = (TextView) setMemberLayout.findViewById(org.velterix.galmelor.R.id.name_label);
		TextView priceLabel = (TextView) setMemberLayout.findViewById(org.velterix.galmelor.R.id.price_label);
		
		String name = oi.getItemName();
		if (!oi.isPizza()) {
			if (oi.getSingleSize() == null) {
				oi.setSingleSize(PBLDbUtils.isSingleMealSize(oi));
			}
			if (!oi.getSingleSize() && (oi.getItemSizeName() != null)) {
				name += " (" + oi.getItemSizeName() + ")";
			}
		}
		
		if(oi.getPriceChange() != 0){
			name = String.format(Locale.getDefault(),"%s (%+.2f)", name, oi.getPriceChange());
		}
		nameLabel.setText(name);
		
		// The price text is always set but shown only when showPrice is true.
		String priceLabelStr = "(" + PBLStringUtils.getMoneyString(oi.getGrossPriceTotalWithGlobalDiscount(), application) + ")";
		priceLabel.setText(priceLabelStr);
		priceLabel.setVisibility(showPrice ? View.VISIBLE : View.GONE);
		
		priceLabel.setEllipsize(TextUtils.TruncateAt.END);
		
		if(oi.isCompleted()){
			int itemCompleted = parent.getContext().getResources().getColor(R.color.order_item_list_item_completed);
			nameLabel.setTextColor(itemCompleted);
			priceLabel.setTextColor(itemCompleted);
		}else{
			int itemNotCompleted = parent.getContext().getResources().getColor(R.color.order_item_list_item);
			nameLabel.setTextColor(itemNotCompleted);
			priceLabel.setTextColor(itemNotCompleted);
		}
		
		parent.addView(setMemberLayout);
	}
	
	private void addIngredientView(ViewGroup parent, OrderItemIngredient ingredient, boolean isSetMember) {
		TableRow ingredientLayout;
		
		if (isSetMember) {
			ingredientLayout = (TableRow) inflater.inflate(vanSeller ? R.layout.cell_set_member_details_ingredient_vanseller : R.layout.cell_set_member_details_ingredient, parent, false);
		} else {
			ingredientLayout = (TableRow) inflater.inflate(vanSeller ? R.layout.cell_order_item_details_ingredient_vanseller : R.layout.cell_order_item_details_ingredient, parent, false);
		}
		
		TextView nameLabel = (TextView) ingredientLayout.findViewById(R.id.ingredient_name);
		TextView priceLabel = (TextView) ingredientLayout.findViewById(R.id.ingredient_price);
		
		// The quantity prefix appears only above 1, e.g. 2 gives "2x Cheese" and 1.5 gives "1.5x
		// Cheese"; 1 gives just "Cheese".
		if(ingredient.getIngredientQuantity() > 1){
			DecimalFormat decFormat = new DecimalFormat("0.##");
			//Adding x for correct ingredient quantity
			String quantityXIngredient = String.format(Locale.getDefault(),"%sx %s", decFormat.format(ingredient.getIngredientQuantity()), ingredient.getIngredientName());
			nameLabel.setText(quantityXIngredient);
		}
		else{
			nameLabel.setText(ingredient.getIngredientName());
		}
		// A returned ingredient is struck through and shows no price. Otherwise a price appears
		// only when it changes the price, e.g. "(1.20)".
		if (ingredient.isReturned()) {
			nameLabel.setBackgroundResource(R.drawable.strike_line_black);
			priceLabel.setText("");
		} else if (ingredient.isChangesPrice()) {
			priceLabel.setText(String.format(Locale.getDefault(), "(%.2f)", ingredient.getGrossPrice()));
		} else {
			priceLabel.setText("");
		}

		if (clientDisplayActive) {
			nameLabel.setTextColor(ContextCompat.getColor(application, R.color.client_display_label));
			priceLabel.setTextColor(ContextCompat.getColor(application, R.color.client_display_label));
		}

		TextView statusLabel = (TextView) ingredientLayout.findViewById(R.id.status_label);
		// The status column shows an em dash for returned ingredients and "+" for added ones.
		if (ingredient.isReturned()) {
			statusLabel.setText(Character.toString((char) 0x2014)); //dash character '—'
		} else {
			statusLabel.setText("+");
		}

		parent.addView(ingredientLayout);
	}

	private void addTimeOrSizeView(OrderItem oi, ViewGroup parent)
	{
		// Time items show an elapsed-time label, using the code-aware update when a code is
		// assigned. The label is skipped entirely when the listener is an
		// OpenOrdersDetailsActivity.
		if(oi.isTimeItem()) {
			if(!(listener instanceof OpenOrdersDetailsActivity)) {
				LinearLayout sizeLayout = (LinearLayout) inflater.inflate(vanSeller ? R.layout.cell_order_item_size_vanseller_time : R.layout.cell_order_item_size_time, parent, false);
				
				TextView sizeLabel = (TextView) sizeLayout.findViewById(R.id.size_label);
				if(oi.getAssignedCode() != null) {
					PBItemDetailsUtils.updateTimePassedLabelWithCode(sizeLabel, oi);
				} else {
					PBItemDetailsUtils.updateTimePassedLabel(sizeLabel, oi);
				}
				
				parent.addView(sizeLayout);
			}
		} else {
			// Single size is computed lazily and stored on the item, so later binds reuse it.
			if(oi.getSingleSize() == null) {
				oi.setSingleSize(PBLDbUtils.isSingleMealSize(oi));
			}
			if (!oi.getSingleSize()) {
				addSizeView(oi, parent);
			}
		}
	}
	
	private void addSizeView(OrderItem oi, ViewGroup parent) {
		// No size row is added when the item has no size name.
		if (oi.getItemSizeName() != null) {
			LinearLayout sizeLayout = (LinearLayout) inflater.inflate(vanSeller ? R.layout.cell_order_item_size_vanseller : R.layout.cell_order_item_size, parent, false);
			
			TextView sizeLabel = (TextView) sizeLayout.findViewById(org.velterix.galmelor.R.id.size_label);
			
			sizeLabel.setText(oi.getItemSizeName());
			
			parent.addView(sizeLayout);
		}
	}

	private void addDiscountView(ViewGroup parent, AppliedDiscount discount) {
		TableRow discountLayout = (TableRow) inflater.inflate(vanSeller ? R.layout.cell_order_item_details_discount_vanseller : R.layout.cell_order_item_details_discount, parent, false);
		
		// A negative value gets a "+" sign and is shown as an absolute value, e.g. -1.5 shows "+"
		// and "(1.50)".
		double discountValue = discount.getValue();
		if (discountValue < 0) {
			TextView discountSign = (TextView) discountLayout.findViewById(R.id.discount_sign);
			discountSign.setText("+");
		}
		
		TextView discountName = (TextView) discountLayout.findViewById(R.id.discount_name);
		discountName.setText(discount.getName());
		
		TextView discountValueLabel = (TextView) discountLayout.findViewById(R.id.discount_value);
		
		discountValueLabel.setText(String.format("(%.2f)", Math.abs(discountValue)));
		
		parent.addView(discountLayout);
	}

	private void addNoteView(ViewGroup parent, Note note) {
		LinearLayout sizeLayout = (LinearLayout) inflater.inflate(vanSeller ? R.layout.cell_order_item_note_vanseller : R.layout.cell_order_item_note, parent, false);
		TextView nameLabel = (TextView) sizeLayout.findViewById(org.velterix.galmelor.R.id.note_label);
		nameLabel.setText(note.getText());
		
		parent.addView(sizeLayout);
	}
	
	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
		// Inflated without a parent, so no layout params come from the row XML. The explicit
		// MATCH_PARENT width and WRAP_CONTENT height supply them instead.
		View cell = LayoutInflater.from(application).inflate(vanSeller ? R.layout.cell_order_item_details_vanseller : R.layout.cell_order_item_details, null, true);
		//hack to force layout match parent
		cell.setLayoutParams(new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(cell);
	}
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		
		@BindView(R.id.name_label) public TextView nameLabel;
		@BindView(R.id.quantity_label) public TextView quantityLabel;
		@BindView(R.id.price_label) public TextView priceLabel;
		@BindView(R.id.serving_order_label) public TextView servingOrderLabel;
		@BindView(R.id.details_layout) public LinearLayout detailsLayout;
		@BindView(R.id.note_layout) public LinearLayout noteLayout;
		@BindView(R.id.note_label) public TextView noteLabel;
		@BindView(R.id.guest_no_layout) public LinearLayout guestNoLayout;
		@BindView(R.id.guest_no) public TextView guestNoLabel;
		
		
		public ViewHolder(@NonNull View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
		
	}
	
	
	/**
	 * Used as the default click target; a row click does nothing unless another interface was
	 * passed in.
	 */
	@Override
	public void setOnItemClickListener(OrderItem oi) {
		return;
	}
	
	@Override
	public void setOnItemLongClickListener(OrderItem oi) {
		return;
	}
	
}
