package org.velterix.galmelor.activities.orderactivities.terminal;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.enums.ConnectionState;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.SendOrderType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.interfaces.OnConnectionChangeState;
import com.galmelor.poslib.interfaces.OnNotificationChangeState;
import com.galmelor.poslib.interfaces.OnUserChangeListener;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.sync.SyncDevicesUtils;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.CustomizableButtonHandler;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ComposeOrderViewModel;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.dialogs.PayTerminalDialogFragment;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.TableRemindDialogFragment;
import org.velterix.galmelor.fragments.terminal.OrderDetailsFragment;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;
import org.velterix.galmelor.gestures.SettingsGestureListener;
import org.velterix.galmelor.interfaces.CheckTimeItemInterface;
import org.velterix.galmelor.interfaces.CustomizableButtonHost;
import org.velterix.galmelor.interfaces.OnBackFromTableRemindDialogFragment;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnDiscountAppliedListener;
import org.velterix.galmelor.interfaces.OnGetSafeFullOrderListener;
import org.velterix.galmelor.interfaces.OnGuestNumberListener;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;
import org.velterix.galmelor.interfaces.OnItemSizeSelectedListener;
import org.velterix.galmelor.interfaces.OnKitchenSendListener;
import org.velterix.galmelor.interfaces.OnMemberWeightAssigned;
import org.velterix.galmelor.interfaces.OnMenuItemSelectedListener;
import org.velterix.galmelor.interfaces.OnRefreshedTerminalId;
import org.velterix.galmelor.interfaces.OnRefundNoteAdded;
import org.velterix.galmelor.interfaces.OnRemoveOrderConfirmation;
import org.velterix.galmelor.interfaces.OnRemoveOrderItemListener;
import org.velterix.galmelor.interfaces.OnRemoveOrderListener;
import org.velterix.galmelor.interfaces.chat.OnLoadUserAlertsListener;
import org.velterix.galmelor.interfaces.emenu.EmenuAddIngredientsListener;
import org.velterix.galmelor.tasks.CustomizeOrderItemIngredientsTask;
import org.velterix.galmelor.tasks.chat.LoadUserAlertsTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardAddPointsAsyncTask;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRevertPaymentAsyncTask;
import org.velterix.galmelor.tasks.orders.GetOpenOrdersCountTask;
import org.velterix.galmelor.utils.PBActivityUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.UserRolesTableWelroRia;

public class ComposeOrderActivity extends BaseOrderActivity implements OnMenuItemSelectedListener,
		OnItemSizeSelectedListener, Constants, OnDiscountAppliedListener, OnUserChangeListener,
		PickTimeDialogFragment.OnPickTimeListener, OnGetSafeFullOrderListener, OnRefreshedTerminalId, GetOpenOrdersCountTask.OnGetOpenOrdersCountListener,
		OnItemParameterChangeListener, OnRemoveOrderConfirmation, CustomizableButtonHost, OnConnectionChangeState,
		CustomizeOrderItemIngredientsTask.OnGetOrderItemIngredientsTaskListener, OnBackFromTableRemindDialogFragment,
		OnRefundNoteAdded, OnLoadUserAlertsListener, OnNotificationChangeState, OnCodeAssignListener,
		OnKitchenSendListener, CustomizeOrderItemIngredientsTask.OnGetUpMenuCartItemIngredientsTaskListener,
		EmenuAddIngredientsListener, CheckTimeItemInterface, OnGuestNumberListener, OnRemoveOrderListener, OnMemberWeightAssigned, OnRemoveOrderItemListener {

	public static final String TAG;

	public LoadUserAlertsTask loadUserAlertsTask;
	public LoyaltyCardRevertPaymentAsyncTask loyaltyCardRevertPaymentTask;
	public LoyaltyCardAddPointsAsyncTask loyaltyCardAddPointsTask;

	@BindView(R.id.item_guest_no)
	Button buttonItemGuestNo;
	@BindView(R.id.item_quantity)
	Button buttonItemQuantity;
	@BindView(R.id.item_serve_order)
	Button buttonItemServeOrder;
	@BindView(R.id.edit_menu_filter)
	EditText filterText;
	@BindView(R.id.button_hold)
	Button holdButton;
	@BindView(R.id.compose_order_container)
	View mainView;
	@BindView(R.id.button_previous_orders)
	Button previousOrdersButton;
	@BindView(R.id.menu_mode_selector)
	ImageButton refundableDepositButton;

	public View.OnClickListener customizableButtonClickListener;
	public View.OnLongClickListener longClickListener;

	public ViewGroup buttonContainer;

	public int currentMenuFragment;

	public GetOpenOrdersCountTask openOrdersCountTask;

	public boolean showOccupiedTables = false;
	public double menuSize = 1.0;

	public final View.OnLongClickListener buttonLongClickListener;
	public final TextView.OnEditorActionListener filterEditorActionListener;
	public final TextWatcher filterTextWatcher;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 9525:
			case 9526:
			case 9527: {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(PayTerminalDialogFragment.class.getSimpleName());
				if (fragment instanceof PayTerminalDialogFragment) {
					switch (requestCode) {
						case 9525:
							((PayTerminalDialogFragment) fragment).handleSumUpLogin();
							break;
						case 9526:
							((PayTerminalDialogFragment) fragment).handleSumUpPayment(data);
							break;
						case 9527:
							((PayTerminalDialogFragment) fragment).handleSumUpSettings();
							break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (getCurrentOrder() != null) {
			if (!getCurrentOrder().isOrderEmpty()) {
				showToast(R.string.bistro_toast_order_not_empty_exit, 2);
				return;
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onChangeState(final ConnectionState paramConnectionState) {
		if (this.buttonContainer != null) {
			getHandler().post(() -> ComposeOrderActivity.this.showConnectionIcon(paramConnectionState));
		}
	}

	@Override
	public void onConflict() {
		PBActivityUtils.onCodeConflict(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		if (orderReceiver != null) {
			IntentFilter intentFilter = createSyncIntentFilter();
			ContextCompat.registerReceiver(this, orderReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
		}
		if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
			getApp().runWrongVersionAlert();
			PBKDSUtils.startKDSes(getApp());
			try {
				getApp().initMenu();
			} catch (Exception e) {
				Log.e(TAG, "error retrieving menu, logging out", e);
				finishLogout();
				return;
			}
			migrateTargetPreferences();
			Preferences preferences = Preferences.getPreferences();
			if (preferences != null) {
				preferences.setModule(com.galmelor.poslib.enums.Module.terminal.getIndex()).persist();
			}
		}
		setContentView(R.layout.activity_compose_order_linear);
		ComposeOrderViewModel composeOrderViewModel = (ComposeOrderViewModel) bistroViewModel;
		composeOrderViewModel.setOrderDetailsFragment((OrderDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_order_details));
		composeOrderViewModel.setOrderSummaryFragment((OrderSummaryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_order_summary));

		ButterKnife.bind(this);

		if (PBLUtils.isDemo()) {
			findViewById(R.id.demo_marker).setVisibility(View.VISIBLE);
		}

		refundableDepositButton.setOnClickListener(this::openRefundableDeposit);

		if (filterText != null) {
			filterText.addTextChangedListener(filterTextWatcher);
			filterText.setOnEditorActionListener(filterEditorActionListener);
		}

		if (savedInstanceState != null && filterText != null) {
			filterText.setText(savedInstanceState.getString("bundle_current_searchbar_text"));
			setMenuFilter(filterText.getText().toString());
			currentMenuFragment = savedInstanceState.getInt("bundle_current_menu_fragment");
		}

		updateOrder(false);

		mainView.setOnTouchListener(new SettingsGestureListener(this));

		holdButton.setOnLongClickListener(buttonLongClickListener);
		previousOrdersButton.setOnLongClickListener(buttonLongClickListener);

		buttonItemServeOrder.setOnLongClickListener(buttonLongClickListener);
		buttonItemServeOrder.setText(String.format(Locale.getDefault(), "%d", getOrderItemServedOrder()));

		buttonItemGuestNo.setOnLongClickListener(buttonLongClickListener);
		buttonItemGuestNo.setText(String.format(Locale.getDefault(), "%d", getOrderItemGuestNo()));

		buttonItemQuantity.setOnLongClickListener(buttonLongClickListener);
		buttonItemQuantity.setText(new DecimalFormat("0.##").format(
				getOrderItemQuantity()));

		if (getApp().getKitchenType() == null) {
			try {
				getApp().setKitchenType((KitchenType) PBKDSUtils.getKDSes().get(Constants.KITCHEN_TYPE_PORT));
			} catch (Exception e) {
				Log.e("GalmeLor", e.toString(), e);
			}
			if (getApp().getKitchenType() == null) {
				getApp().setKitchenType(new KitchenType());
			}
		}

		updateCashierButton();

		if (savedInstanceState == null || !SyncDevicesUtils.isRunning()) {
			startServices();
			new LoadUsersTask(this, getApp().getTerminalShortId()).start();
		}
		if (getCurrentOrder() == null) {
			startNewOrder();
		}

		customizableButtonClickListener = new View.OnClickListener() {
			public final CustomizableButtonHandler handler = new CustomizableButtonHandler(ComposeOrderActivity.this,
					((ComposeOrderViewModel) ComposeOrderActivity.getViewModel2(ComposeOrderActivity.this))
							.getOrderSummaryFragment());

			@Override
			public void onClick(View view) {
				handler.handleButton((ButtonType) view.getTag());
			}
		};
		longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		};

		this.setButtonContainer(setupButtonGroup(R.id.activity_button_container_0, ButtonType.connection));

		setupButtonGroup(R.id.activity_button_container_1, ButtonType.split);
		setupButtonGroup(R.id.activity_button_container_2, ButtonType.note);

		getApp().setOnNotificationChangeState(this);

		showOccupiedTables = PBLPreferencesUtils.isShowOccupiedTables();

		refreshOpenOrderSize();

		checkModules();

		updateButtonBackgrounds();

		handleCrashes();

		menuSize = PBLPreferencesUtils.getMenuSize(1.0);

		if (savedInstanceState != null && SyncDevicesUtils.isRunning()) {
			((ComposeOrderViewModel) bistroViewModel).setCurrentDisplayMenuFragment(
					getSupportFragmentManager()
							.findFragmentById(R.id.layout_display_menu_container)
			);
		} else {
			changeMenuDisplayFragment(PBLPreferencesUtils.getCurrentMenuFragment(0), null, false);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_get_screenshot");
		intentFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
		ContextCompat.registerReceiver(this, globalReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);

		EventBus.getDefault().register(this);

		PBLUtils.checkNotificationStateForUser(getApp(), getCurrentCashier(), false);
	}

	@Override
	public void onCustomizableButtonTypeChanged(int id, ButtonType type) {
		setupButtonGroup(id, type);
	}

	@Override
	public void onDestroy() {
		if (this.getCodeAssignRequestTask() != null) {
			this.getCodeAssignRequestTask().unsubscribe();
		}
		if (this.loadUserAlertsTask != null) {
			this.loadUserAlertsTask.unsubscribe();
		}

		if (this.openOrdersCountTask != null) {
			this.openOrdersCountTask.unsubscribe();
		}

		if (this.loyaltyCardRevertPaymentTask != null) {
			this.loyaltyCardRevertPaymentTask.unsubscribe();
		}

		if (this.loyaltyCardAddPointsTask != null) {
			this.loyaltyCardAddPointsTask.unsubscribe();
		}

		// when the activity finishes with a non-empty order that was not persisted yet,
		// persist it as removed
		try {
			if (isFinishing() && getCurrentOrder() != null && !PBLDbUtils.isBeanPersisted("orders", getCurrentOrder())
					&& !getCurrentOrder().getOrderItems(true).isEmpty()
					&& !getApp().isContainsActivity(SplitOrdersPopupActivity.class.getSimpleName())) {
				Date currentDate = PBLDateUtils.getDate();
				for (OrderItem item : getCurrentOrder().getOrderItems(true)) {
					item.setProgressStatus(ProgressStatus.taken);
					item.setPlaceType(PlaceType.none);
					for (OrderItem member : item.getActiveSetMembers()) {
						member.setProgressStatus(ProgressStatus.taken);
						member.setPlaceType(PlaceType.none);
					}
				}
				if (getCurrentOrder().getUser() == null) {
					getCurrentOrder().setUser(getCurrentCashier());
				}
				if (getCurrentOrder().getCashier() == null) {
					getCurrentOrder().setCashier(getCurrentCashier());
				}
				getCurrentOrder().setDeletedByUser(getCurrentCashier());
				getCurrentOrder().persistUserWhoRemovedToOrderItems(getCurrentCashier());
				PBLDbUtils.removeInvoiceFromOrder(getCurrentOrder());
				PBLUtils.setProgressStatus(getCurrentOrder());
				if (getCurrentOrder().getOrderNo() == -1) {
					getCurrentOrder().setOrderNo(PBLDbUtils.getOrderNo());
					getCurrentOrder().setCreatedAt(getCurrentOrder().getFirstOrderItemDate(currentDate));
				}
				getCurrentOrder().setOrderItemsCount(getCurrentOrder().calcOrderItemsCount());
				if (getCurrentOrder().getBarcode() == null) {
					getCurrentOrder().generateOrderBarcode(getApp());
				}
				if (getCurrentOrder().getSecondaryOrderNo() == -1) {
					getCurrentOrder().setSecondaryOrderNo(this);
				}
				PBLDbUtils.persistOrder(getCurrentOrder(), currentDate);
				if (getCurrentOrder().getRefundNote() != null) {
					getCurrentOrder().getRefundNote().persistWithTime(currentDate);
				}
				sendOrderThread(getCurrentOrder(), SendOrderType.REMOVE, currentDate, null, false);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
		}
		getApp().setListener(null);
		getApp().setOnNotificationChangeState(null);

		unregisterReceiver(orderReceiver);
		unregisterReceiver(globalReceiver);

		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	public void onDeviceResult(String action, Intent data) {

		if (action.equals("action_weight")) {
			onRetrievedWeight(data.getDoubleExtra("bundle_weight", 0.0));
		}

		if (action.equals("action_scanned_object")) {
			if (data.getExtras() != null
					&& data.getExtras().containsKey("bundle_scanned_object_id")) {
				ScannedBarcodeTypeContainer scannedObjectContainer = (ScannedBarcodeTypeContainer) getApp().getPassableBean(
						data.getExtras().getString("bundle_scanned_object_id"));

				if (scannedObjectContainer != null) {
					if (scannedObjectContainer.getType() == ScannedBarcodeType.unknown) {
						onNotRetrievedObject(scannedObjectContainer.getNumber());
					} else {
						onRetrievedObject(scannedObjectContainer.getType(), scannedObjectContainer.getObject(),
								scannedObjectContainer.getNumber());
					}
				}
			}
		}
	}

	public final void deleteOrderPrintEvents(UUID orderId) {
		SQLiteDatabase db = WelroRiaDatabaseHelper.getDB();
		if (db != null) {
			db.delete("order_print_events", "order_id=\"" + orderId + "\"", null);
		}
	}

	public final void openClientsPopup(int bundleTab) {
		if (getCurrentOrder() == null) {
			startNewOrder();
		}
		Intent i = new Intent(this, ClientsPopupActivity.class);
		prepareCurrentOrderToPass(i);
		i.putExtra("bundle_tab", bundleTab);
		i.putExtra("bundle_activity", ComposeOrderActivity.class.getSimpleName());
		i.setAction("action_activity_clients");

		openActivityForResult(i, ClientsPopupActivity.class, intent -> onOpenClientsRequestResult(intent));
	}

	public final void showTableRemindDialog(int orderAction) {
		if (getSupportFragmentManager().findFragmentByTag(TableRemindDialogFragment.class.getSimpleName()) == null) {
			setBistroDialogFragment(TableRemindDialogFragment.newInstance(this));
			Bundle args = new Bundle();
			args.putInt("bundle_order_action", orderAction);
			getBistroDialogFragment().setArguments(args);
			getBistroDialogFragment().showAllowingStateLoss(getSupportFragmentManager(),
					TableRemindDialogFragment.class.getSimpleName());
		}
	}

	public void loadUserNotifications(JSONArray jData) {
		if (getCurrentCashier() != null) {
			loadUserAlertsTask = new LoadUserAlertsTask(getApp(), 0, 1,
				getCurrentCashier(), null, null, true, jData);
			loadUserAlertsTask.subscribe(this);
		}
	}

	@Override
	public void logCashierDirectly(Intent intent) {
		if (intent != null) {
			User user = (User) intent.getSerializableExtra("user");
			String where = "active=1 AND user_id =\"" + user.getId().toString() +"\"";
			TerminalPermission tp = PBLDbUtils.getPermission("start_cashier_worktime", "User",
					UserRolesTableWelroRia.getFirst(where, null));
			if (tp == null || tp.isAlwaysConfirm() || !tp.isActive()) {
				Intent workOpeningIntent = LockPatternActivity.getOpeningIntent(this,
						getString(R.string.pattern_operation_start_work_cashier), null,
						"start_cashier_worktime", "User");
				workOpeningIntent.putExtra("work_type", WorkTime.WorkType.other);
				workOpeningIntent.putExtra(
						"bundle_user_popup_tab",
						user
				);
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_hold_order")
						&& intent.getExtras().getBoolean("action_hold_order")) {
					workOpeningIntent.putExtra("action_hold_order", true);
				}

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_pay_order")
						&& intent.getExtras().getBoolean("action_pay_order")) {
					workOpeningIntent.putExtra("action_pay_order", true);
				}

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_add_card")) {
					workOpeningIntent.putExtra("action_add_card", intent.getExtras().getSerializable("action_add_card"));
				}

				openActivityForResult(workOpeningIntent, LockPatternActivity.class,
						data -> handleIntentActions(data));

			} else {
				updateCashier(user);

				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_hold_order")
						&& intent.getExtras().getBoolean("action_hold_order")) {
					handleHoldButton();
				}
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_pay_order")
						&& intent.getExtras().getBoolean("action_pay_order")) {
					pay();
				}
				if ((intent.getExtras() != null) && intent.getExtras().containsKey("action_add_card")) {
					onRetrievedObject(ScannedBarcodeType.loyaltyCard, intent.getExtras().getSerializable("action_add_card"), null);
				}
			}
		}
	}

	public final void setButtonContainer(ViewGroup viewGroup) {
		getApp().setListener(this);
		buttonContainer = viewGroup;
	}
}
