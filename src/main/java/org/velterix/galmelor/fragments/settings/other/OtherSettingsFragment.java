/*
 * Builds the top-level other-settings screen and routes its entries to sub-screens, bulk data
 * actions and exiting. onCreateView picks a terminal-mode or standard layout and binds views and
 * click handlers. It then shows or hides controls by build type, by whether a kitchen activity is
 * running, and by which modules are enabled for the current location. Most handlers create a
 * settings fragment and hand it to the hosting activity, and the rooms entry may first require a
 * lock pattern. Developer actions bulk-reject open orders, schedule delayed UI events and queue
 * mock order generation on a shared background executor.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.ItemSetGroup;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.utils.PBGenerateOrder;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DiscountTableWelroRia;
import org.welroria.generated.MealSizeTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

public class OtherSettingsFragment extends AbstractSettingsFragment implements Constants {
	//region Views
	@BindView(R.id.button_sync_on)
	ToggleButton toggleButton;
	//endregion

	//region Vars
	public static ExecutorService executor = Executors.newSingleThreadExecutor();
	//endregion

	//region Listeners
	public CompoundButton.OnCheckedChangeListener syncCheckedListener = (buttonView, isChecked) -> PBLPreferencesUtils.putNoSync(isChecked);
	//endregion

	//region Overrides
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The two modes inflate different layouts, which is why the visibility rules below pick a
		// different id per mode.
		View rootView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_settings_other_main_tm : R.layout.fragment_settings_other_main, container, false);
		ButterKnife.bind(this, rootView);

		// Developer controls are made visible only in dev builds; in other builds they keep
		// whatever visibility the layout gives them.
		if (POSlibApp.getBuildType() == AppBuildType.dev) {
			rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			if (getBistroActivity().isTm()) {
				rootView.findViewById(R.id.layout_change_menu_at).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.layout_sync_on).setVisibility(View.VISIBLE);
			} else {
				rootView.findViewById(R.id.button_change_menu_at).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_caller).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_crash_at).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_clean_open_orders).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_mock_orders).setVisibility(View.VISIBLE);
				toggleButton.setVisibility(View.VISIBLE);
			}
			// The saved state is applied before the listener is attached, so restoring the toggle
			// does not write the preference back.
			toggleButton.setChecked(PBLPreferencesUtils.getNoSync(false));
			toggleButton.setOnCheckedChangeListener(syncCheckedListener);
		}

		// While a kitchen activity is running, open orders and cash reports are removed; the
		// divider becomes INVISIBLE, so it still takes up its space.
		if (getApp().bistroActivityPoolContainsBistroActivity(KitchenActivity.class)) {
			rootView.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.button_open_orders).setVisibility(View.GONE);
			rootView.findViewById(R.id.button_cash_reports).setVisibility(View.GONE);
		}

		// Each disabled module hides its entry using the id that matches the inflated layout; a
		// disabled open-orders module also hides online orders.
		if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.open_orders, getApp().getCurrentLocation())) {
			rootView.findViewById(getBistroActivity().isTm() ? R.id.layout_open_orders : R.id.button_open_orders).setVisibility(View.GONE);
			rootView.findViewById(getBistroActivity().isTm() ? R.id.layout_online_orders : R.id.button_orders_online).setVisibility(View.GONE);
		}
		if (!PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, getApp().getCurrentLocation())) {
			rootView.findViewById(getBistroActivity().isTm() ? R.id.layout_rooms : R.id.button_rooms).setVisibility(View.GONE);
		}

		return rootView;
	}

	//endregion

	//region Activity results
	public final void onRoomsPatternResult(Intent data) {
		openRoomsSettings();
	}

	public final void openRoomsSettings() {
		RoomsSettingsFragment roomsSettingsFragment = new RoomsSettingsFragment();
		getBistroActivity().injectSettingsFragment(roomsSettingsFragment, false);
	}

	//endregion

	//region Click listeners
	@Optional
	@OnClick(R.id.button_back)
	public void onBackButtonClick() {
		getBistroActivity().returnToPreviousFragment();
	}

	@OnClick({R.id.button_other_main_printers, R.id.layout_other_devices})
	@Optional
	public void onOtherDevicesClicked(View view) {
		ActiveDevicesFragment devicesFragment = new ActiveDevicesFragment();
		getBistroActivity().injectSettingsFragment(devicesFragment, false);
	}

	@OnClick({R.id.button_cash_reports, R.id.layout_cash_reports})
	@Optional
	public void onCashReportsClicked(View view) {
		CashReportSettingsFragment cashReportSettingsFragment = new CashReportSettingsFragment();
		getBistroActivity().injectSettingsFragment(cashReportSettingsFragment, false);
	}

	@OnClick({R.id.button_open_orders, R.id.layout_open_orders})
	@Optional
	public void onOpenOrdersClicked(View view) {
		OpenOrdersSettingsFragment openOrdersSettingsFragment = new OpenOrdersSettingsFragment();
		getBistroActivity().injectSettingsFragment(openOrdersSettingsFragment, false);
	}

	@OnClick(R.id.button_change_menu_at)
	public void onMenuChange(View view) {
	}

	@OnClick(R.id.button_clean_open_orders)
	@Optional
	public void onCleanOpenOrders() {
		try {
			// Every row with active=1 and status open is set inactive and rejected with a fixed
			// reason, flagged as not synced, and stamped with the current date. A failure is only
			// logged.
			OrderTableWelroRia.update(new WelroRiaUpdateBuilder().put("active", Boolean.FALSE)
					.put("progress_status", ProgressStatus.rejected).put("reject_reason", "Rejected")
					.put("is_synced", Boolean.FALSE).put("updated_at", PBLDateUtils.getDate()), "active=1 AND status='" + Status.open + "'");
		} catch (Exception e) {
			Log.e(BistroFragment.LOG_TAG, e.toString(), e);
		}
	}

	@OnClick({R.id.button_orders_online, R.id.layout_online_orders})
	@Optional
	public void onOnlineOrdersClicked(View view) {
		OnlineOrdersSettingsFragment onlineOrdersFragment = new OnlineOrdersSettingsFragment();
		getBistroActivity().injectSettingsFragment(onlineOrdersFragment, false);
	}

	@OnClick({R.id.button_other_menu, R.id.layout_other_menu})
	@Optional
	public void onOtherGalmelorSettings(View view) {
		OtherGalmelorSettingsFragment fragment = new OtherGalmelorSettingsFragment();
		getBistroActivity().injectSettingsFragment(fragment, false);
	}

	@OnClick(R.id.button_caller)
	public void onButtonCaller(View view) {
		// The application is captured now, so the delayed task does not need this fragment five
		// seconds later.
		GalmelorApplication app = getApp();
		// A Handler with no arguments posts to the calling thread's looper, here the UI thread,
		// and the task runs after 5000 ms.
		new Handler().postDelayed(() -> PBLUtils.showCaller(app), 5000);
	}

	@OnClick(R.id.button_crash_at)
	@Optional
	public void onCrash(View view) {
		new Handler().postDelayed(() -> view.findViewById(R.id.button).setVisibility(View.VISIBLE), 5000);
	}

	@OnClick(R.id.button_mock_orders)
	@Optional
	public void onGenerateOrders() {
		POSlibApp app = getApp();
		try {
			// Uses the first user; an empty user list throws, the catch at the end logs it, and
			// nothing is generated.
			User user = app.getUsers().get(0);
			user.refresh();
			// Even random values pick cash and odd ones pick credit card; Java's remainder keeps
			// the sign, so 7 gives 1 and -7 gives -1, both credit card, while -4 gives 0, cash.
			PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(new Random().nextInt()%2==0? PaymentType.cash.name() :PaymentType.credit_card.name());
			List<ItemWithSizeObject> items = new ArrayList<>();
			AbstractBean menu = app.getCurrentMenu();
			Map itemsSetGroups = new HashMap<>();
			// Collects one entry per active meal size on the current menu, refreshing related
			// beans before their flags are read.
			for (MealSize meal : MealSizeTableWelroRia.get("active=1 AND hide_on_menu=0 AND menu_id='" + menu.getId() + "'", null)) {
				if (meal.getItem() != null) {
					meal.getItem().refresh();
					meal.getItem().getCategory().refresh();
					// A plain item is kept only if it is active and available and neither it nor
					// its category is hidden on the menu; each kept item carries exactly its own
					// size.
					if (meal.getItem().isActive() && meal.getItem().isAvailable() && !meal.getItem().isHiddenOnMenu() && !meal.getItem().getCategory().isHiddenOnMenu()) {
						meal.getItem().getTax().refresh();
						meal.getItem().setSizes(Collections.singletonList(meal));
						items.add(new ItemWithSizeObject(meal.getItem(), meal));
					}
				} else if (meal.getItemSet() != null) {
					meal.getItemSet().refresh();
					meal.getItemSet().getCategory().refresh();
					if (!(meal.getItemSet().isActive() && meal.getItemSet().isAvailable() && !meal.getItemSet().isHiddenOnMenu() && !meal.getItemSet().getCategory().isHiddenOnMenu())) {
						continue;
					}

					if (!meal.getItemSet().isPrintItemSetIndividually()) {
						meal.getItemSet().getTax().refresh();
					}
					List<ItemSetGroup> setGroups = PBLDbUtils.getItemSetGroups(meal.getItemSet());
					List itemsGroupsForSet = new ArrayList<>();
					// A set is added only if it has at least one group; its size then maps to a
					// list that holds, for each group in order, the items of that group.
					if (!setGroups.isEmpty()) {
						for (ItemSetGroup setGroup : setGroups) {
							itemsGroupsForSet.add(PBLDbUtils.getItemsInItemSetGroup(setGroup));
						}
						items.add(new ItemWithSizeObject(meal.getItemSet(), meal));
						itemsSetGroups.put(meal, itemsGroupsForSet);
					}
				}
			}
			DiscountTableWelroRia.get("active=1 AND automatic = 1 AND available = 1", null);
			List<ItemWithSizeObject> finalItems = items;
			// The batch runs on the shared executor, so the click returns at once; the task uses
			// the user, items, payment method and set-group map gathered above.
			executor.submit(() -> {
                    // With no eligible items, nothing is generated; otherwise 1000 orders are
                    // built in sequence, each from a fresh generator given the same inputs.
                    if (!finalItems.isEmpty()) {
                        int maxOrdersNumber = 1000;
                        for (int i=0; i < maxOrdersNumber; i ++) {
							PBGenerateOrder generateOrder = new PBGenerateOrder(app, user, finalItems, paymentMethod, itemsSetGroups, new ArrayList<>());
                            Log.e("GenerateOrder", "GenerateOrder nr: " + i);
							generateOrder.generateOrder();
                        }
                    }
				});
		} catch (Exception e) {
			Log.e(BistroFragment.LOG_TAG, e.toString(), e);
		}
	}

	@OnClick(R.id.button_other_main_exit)
	public void onExitButton(View view) {
		// Prefers the order-composing activity and falls back to the terminal-mode main activity;
		// if neither exists, the method returns and the current activity also stays open.
		BistroActivity bistroActivity = getApp().getBistroActivity(ComposeOrderActivity.class);
		if (bistroActivity == null) {
			bistroActivity = getApp().getBistroActivity(TMMainActivity.class);
			if (bistroActivity == null) return;
		}
		bistroActivity.finish();
		getBistroActivity().finish();
	}

	@OnClick({R.id.button_rooms, R.id.layout_rooms})
	@Optional
	public void onRoomsClicked(View view) {
		// When permission to manage Room is required, a lock-pattern screen opens and its result
		// leads to the rooms settings; otherwise they open directly.
		if (shouldAskForPermission("manage", "Room")) {
			openActivityForResult(LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_room_settings), null, "manage", "Room"), LockPatternActivity.class, data -> onRoomsPatternResult(data));
		} else {
			openRoomsSettings();
		}
	}
	//endregion
}
