/*
 * Lists the POS modules this device may switch to and carries out the switch. checkModules fills
 * the shared modules list, either with a fixed set for the eMenu, POSwalker, POSdelivery and VAN
 * seller app variants or by filtering every Module value against per-location enable flags.
 * onCreateView gives that list to a ModulesAdapter on the list view. A tap goes through
 * onItemClickListener, which may refuse or ask for a lock-pattern check before calling
 * changeModule. changeModule saves the choice, undoes state tied to the module being left, then
 * opens the new module's screen.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import butterknife.BindView;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.ModuleChanges;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.vanseller.VanSellerActivity;
import org.velterix.galmelor.adapters.ModulesAdapter;
import org.velterix.galmelor.fragments.MainFiltersFragment;

public class ModulesSettingsFragment extends MainFiltersFragment {

	public static final String LOG_TAG = ModulesSettingsFragment.class.toString();

	/**
	 * While true, taps on the list are ignored without any message.
	 */
	public boolean blocked = false;
	/**
	 * When true, the lock-pattern permission check is skipped; it is set together with user
	 * through setPermission.
	 */
	public boolean permission = false;
	public User user;
	/**
	 * One list instance for the fragment's life: checkModules clears and refills it instead of
	 * replacing it, and the same instance is handed to the adapter.
	 */
	public final List<Module> modules = new ArrayList<>();
	@BindView(R.id.list) public ListView listView;

	public ModulesAdapter adapter;
	public Module selectedModuleToPermissionCheck;

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	@Override
	public @LayoutRes
	int getLayoutResId() {
		// In TM mode the fragment uses a dedicated layout; onCreateView also hides two views from
		// it.
		return getBistroActivity().isTm() ? R.layout.fragment_main_filters_modules_tm : R.layout.fragment_settings_main_filters;
	}

	@Override
	public String getGroupTitle() {
		return getString(R.string.settings_other_settings_modules);
	}

	@Override
	public @DrawableRes int getHeaderIconResId() {
		return R.drawable.icon_module_header;
	}

	public ModulesSettingsFragment() {
		super();
	}

	public boolean isPermission() {
		return permission;
	}

	public void setPermission(boolean permission, User user) {
		this.permission = permission;
		this.user = user;
	}

	@Override
	public SettingsActivity getBistroActivity() {
		return (SettingsActivity)super.getBistroActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The null check on view keeps the TM-only hiding from failing when the superclass returns
		// no view.
		if (getBistroActivity().isTm() && view != null) {
			view.findViewById(R.id.info_layout).setVisibility(View.GONE);
			view.findViewById(R.id.shadow_right_drawerbar).setVisibility(View.GONE);
		}

		// The list must be filled before the adapter is built, because the adapter is constructed
		// around the same list.
		checkModules();
		adapter = new ModulesAdapter(getBistroActivity(), modules);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		// Restores the user saved under the "user" key in onSaveInstanceState; with no saved user,
		// getSerializable returns null.
		if(savedInstanceState != null)
			user = (User) savedInstanceState.getSerializable("user");

		return view;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		if(user != null)
			outState.putSerializable("user", user);
	}

	/**
	 * Clearing first keeps repeated calls from adding duplicates. The variant checks run in order,
	 * so an app reporting both eMenu and POSwalker gets only [emenu]; a POSwalker alone gets
	 * [terminal, terminal_mini].
	 */
	public void checkModules() {
		modules.clear();
		if(getApp().isEMenu()) {
			modules.add(Module.emenu);
		} else if(getApp().isPOSwalker()){
			modules.add(Module.terminal);
			modules.add(Module.terminal_mini);
		}else if(getApp().isPOSdelivery()){
			modules.add(Module.delivery_settlement);
		} else if (getApp().isVANSeller()){
			modules.add(Module.vanseller);
		}else {
			// Order follows Module.values(). terminal and terminal_mini are always added; every
			// other listed case needs its module enabled for the current location and
			// isNovitusNext false. Values with no case are left out.
			for (Module module : Module.values()) {
				switch (module) {
					case terminal:
					case terminal_mini:
						modules.add(module);
						break;
					case emenu:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.emenu, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;
					// kitchen and pickup share the kitchen enable flag, so they appear or
					// disappear together.
					case kitchen:
					case pickup:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.kitchen, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;
					case booking:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.booking, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;
					case delivery_settlement:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.delivery_settlement, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;
					case presentation:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.presentations, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;
					case cfd:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.cfd, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(module);
						}
						break;

					case vanseller:
						if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.vanseller, getApp().getCurrentLocation()) && !PBLUtils.isNovitusNext()) {
							modules.add(Module.vanseller);
						}
						break;
				}
			}
		}
	}
	public ModulesAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns without doing anything when the tapped module is already active or the activity is
	 * gone. ModuleChanges.changeModule is reached only after this early return is passed.
	 */
	public void changeModule(Module module) {
		final SettingsActivity bistroActivity = getBistroActivity();

		if (adapter.getActiveModule().equals(module) || bistroActivity == null) {
			return;
		}

		getApp().setAlertKitchenActive(false);

		// eMenu is never stored as the saved module index, so the preference keeps the last
		// non-eMenu module.
		if (module != Module.emenu) {
			Preferences.getPreferences().setModule(module.getIndex()).persist();
		}

		// When leaving eMenu, the app resources are reset to the system locale. API 24 and up
		// takes the first entry of the locale list; older versions use the single locale field.
		if (adapter.getActiveModule().equals(Module.emenu)) {
			Resources res = getApp().getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				conf.setLocale(Resources.getSystem().getConfiguration().getLocales().get(0));
			} else{
				conf.locale = Resources.getSystem().getConfiguration().locale;
			}
	        res.updateConfiguration(conf, dm);
		}
		else if (adapter.getActiveModule().equals(Module.delivery_settlement)) {
			getApp().stopDriverCoordinatesTask();
		}

		// Activity modules start with NEW_TASK and CLEAR_TASK, which clears the current task, this
		// settings screen included, before the slide animation.
		switch (module) {
			case terminal:
				startActivity(new Intent(bistroActivity, ComposeOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			case vanseller:
				startActivity(new Intent(bistroActivity, VanSellerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
				break;
			case terminal_mini:
				startActivity(new Intent(bistroActivity, TMMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			// eMenu stays inside settings: a StartEmenuSettingsFragment receives the current user
			// under the "user" argument and is injected into the activity.
			case emenu:
				StartEmenuSettingsFragment startEmenuSettingsFragment = new StartEmenuSettingsFragment();
				Bundle args = new Bundle();
				args.putSerializable("user", user);
				startEmenuSettingsFragment.setArguments(args);
				bistroActivity.injectSettingsFragment(startEmenuSettingsFragment, true);
			break;
			case pickup:
				Intent intent = new Intent(bistroActivity, KitchenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.pickup);
				// Set the kitchen type to pickup
				startActivity(intent);
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			// Same activity as pickup; only the bundle_kitchen_type extra differs, here preparing.
			case kitchen:
				Intent kitchenIntent = new Intent(bistroActivity, KitchenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				kitchenIntent.putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.preparing);
				startActivity(kitchenIntent);
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			case delivery_settlement:
				startActivity(new Intent(bistroActivity, DeliverySettlementActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			case presentation:
				startActivity(new Intent(bistroActivity, PresentationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			case cfd:
				startActivity(new Intent(bistroActivity, ClientDisplayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			case booking:
				startActivity(new Intent(bistroActivity, BookingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				bistroActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
			break;
			// A module without a case opens nothing, but ModuleChanges.changeModule below still
			// runs for it.
			default:
				break;

		}

		ModuleChanges.changeModule(module, getApp());
	}

	public Module getSelectedModuleToPermissionCheck() {
		return selectedModuleToPermissionCheck;
	}

	//---------- Listeners  -------------
	public final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!blocked) {
				// A current order that still holds items blocks any switch and shows a toast
				// instead.
				if(getBistroActivity().getCurrentOrder() != null && !getBistroActivity().getCurrentOrder().isOrderEmpty()) {
					showToast(R.string.bistro_toast_order_not_empty, 2);
				}
				else {
					Module module = (Module)parent.getItemAtPosition(position);
					// With terminal active and a BookingActivity in the app's pool, the fragment
					// finishes with RESULT_OK and the tapped module is not applied.
					if (adapter.getActiveModule() == Module.terminal && getApp().bistroActivityPoolContainsBistroActivity(BookingActivity.class)) {
						finishWithResult(Activity.RESULT_OK, null, new Bundle());
					}
					else if (!permission) {
						// Without earlier permission, the current cashier becomes the user. That
						// user is what gets passed on to eMenu.
						user = getCurrentCashier();
						if (shouldAskForPermission("change_module", "User", module.name())) {
							Intent intent = LockPatternActivity.getOpeningIntent(
										getBistroActivity(),
										getString(R.string.pattern_operation_change_modules),
										null,
										"change_module",
										"User", module.name());

							// The pattern screen is started from the activity with request code
							// 19478, so the result is delivered to the activity, not to this
							// fragment.
							getBistroActivity().startActivityForResult(intent, 19478);
							// Keeps the tapped module so it can be read back through
							// getSelectedModuleToPermissionCheck once the check returns.
							selectedModuleToPermissionCheck = module;
						}
						else {
							changeModule(module);
						}
					}
					else {
						// Permission was already granted through setPermission, so the switch goes
						// ahead with the user given there.
						changeModule(module);
					}
				}
			}
		}
	};

}
