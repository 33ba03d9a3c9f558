/*
 * Shows the discounts available for the order item being edited and applies the one the user taps.
 * onCreate loads the list, preselects the listed discount that matches the item's first active
 * applied discount, and hands the list to the adapter. onReload later refills that same list
 * object in place. A tap must pass up to three checks before PBOrderUtils.onItemSelected applies
 * the discount: the order has no payments, a cashier is logged in, and a permission pattern
 * succeeds unless the discount is already selected or needs no permission. clickedDiscount carries
 * the tapped discount through the pattern screens, and selectedDiscount is exposed through the
 * getter and setter of the implemented listener interfaces.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.adapters.CustomizeOrderItemDiscountsAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.OnDiscountAppliedHelperListener;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;
import org.velterix.galmelor.utils.PBItemDetailsUtils;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.welroria.generated.UserRolesTableWelroRia;

public class TMItemDetailsDiscountsFragment extends BistroFragment implements CustomizeOrderItemDiscountsAdapter.OnCustomizeOrderItemDiscountsAdapterListener, OnDiscountAppliedHelperListener, TMMainPagerInterface {

	/*
	 * Fields
	 * 
	 */
	
	public List discounts;
	/**
	 * Built in onCreate over the same discounts list object, so onReload's in-place clear and
	 * addAll followed by notifyDataSetChanged is enough to refresh it.
	 */
	public CustomizeOrderItemDiscountsAdapter adapter;
	/**
	 * Identity-based set of Discount objects whose amount has already been scaled by quantity. Two
	 * equal but distinct objects are tracked separately. Because add returns false for an object
	 * already present, the scaling guard fails the second time. The set lives as long as this
	 * fragment and is never cleared here.
	 */
	private final Set<Discount> scaledDiscounts = Collections.newSetFromMap(new IdentityHashMap<Discount, Boolean>());

	/**
	 * Set first by selectAppliedDiscount and afterwards through setSelectedDiscount. Tapping a
	 * discount equal to this one skips the permission pattern.
	 */
	public Discount selectedDiscount;
	public OrderItem savedOrderItem;

	/**
	 * Used for storing clicked discount in helping methods
	 */
	public Discount clickedDiscount;
	
	/*
	 * UI
	 * 
	 */
	@BindView(R.id.list_view) ListView listView;
		
	/*
	 * Listeners
	 * 
	 */
	public android.widget.AdapterView.OnItemClickListener itemClickListener = 
			new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
			
			//no discounting once payments are registered
			if(!getTMActivity().getCurrentOrder().getPayments().isEmpty()){
				// Returns before clickedDiscount is updated, so the field still holds the
				// previously tapped discount.
				getTMActivity().showToast(R.string.discount_multipayment_info, Toast.LENGTH_SHORT);
				return;
			}
			
			clickedDiscount = (Discount) adapterView.getAdapter().getItem(position);
			savedOrderItem = getTMActivity().getOrderItem();
			
			// log in cashier
			final User user = getApp().getCurrentCashier();

			// With no cashier, the tap only starts the login flow and the tapped discount is not
			// applied afterwards, so the user has to tap again once logged in.
			if (user == null) {
				Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
				openActivityForResult(intent, LockPatternActivity.class, (result) -> onCashierLoginResult(result));
			} else {
				
				//permission check
				if(selectedDiscount != null && selectedDiscount.equals(clickedDiscount) || !PBLDbUtils.shouldAskForPermission(getApp(), user, clickedDiscount.getId().toString())){
					
					//convert percent discount to money
					if(clickedDiscount != null && !clickedDiscount.isCustom() &&  clickedDiscount.getType() != Discount.Type.amount && scaledDiscounts.add(clickedDiscount)){
						// Non-amount discounts are scaled by quantity into money before applying,
						// so a 2.5 per unit discount on 4 units becomes 10.0 after rounding; a
						// null amount counts as 0. Each discount object is scaled only once.
						clickedDiscount.setAmount(PBLUtils.round(getTMActivity().getOrderItem().getQuantity() * (clickedDiscount.getAmount() == null ? 0.0 : clickedDiscount.getAmount().doubleValue())));
					}
					
					// Reached when the tapped discount equals the selected one, or when the user
					// needs no permission for this discount id. && binds tighter than ||, so the
					// first clause covers only the equality check. The same user is passed both as
					// the operating user and as the cashier.
					PBOrderUtils.onItemSelected(getApp(), selectedDiscount, getTMActivity().getCurrentOrder(), getTMActivity().getOrderItem(), clickedDiscount, TMItemDetailsDiscountsFragment.this, false, user, user);
					
					//update ui
					PBLUtils.checkMaxPriceAndShowToast(getTMActivity().getCurrentOrder(),getApp());
					getTMActivity().onChange(true);
					
					// The options page's static instance is null until that page exists, and its
					// price label is refreshed only when it does.
					if(TMItemDetailsOptionsFragment.instance != null){
						PBItemDetailsUtils.updatePriceLabel(TMItemDetailsOptionsFragment.instance.getPriceInput(), getTMActivity().getOrderItem(), getApp(), false);
					}
					
				}else {
					// first pattern
					Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_discount), null, "discount", "OrderItem");
					// These extras make the pattern screen check the permission for this
					// discount's id. The lambda captures the logged-in cashier, which
					// onDiscountPermissionResult needs next to the confirming user.
					intent.putExtra("action_check_permissible", true);
					intent.putExtra("bundle_permissible_id", clickedDiscount.getId().toString());

					openActivityForResult(intent, LockPatternActivity.class, (result) -> onDiscountPermissionResult(user, result));
				}
			}
		}
		
	
		// Pattern result for a discount permission; nothing is applied when no user is
		// returned.
		public final void onDiscountPermissionResult(final User cashier, Intent intent){
		
			// user confirmed by the pattern
			User opUser = (User) intent.getSerializableExtra("user");
			
			if(opUser == null){
				return;
			}
			
			// Same quantity scaling as the direct path; the amount is set on the shared Discount
			// object itself, so each object is scaled only once.
			if (clickedDiscount != null && !clickedDiscount.isCustom() && clickedDiscount.getType() != Discount.Type.amount && scaledDiscounts.add(clickedDiscount)) {
				clickedDiscount.setAmount(PBLUtils.round(getTMActivity().getOrderItem().getQuantity()
				* (clickedDiscount.getAmount() == null ? 0.0 : clickedDiscount.getAmount().doubleValue())));
			}
			
			// Unlike the direct path, the user confirmed by the pattern and the logged-in cashier
			// are passed as two separate users.
			PBOrderUtils.onItemSelected(getApp(), selectedDiscount, getBistroActivity().getCurrentOrder(),
			getTMActivity().getOrderItem() , clickedDiscount, TMItemDetailsDiscountsFragment.this, false, opUser , cashier);
			PBLUtils.checkMaxPriceAndShowToast(getBistroActivity().getCurrentOrder(), getApp());
			getTMActivity().onChange(true);
			
			if(TMItemDetailsOptionsFragment.instance != null){
				PBItemDetailsUtils.updatePriceLabel(TMItemDetailsOptionsFragment.instance.getPriceInput(), getTMActivity().getOrderItem(), getApp(), false);
			}
		}

		// The user returned by the login pattern becomes the current cashier. This happens either
		// right away or after a second confirmation pattern, depending on the
		// start_cashier_worktime permission of that user's first active role.
		public final void onCashierLoginResult(Intent intent) {

			// log in cashier
			User user = (User) intent.getSerializableExtra("user");
			
			if (user == null) {
				return;
			}

			// start work
			final TerminalPermission permission = PBLDbUtils.getPermission("start_cashier_worktime", "User",
					UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));

			// A missing, always-confirm or inactive permission requires a confirmation pattern.
			// The user travels in bundle_user_popup_tab so that onStartCashierWorkResult can read
			// it back.
			if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
				// pattern
				Intent confirmIntent = LockPatternActivity.getOpeningIntent(getTMActivity(), getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
				confirmIntent.putExtra("work_type", WorkTime.WorkType.other);
				confirmIntent.putExtra("bundle_user_popup_tab", user);

				openActivityForResult(confirmIntent, LockPatternActivity.class, (result) -> onStartCashierWorkResult(result));
			} else {
				//stop cashier work
				if(user.isCurrentlyWorking()){
					// Any work time the user has running is stopped before the cashier work time
					// is started below.
					PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(),user, getActivity(), getApp());
				}
				//start cashier work
				if(PBLPreferencesUtils.getDefaultCashReportType(0) != 0){
					// The cash report is started only when the stored default report type is not
					// 0.
					CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), user, PBLDateUtils.getDate().getTime());
				}
				
				getApp().setCurrentCashier(user);
				PBLDbUtils.onWorkStarted(user,WorkTime.WorkType.cashier, getApp());
			}

		}

		// Runs the same stop, report and start steps as the direct branch of onCashierLoginResult,
		// using the user returned by the confirmation pattern.
		public final void onStartCashierWorkResult(Intent intent) {

			// start cashier work
			User user = (User) intent.getSerializableExtra("bundle_user_popup_tab");

			if (user == null) {
				return;
			}
			
			//stop cashier work
			if(user.isCurrentlyWorking()){
				PBLDbUtils.onWorkStopped(getBistroActivity().getCurrentOrder(),user, getActivity(), getApp());
			}
			//start cashier work
			if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
				CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), user, PBLDateUtils.getDate().getTime());
			}
			getApp().setCurrentCashier(user);
			PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be loaded before selectAppliedDiscount, which searches this list, and before the
		// adapter that displays it.
		this.discounts = PBLDbUtils.getDiscounts(getTMActivity().getCurrentOrder(), getTMActivity().getOrderItem() ,getApp(), false);
		//selected discounts gathering
		selectAppliedDiscount();
		
		adapter = new CustomizeOrderItemDiscountsAdapter(getTMActivity().getApp(), this, discounts,
				R.layout.cell_tm_customize_order_item_discount);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tm_item_details_discounts, container, false);
		ButterKnife.bind(this, rootView);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
	}
	
	
	@Override
	public String getPageName(Context context) {
		return context.getString(R.string.customize_order_item_dialog_fragment_discounts_tm);
	}

	@Override
	public void refreshPage(BistroActivity activity) {
	}
	
	public TMItemDetailsActivity getTMActivity(){
		return (TMItemDetailsActivity) getActivity();
	}
	
	/*
	 * Override methods
	 * 
	 */
	
	@Override
	public void onReload() {
		if(getActivity() != null){
			// Clearing and refilling the existing list, instead of assigning a new one, keeps the
			// adapter pointing at the data it shows.
			discounts.clear();
			this.discounts.addAll(PBLDbUtils.getDiscounts(getTMActivity().getCurrentOrder(), getTMActivity().getOrderItem(), getApp(), false));
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public Discount getSelectedDiscount() {
		return selectedDiscount;
	}

	@Override
	public void setSelectedDiscount(Discount selectedDiscount) {
		this.selectedDiscount = selectedDiscount;
	}

	@Override
	public void onAdapterNotify() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Selects the listed discount that matches the first active discount applied to the order item
	 */
	private void selectAppliedDiscount(){
		// Stops at the first applied discount that is active and present in the list. For example,
		// with applied discounts [inactive A, active B, active C] and B listed, B is selected and
		// C is never checked. If B were not listed, the loop would move on to C.
		for(AppliedDiscount orderItemDiscount : getTMActivity().getOrderItem().getAppliedDiscounts()){
			if(orderItemDiscount.isActive() && discounts.contains(orderItemDiscount.getDiscount())){
				Discount orderDiscount = orderItemDiscount.getDiscount();
				// Takes the listed object equal to the applied one, so selectedDiscount is the
				// adapter's own instance. If several listed objects are equal, the last one wins.
				for(Discount discount : (List<Discount>)discounts){
					if(discount.equals(orderDiscount)){
						selectedDiscount = discount;
					}
				}
				break;
			}
		}
	}

}
