/*
 * Shows the current order's function buttons as a list that can be dragged into a new order, and
 * runs the matching action when a button is clicked. onCreateView builds the list from
 * getFilteredTypesList and hands this fragment to the adapter, which reports clicks through
 * onFunctionClick. Many actions first need a logged-in cashier or a pattern permission, so they
 * launch LockPatternActivity and finish in one of the on…Result or on…Unlocked callbacks below.
 * Dialogs that need the order go through showDialog, which stores the dialog on the activity and
 * passes it the current order. Dragging a row saves the new order through
 * ButtonType.moveButtonTypesAbove and then rebuilds the list from that saved order.
 */
package org.velterix.galmelor.fragments.tm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.PaymentTerminalCount;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;

import java.math.BigDecimal;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.CustomizableButtonHandler;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.UsersPopupActivity;
import org.velterix.galmelor.activities.tm.TMClientsActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.adapters.CustomizableButtonAdapter;
import org.velterix.galmelor.adapters.tm.DividerItemDecoration;
import org.velterix.galmelor.adapters.tm.TMFunctionsAdapter;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChooseKitchenTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.ChoosePaymentTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.DiscountsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PagerDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PayTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.RecommendedPaymentTypeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableGuestsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMMaxPriceDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMNoteDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMRecentOrdersStatusDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientCateringDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDeliveryDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientInvoiceDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientPreorderDetailsFragment;
import org.velterix.galmelor.fragments.tm.clients.TMClientTakeoutDetailsFragment;
import org.velterix.galmelor.interfaces.OnAddNoteListener;
import org.velterix.galmelor.interfaces.OnPaymentTerminalSelected;
import org.velterix.galmelor.interfaces.OnRefreshRequestedPaymentMethod;
import org.velterix.galmelor.interfaces.tm.OnTMFunctions;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.utils.PBActivityUtils;

public class TMFunctionsFragment extends BistroFragment implements OnTMFunctions, OnAddNoteListener,
		TMMainPagerInterface, OnRefreshRequestedPaymentMethod, Constants, OnPaymentTerminalSelected {


	/**
	 * Bound by ButterKnife in onCreateView, so it is null before the view exists.
	 */
	@BindView(R.id.recycler)
	RecyclerView recyclerView;

	/**
	 * Created in onCreateView and set to null in onDestroy; refreshContent checks for null, but
	 * refreshFilteredTypes, refreshPage and the click branches that call notifyDataSetChanged do
	 * not.
	 */
	public TMFunctionsAdapter functionsAdapter;
	/**
	 * Allows drags up and down only; swipe directions are 0 and isItemViewSwipeEnabled returns
	 * false, so onSwiped never runs.
	 */
	public final ItemTouchHelper.SimpleCallback reorderCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
		@Override
		public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder draggedViewHolder, @NonNull RecyclerView.ViewHolder targetViewHolder) {
			// Only moves rows on screen, because notifyItemMoved is a final notification method
			// and does not change the adapter's button list; the saved order changes later in
			// clearView. Returning false when there is no adapter refuses the move.
			if (functionsAdapter != null) {
				functionsAdapter.notifyItemMoved(draggedViewHolder.getAbsoluteAdapterPosition(), targetViewHolder.getAbsoluteAdapterPosition());
				return true;
			} else return false;
		}

		@Override
		public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
			// Runs when the drag ends. The holder's position is now the drop position, but the
			// adapter list still has its old order, so the type read there is the one that used to
			// sit at the drop slot. For example, with [A, B, C] and A dragged to the bottom, the
			// position is 2, the target is C, and the call is moveButtonTypesAbove(A, C).
			super.clearView(recyclerView, viewHolder);
			if (viewHolder instanceof TMFunctionsAdapter.FunctionHolder) {
				ButtonType movedType = ((TMFunctionsAdapter.FunctionHolder) viewHolder).getButtonType();
				if (movedType != null && functionsAdapter != null) {
					// The range check skips both -1 (the holder is no longer tied to a position)
					// and positions past the end of the list.
					if (viewHolder.getAbsoluteAdapterPosition() > -1 && viewHolder.getAbsoluteAdapterPosition() < functionsAdapter.getButtonTypes().size()) {
						ButtonType targetType = functionsAdapter.getButtonTypes().get(viewHolder.getAbsoluteAdapterPosition());
						ButtonType.moveButtonTypesAbove(movedType, targetType);
					}
					// Runs even when the position check fails, so the rows always snap back to
					// whatever order is saved.
					refreshFilteredTypes();
				}
			}
		}

		@Override
		public boolean isItemViewSwipeEnabled() {
			return false;
		}
	};

	@Override
	public String getPageName(Context context) {
		// Title of this page in the main pager.
		return context.getString(R.string.tm_functions);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Enables the options menu so that onCreateOptionsMenu gets called for this fragment.
		super.onActivityCreated(savedInstanceState);
		// Turn on option menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for the "action_refresh_content" result on the parent fragment manager; passing
		// this as the lifecycle owner ties the listener to this fragment's lifecycle.
		getParentFragmentManager().setFragmentResultListener("action_refresh_content", this,
				(requestKey, result) -> onRefreshContentResult(requestKey, result));
	}

	public final void onRefreshContentResult(String requestKey, Bundle result) {
		refreshContent();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items left by other pages before inflating this page's menu, so entries never
		// appear twice.
		menu.clear();
		inflater.inflate(R.menu.tm_functions, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tmfunctions, container, false);
		ButterKnife.bind(this, view);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Passing this as the listener makes the adapter's button clicks arrive in
		// onFunctionClick.
		functionsAdapter = new TMFunctionsAdapter(getTmActivity(), getFilteredTypesList(), this);
		recyclerView.setAdapter(functionsAdapter);
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_tm_list));
		// Attaches reorderCallback so rows can be dragged; without it onMove and clearView never
		// run.
		new ItemTouchHelper(reorderCallback).attachToRecyclerView(recyclerView);

		return view;
	}

	/**
	 * Starts from the shared filtered list for this activity mode and removes types this screen
	 * never shows. A van seller loses a longer set as well. List.remove drops only the first match
	 * and does nothing when the type is missing, so removing a type twice is harmless.
	 */
	public List<ButtonType> getFilteredTypesList() {
		List<ButtonType> types = CustomizableButtonAdapter.getFilteredTypesList(getApp(), getBistroActivity().isTm());
		types.remove(ButtonType.connection);
		types.remove(ButtonType.master);
		types.remove(ButtonType.booking);
		types.remove(ButtonType.car);
		if (getTmActivity().isVanSeller()) {
			types.remove(ButtonType.booking);
			types.remove(ButtonType.catering);
			types.remove(ButtonType.client);
			types.remove(ButtonType.emenu);
			types.remove(ButtonType.food_alert);
			types.remove(ButtonType.kitchen_time);
			types.remove(ButtonType.invoice);
			types.remove(ButtonType.split);
			types.remove(ButtonType.table_number);
			types.remove(ButtonType.takeout);
			types.remove(ButtonType.loyalty_card);
			types.remove(ButtonType.loyalty_card_edit);
			types.remove(ButtonType.long_term);
			types.remove(ButtonType.preorder);
			types.remove(ButtonType.group);
			types.remove(ButtonType.corporate);
			types.remove(ButtonType.pager);
		}
		return types;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// kitchenTicker is a static field on OrderSummaryFragment and is shared, so it is stopped
		// and cleared here to end the ticker when this page is destroyed.
		if (OrderSummaryFragment.kitchenTicker != null) {
			OrderSummaryFragment.kitchenTicker.stop();
			OrderSummaryFragment.kitchenTicker = null;
		}
		// Set to null so that later refreshContent calls do nothing.
		functionsAdapter = null;
	}

	@Override
	public void onFunctionClick(ButtonType type) {
		// The cashier branches share one pattern: with no current cashier they open
		// LockPatternActivity with the cashier-login text, and the result callback only passes it
		// to handleLogCashierDirectly. Permission branches first call shouldAskForPermission and,
		// when it returns true, run the gated action in the pattern callback.
		switch (type) {
			case emenu:
				Intent intentEmenu = new Intent(getTmActivity(), EmenuActivity.class);
				// Requests simple e-menu access; the granted and cancelled callbacks both pass
				// their result to handleEmenuSimpleAccess.
				intentEmenu.putExtra("bundle_emenu_simple_access", true);
				getTmActivity().prepareCurrentOrderToPass(intentEmenu);
				getTmActivity().openActivityForResult(intentEmenu, EmenuActivity.class,
						result -> onEmenuAccessGranted(result), result -> onEmenuAccessCancelled(result));
				break;
			case food_alert:
				final Order currentOrderFA = getTmActivity().getCurrentOrder();

				// With no current order this branch does nothing.
				if (currentOrderFA != null) {
					if (getApp().getCurrentCashier() != null) {
						PBActivityUtils.generateFoodAlert(getTmActivity(), getApp().getCurrentCashier(), currentOrderFA);
					} else {
						Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
								getString(R.string.pattern_log_cashier), null, null, null);
						getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
								onFoodAlertCashierUnlocked(result));
					}
				}
				break;
			case kitchen_time:
				ChooseKitchenTimeDialogFragment chooseKitchenTimeDialogFragment = new ChooseKitchenTimeDialogFragment();
				showDialog(chooseKitchenTimeDialogFragment, ChooseKitchenTimeDialogFragment.class.getSimpleName());
				break;
			case preorder:
				// Toggles pre-order mode. Recipient, catering and takeout data are cleared first,
				// so at most one of these modes remains on the order.
				final Order currentOrderPreOrder = getTmActivity().getCurrentOrder();
				if (currentOrderPreOrder.getOrderRecipient() != null) {
					currentOrderPreOrder.setOrderRecipient(null);
				}
				if (currentOrderPreOrder.getOrderCatering() != null) {
					currentOrderPreOrder.setOrderCatering(null);
				}
				if (currentOrderPreOrder.getOrderTakeout() != null) {
					currentOrderPreOrder.setOrderTakeout(null);
				}
				// Three cases. Already a pre-order with details: open the pre-order client tab,
				// after a cashier login if needed. Already a pre-order without details: switch
				// back to without_table in the default room. Any other target: switch to preorder
				// with no room.
				if (currentOrderPreOrder.getTarget() == Target.preorder) {
					if (currentOrderPreOrder.getOrderPreorder() != null) {
						if (getApp().getCurrentCashier() == null) {
							Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
									getString(R.string.pattern_log_cashier), null, null, null);
							getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
									onPreorderCashierUnlocked(result));
						} else {
							openClientDetails(TMClientPreorderDetailsFragment.class.getSimpleName());
						}
						// Returning here skips the table reset and order update below, so an
						// existing pre-order keeps its table and room.
						return;
					} else {
						currentOrderPreOrder.setTarget(Target.without_table);
						currentOrderPreOrder.assignRoom(getApp().getDefaultRoom());
					}
				} else {
					currentOrderPreOrder.setTarget(Target.preorder);
					getTmActivity().showToast(R.string.pre_order_info_toast, 0);
					currentOrderPreOrder.assignRoom(null);
				}
				// Both toggle paths clear the table, save the order and redraw the buttons so
				// their on/off state shows the new target.
				currentOrderPreOrder.assignTable(null);
				getTmActivity().updateOrder(false);
				functionsAdapter.notifyDataSetChanged();
				break;
			case terminal:
				// Card payment needs a cashier. The pattern is only asked for when the permission
				// check requires it, and both paths end in openMakePaymentByCard.
				if (getTmActivity().getCurrentCashier() != null) {
					if (shouldAskForPermission("make_payment_by_card", "PaymentTerminalTransaction",
							getString(R.string.pattern_operation_make_payment_card))) {
						openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
								getString(R.string.pattern_operation_make_payment_card),
								null, "make_payment_by_card", "PaymentTerminalTransaction"), LockPatternActivity.class, result -> onTerminalPatternResult(result));
					} else openMakePaymentByCard();
				} else {
					getTmActivity().showToast(R.string.bistro_toast_no_cashier, 2);
				}
				break;
			case drawer:
				// Opens the cash drawer directly, or only after the pattern succeeds when the
				// permission check requires it.
				if (shouldAskForPermission("open_drawer", "Order")) {
					openActivityForResult(LockPatternActivity.getOpeningIntent(getTmActivity(),
							getString(R.string.pattern_operation_drawer_open),
							null, "open_drawer", "Order"), LockPatternActivity.class, result -> onDrawerPatternResult(result));
				} else {
					PBLPrinterUtils.sendOpenDrawer(getApp());
				}
				break;
			case takeout:
				// Works like the pre-order branch, but for takeout: pre-order data is cleared
				// instead of takeout data, and an existing takeout opens the takeout client tab.
				final Order currentOrderTakeout = getTmActivity().getCurrentOrder();
				if (currentOrderTakeout.getOrderRecipient() != null) {
					currentOrderTakeout.setOrderRecipient(null);
				}
				if (currentOrderTakeout.getOrderCatering() != null) {
					currentOrderTakeout.setOrderCatering(null);
				}
				if (currentOrderTakeout.getOrderPreorder() != null) {
					currentOrderTakeout.setOrderPreorder(null);
				}
				if (currentOrderTakeout.getTarget() == Target.takeout) {
					if (currentOrderTakeout.getOrderTakeout() != null) {
						if (getTmActivity().getApp().getCurrentCashier() == null) {
							Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
									getString(R.string.pattern_log_cashier), null, null, null);
							getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
									onTakeoutCashierUnlocked(result));
						} else {
							openClientDetails(TMClientTakeoutDetailsFragment.class.getSimpleName());
						}
						return;
					} else {
						currentOrderTakeout.setTarget(Target.without_table);
						currentOrderTakeout.assignRoom(getApp().getDefaultRoom());
					}
				} else {
					currentOrderTakeout.setTarget(Target.takeout);
					getTmActivity().showToast(R.string.takeout_info_toast, 0);
					currentOrderTakeout.assignRoom(null);
				}
				currentOrderTakeout.assignTable(null);
				getTmActivity().updateOrder(false);
				functionsAdapter.notifyDataSetChanged();
				break;
			case guest_no:
				TableGuestsDialogFragment guestsDialogFragment = new TableGuestsDialogFragment();
				// The activity is the listener, so it receives the chosen guest number.
				guestsDialogFragment.setOnGuestNumberListener(getTmActivity());
				getTmActivity().showDialogFragment(guestsDialogFragment, null);
				break;
			case pager:
				if (getApp().getCurrentCashier() == null) {
					Intent intent = LockPatternActivity.getOpeningIntent(getTmActivity(), getString(R.string.pattern_log_cashier), null, null, null);
					getTmActivity().openActivityForResult(intent, LockPatternActivity.class, result ->
							onPagerCashierUnlocked(result));
				} else getTmActivity().showDialogFragment(new PagerDialogFragment(), null);
				break;
			case corporate:
				// Flips the corporate flag in place and only redraws the buttons; updateOrder is
				// not called here.
				getTmActivity().getCurrentOrder().setCorporate(!getTmActivity().getCurrentOrder().isCorporate());
				functionsAdapter.notifyDataSetChanged();
				break;
			case group:
				// An order number of -1 means the order has not been numbered yet. It gets the
				// next number from the database, and its creation time comes from
				// getFirstOrderItemDate, which is given the current date.
				if (getTmActivity().getCurrentOrder().getOrderNo() == -1) {
					getTmActivity().getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
					getTmActivity().getCurrentOrder().setCreatedAt(
							getTmActivity().getCurrentOrder().getFirstOrderItemDate(PBLDateUtils.getDate()));
				}
				// Describes the state being switched to: a collective order gets the "off" text.
				// Example: a non-collective order with transaction id 42 gives the "on" text
				// followed by ": #42".
				String orderGroupInfo = getTmActivity().getCurrentOrder().isCollective() ?
						getTmActivity().getString(R.string.pattern_operation_order_group_off) :
						getTmActivity().getString(R.string.pattern_operation_order_group_on);
				String orderInfo = orderGroupInfo.concat(": #")
						.concat(String.valueOf(getTmActivity().getCurrentOrder().getTransactionId()));

				if (shouldAskForPermission("change_group_order_status", "Order", orderInfo)) {
					openActivityForResult(LockPatternActivity.getOpeningIntent(getTmActivity(), getString(R.string.pattern_operation_order_group),
							null, "change_group_order_status", "Order", orderInfo),
							LockPatternActivity.class, result -> onGroupPatternResult(result));
				} else {
					CustomizableButtonHandler.onGroupClick(getTmActivity(), getTmActivity().getCurrentOrder());
					functionsAdapter.notifyDataSetChanged();
				}
				break;
			case long_term:
				CustomizableButtonHandler.onLongTermClick(getTmActivity(), getTmActivity().getCurrentOrder());
				functionsAdapter.notifyDataSetChanged();
				break;
			case split:
				getTmActivity().openSplitOrder();
				break;
			case discounts:
				// Discounts can only be edited before any payment is recorded; otherwise a toast
				// explains why.
				if (getTmActivity().getCurrentOrder().getPayments().isEmpty()) {
					DiscountsDialogFragment discountsDialog = new DiscountsDialogFragment();
					showDialog(discountsDialog, DiscountsDialogFragment.class.getSimpleName());
				} else
					getTmActivity().showToast(R.string.discount_multipayment_info, 0);
				break;
			case loyalty_card:
			case loyalty_card_edit:
				Intent intentLoyalty = new Intent(getTmActivity(), LoyaltyCardActivity.class);
				getTmActivity().prepareCurrentOrderToPass(intentLoyalty);
				// The clicked type's name tells LoyaltyCardActivity whether to open in card or
				// card-edit mode.
				intentLoyalty.putExtra("selected_loyalty_card_type", type.name());
				getTmActivity().openActivityForResult(intentLoyalty, LockPatternActivity.class, result ->
						onLoyaltyCardResult(result));
				break;
			case recommended_payment_type:

				if (shouldAskForPermission("assign_requested_payment_method", "Order")) {
					openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(),
							getString(R.string.pattern_operation_assign_requested_payment_method),
							null, "assign_requested_payment_method", "Order"), LockPatternActivity.class, result -> onRecommendedPaymentPatternResult(result));
				} else {
					showDialog(RecommendedPaymentTypeDialogFragment.newInstance(this), RecommendedPaymentTypeDialogFragment.class.getSimpleName());
				}
				break;
			case delivery:
				// Van sellers get no delivery action at all.
				if (getTmActivity().isVanSeller()) break;
				if (getTmActivity().getApp().getCurrentCashier() == null) {
					Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
							getTmActivity().getString(R.string.pattern_log_cashier), null, null, null);
					getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
							onDeliveryCashierUnlocked(result));
				} else {
					openClientDetails(TMClientDeliveryDetailsFragment.class.getSimpleName());
				}
				break;
			case catering:
				if (getTmActivity().getApp().getCurrentCashier() == null) {
					Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
							getTmActivity().getString(R.string.pattern_log_cashier), null, null, null);
					getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
							onCateringCashierUnlocked(result));
				} else {
					openClientDetails(TMClientCateringDetailsFragment.class.getSimpleName());
				}
				break;
			case invoice:
				if (getTmActivity().getApp().getCurrentCashier() == null) {
					Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
							getTmActivity().getString(R.string.pattern_log_cashier), null, null, null);
					getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
							onInvoiceCashierUnlocked(result));
				} else {
					openClientDetails(TMClientInvoiceDetailsFragment.class.getSimpleName());
				}
				break;
			case table_number:
				openTablesActivity();
				break;
			case max_price:
				TMMaxPriceDialogFragment fragment = new TMMaxPriceDialogFragment();
				fragment.show(getParentFragmentManager(), TMMaxPriceDialogFragment.class.getSimpleName());
				break;
			case client:
				if (getTmActivity().getApp().getCurrentCashier() == null) {
					Intent openingIntent = LockPatternActivity.getOpeningIntent(getTmActivity(),
							getTmActivity().getString(R.string.pattern_log_cashier), null, null, null);
					getTmActivity().openActivityForResult(openingIntent, LockPatternActivity.class, result ->
							onClientCashierUnlocked(result));
				} else {
					openClientDetails(TMClientDetailsFragment.class.getSimpleName());
				}
				break;
			case progress_status:
				TMRecentOrdersStatusDialogFragment customOrdersStatusDialogFragment = new TMRecentOrdersStatusDialogFragment();
				customOrdersStatusDialogFragment.show(getParentFragmentManager(), TMRecentOrdersStatusDialogFragment.class.getSimpleName());
				break;
			case note:
				// With a cashier the note dialog opens; without one the users popup opens instead,
				// and the note dialog does not open.
				if (getCurrentCashier() != null) {
					TMNoteDialogFragment tmnfrag = new TMNoteDialogFragment();
					tmnfrag.show(getParentFragmentManager(), TMNoteDialogFragment.class.getSimpleName());
				} else {
					Intent intent = new Intent(getTmActivity(), UsersPopupActivity.class);
					getTmActivity().prepareCurrentOrderToPass(intent);
					startActivity(intent);
				}
				break;
		}
	}

	public final void onEmenuAccessGranted(Intent result) {
		getTmActivity().handleEmenuSimpleAccess(result);
	}

	public final void onEmenuAccessCancelled(Intent result) {
		getTmActivity().handleEmenuSimpleAccess(result);
	}

	/**
	 * Cashier-login callbacks only pass the login result to the activity; the action that asked
	 * for the login is not repeated in this class.
	 */
	public final void onFoodAlertCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onPreorderCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	/**
	 * Pattern callbacks run the action that was gated by the permission check; the result intent
	 * itself is ignored.
	 */
	public final void onTerminalPatternResult(Intent result) {
		openMakePaymentByCard();
	}

	public final void onDrawerPatternResult(Intent result) {
		PBLPrinterUtils.sendOpenDrawer(getApp());
	}

	public final void onTakeoutCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onLoyaltyCardResult(Intent result) {
		getTmActivity().handleOpenLoyaltyCard(result);
	}

	public final void onRecommendedPaymentPatternResult(Intent result) {
		showDialog(RecommendedPaymentTypeDialogFragment.newInstance(this), RecommendedPaymentTypeDialogFragment.class.getSimpleName());
	}

	public final void onDeliveryCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	/**
	 * Same as the ungated group branch: toggle the group state, then redraw the buttons.
	 */
	public final void onGroupPatternResult(Intent result) {
		CustomizableButtonHandler.onGroupClick(getTmActivity(), getTmActivity().getCurrentOrder());
		functionsAdapter.notifyDataSetChanged();
	}

	public final void onCateringCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onInvoiceCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onPagerCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onTablesActivityResult(Intent result) {
		getTmActivity().handleOpenTables(result);
	}

	public final void onClientCashierUnlocked(Intent result) {
		getTmActivity().handleLogCashierDirectly(result);
	}

	public final void onClientsActivityResult(Intent result) {
		getTmActivity().handleOpenClients(result, 9464);
	}

	public final TMMainActivity getTmActivity() {
		// Assumes the hosting activity is a TMMainActivity; any other host throws
		// ClassCastException here and in every caller.
		return (TMMainActivity) getBistroActivity();
	}

	/**
	 * Opens the clients screen on the tab named by the fragment's simple class name, with the
	 * current order attached; its result goes to handleOpenClients.
	 */
	public final void openClientDetails(String fragmentName) {
		Intent intent = new Intent(getTmActivity(), TMClientsActivity.class);
		intent.putExtra("bundle_tab", fragmentName);
		getTmActivity().prepareCurrentOrderToPass(intent);
		getTmActivity().openActivityForResult(intent, TMClientsActivity.class, result ->
				onClientsActivityResult(result));
	}

	/**
	 * Opens the table picker with the current order; its result goes to handleOpenTables.
	 */
	public void openTablesActivity() {
		Intent intent = new Intent(getTmActivity(), TablesPopupActivity.class);
		getTmActivity().prepareCurrentOrderToPass(intent);
		getTmActivity().openActivityForResult(intent, TablesPopupActivity.class, result ->
				onTablesActivityResult(result));
	}

	/**
	 * Reads the cashier again, because onTerminalPatternResult can reach this method without the
	 * check in onFunctionClick.
	 */
	public void openMakePaymentByCard() {
		User cashier = getTmActivity().getCurrentCashier();
		if (cashier != null) {
			PaymentTerminalCount paymentTerminalCount = PBLDeviceUtils.isPaymentTerminal(getTmActivity().getApp().getTerminalShortId());
			PaymentMethod method = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.credit_card.name());
			// With one terminal, the pay dialog opens straight away for that device. With several,
			// a chooser opens that calls back onPaymentTerminalSelected(Device, PaymentMethod).
			// Any other count shows nothing.
			if (paymentTerminalCount == PaymentTerminalCount.one) {
				getTmActivity().showDialogFragment(PayTerminalDialogFragment.getInstance(cashier, PBLDeviceUtils.getPaymentTerminal(getTmActivity().getApp().getTerminalShortId()),
						method), null);
			} else {
				if (paymentTerminalCount == PaymentTerminalCount.few) {
					ChoosePaymentTerminalDialogFragment fragment = ChoosePaymentTerminalDialogFragment.newInstance(this, method);
					getTmActivity().showDialogFragment(fragment, null);
				}
			}
		} else getTmActivity().showToast(R.string.bistro_toast_no_cashier, 2);
	}

	@Override
	public void onPaymentTerminalSelected(Device device, BigDecimal amount, PaymentMethod paymentMethod) {

	}

	/**
	 * Called by the terminal chooser; the cashier is read again at selection time before the pay
	 * dialog opens.
	 */
	@Override
	public void onPaymentTerminalSelected(Device device, PaymentMethod paymentMethod) {
		User cashier = getTmActivity().getCurrentCashier();
		if (cashier != null) {
			PayTerminalDialogFragment fragment = PayTerminalDialogFragment.getInstance(cashier, device, paymentMethod);
			getTmActivity().showDialogFragment(fragment, null);
		} else
			getTmActivity().showToast(R.string.bistro_toast_no_cashier, 2);
	}

	@Override
	public void onRefreshRequestPaymentMethod() {
		refreshContent();
	}

	/**
	 * Only redraws the existing rows; use refreshFilteredTypes when the list of types itself must
	 * change.
	 */
	@Override
	public void refreshContent() {
		if (functionsAdapter != null) {
			functionsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the list from the saved order and the current filters; it expects the adapter to
	 * exist, so calling it after onDestroy fails.
	 */
	public void refreshFilteredTypes(){
		functionsAdapter.setButtonTypes(getFilteredTypesList());
		functionsAdapter.notifyDataSetChanged();

	}

	@Override
	public void refreshPage(BistroActivity bistroActivity) {
		functionsAdapter.notifyDataSetChanged();
	}


	/**
	 * Refuses to open with a toast when there is no current order. Otherwise the dialog is stored
	 * on the activity, then given a bundle holding the current order, and then shown through that
	 * stored reference.
	 */
	public void showDialog(BistroDialogFragment dialog, String tag) {
		if (getBistroActivity().getCurrentOrder() == null) {
			showToast(R.string.bistro_toast_order_empty, 0);
			return;
		}
		getTmActivity().setBistroDialogFragment(dialog);
		Bundle bundle = new Bundle();
		getTmActivity().prepareCurrentOrderToPass(bundle);
		getTmActivity().getBistroDialogFragment().setArguments(bundle);
		getTmActivity().getBistroDialogFragment().show(getParentFragmentManager(), tag);
	}
}
