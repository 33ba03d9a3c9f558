/*
 * Shows and edits the settings of one stored printer. The printer is looked up by the UUID string
 * that newInstance puts in the arguments. onCreateView builds the screen: mode checkboxes, room,
 * target and place-type checkboxes, spinners and date fields. Each listener changes the shared
 * printer object in place and raises the changed flag, and onPause saves the printer and
 * broadcasts only when that flag is set. Buttons send command intents through PBLPrinterUtils,
 * start a discovery task whose progress callbacks come back here, or run a two-step delete that
 * saves the printer as deleted and leaves the screen. The fragment is registered on EventBus from
 * onCreate to onDetach, so handleRFDClose can restore the volume muted by the test print.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.btwiz.library.BTWiz;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.PrinterCommands;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.Printer.Protocol;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.DeviceConnectionType;
import com.galmelor.poslib.enums.Mode;
import com.galmelor.poslib.enums.PlaceType;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.RFDPrintEvent;
import com.galmelor.poslib.interfaces.OnDiscoverPrintersListener;
import com.galmelor.poslib.printer.AbstractCommand;
import com.galmelor.poslib.printer.Transaction;
import com.galmelor.poslib.printer.connections.BluetoothWizPrinterConnection;
import com.galmelor.poslib.printer.connections.ObdeRaServiceConnection;
import com.galmelor.poslib.printer.factories.escpos.EPosSoundBuzzer;
import com.galmelor.poslib.tasks.DiscoverPrintersTask;
import com.galmelor.poslib.tasks.VerifyPrinterTask;
import com.galmelor.poslib.utils.DiscoverResult;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.starmicronics.stario.StarPrinterStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.DatePickerFragment;
import org.velterix.galmelor.fragments.dialogs.ObdeRaTestAlertPopup;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnStarPrinterResponseListener;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBExtensionsUtils;

/**
 * Implements the date-picker, discovery and Star-status listener interfaces so those components
 * can call back into this fragment. The discovery task, the DatePickerFragment and the printer
 * status reply each report their result through one of these callbacks.
 */
public class PrinterDetailsFragment extends AbstractSettingsFragment implements Constants, DatePickerFragment.OnDatePickedListener, PrinterCommands,
	OnStarPrinterResponseListener, OnDiscoverPrintersListener {
    private static final String logTag = PrinterDetailsFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. The from/to text fields always hold text in this
     * pattern, because onDatePicked and onCreateView write them with format() and the custom
     * report and date picker read them back with parse().
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Every mode checkbox id on the screen. onCreateView sets each box from
     * printer.supportsMode(PBExtensionsUtils.fromCheckboxId(id)), and updateModeVisibility walks
     * the same list at its end. The three "all" boxes are in the list but get their own listeners
     * instead of modeListener.
     */
    private static int[] checkboxIds = { R.id.checkbox_mode_fiscal, R.id.checkbox_mode_bar, R.id.checkbox_mode_hot_kitchen,
	    R.id.checkbox_mode_cold_kitchen, R.id.checkbox_mode_confectionery, R.id.checkbox_mode_ice_cream_stand, R.id.checkbox_mode_delivery,
	    R.id.checkbox_mode_invoice, R.id.checkbox_mode_trial, R.id.checkbox_mode_refund, R.id.checkbox_mode_drawer, R.id.checkbox_mode_paymax,
	    R.id.checkbox_mode_short_receipt_no, R.id.checkbox_mode_receipt, R.id.checkbox_mode_large_font, R.id.checkbox_mode_kitchen2,
	    R.id.checkbox_mode_bar2, R.id.checkbox_get_printer_info, R.id.checkbox_mode_sound, R.id.checkbox_print_modify_statuses, R.id.checkbox_get_printer_response,
	    R.id.checkbox_print_deposit_confirmation, R.id.checkbox_print_reports, R.id.checkbox_print_logo, R.id.checkbox_discount_line,
	    R.id.checkbox_print_non_fiscal_old_format, R.id.checkbox_kitchen_group_item, R.id.checkbox_unavailable_for_notifications, R.id.checkbox_mode_pizza,
	    R.id.checkbox_mode_stock, R.id.checkbox_print_cash_report_entry, R.id.checkbox_barcode,  R.id.checkbox_auto_delivery, R.id.checkbox_print_tax, R.id.checkbox_print_tip,
	    R.id.checkbox_ingredient_new_line, R.id.checkbox_note_on_receipt, R.id.checkbox_print_points, R.id.checkbox_cashier_name, R.id.checkbox_hotel_receipt,
	    R.id.checkbox_print_completed, R.id.checkbox_all_rooms, R.id.checkbox_always, R.id.checkbox_print_kekemeke, R.id.checkbox_print_directbistro, R.id.checkbox_print_qr_promo, R.id.checkbox_food_alert,
	    R.id.checkbox_printer_name, R.id.checkbox_line_between, R.id.checkbox_disable_tax_id, R.id.checkbox_all_targets};
    @BindView(R.id.printer_status) TextView printerNameAndStatus;
    @BindView(R.id.button_printer_search) View buttonPrinterSearch;
    /**
     * The "all places" box: it is checked exactly when the printer stores no place types, so an
     * empty place-type set means every place.
     */
    @BindView(R.id.checkbox_always) CheckBox allPlacesCheckBox;
    @BindView(R.id.checkbox_all_rooms) CheckBox allRoomsCheckBox;
    @BindView(R.id.checkbox_all_targets) CheckBox allTargetsCheckBox;
    /**
     * Discovery progress. It is indeterminate for STAR printers; for other protocols it is driven
     * by the setMax and publishProgress callbacks.
     */
    @BindView(R.id.search_progress) ProgressBar progressBar;
    /**
     * Start and end dates for the custom report. onCreateView fills them with the last 14 days,
     * and the date picker can change them.
     */
    @BindView(R.id.from) TextView textViewFrom;
    @BindView(R.id.to) TextView textViewTo;

    @BindView(R.id.mode_block) View modeBlockLayout;
    @BindView(R.id.mode_enable_checkbox) @Nullable ImageView modeEnableCheckbox;

    @BindView(R.id.mode_item_places_block) @Nullable View modeItemPlacesBlockLayout;
    @BindView(R.id.mode_item_places_enable_checkbox) @Nullable ImageView modeItemPlacesEnableCheckbox;

    @BindView(R.id.mode_online_deliveries_block) @Nullable View modeOnlineDeliveriesBlockLayout;
    @BindView(R.id.mode_online_deliveries_enable_checkbox) @Nullable ImageView modeOnlineDeliveriesEnableCheckbox;

    @BindView(R.id.mode_printer_options_block) @Nullable View modePrinterOptionsBlockLayout;
    @BindView(R.id.mode_printer_options_enable_checkbox) @Nullable ImageView modePrinterOptionsEnableCheckbox;

    /**
     * Expand/collapse indicators for the room, target and place lists. Their click handlers are
     * wired only when the indicator exists, which is why the toggle methods can use them without
     * null checks.
     */
    @BindView(R.id.rooms_enable_checkbox) @Nullable ImageView roomsEnableCheckbox;
    @BindView(R.id.targets_enable_checkbox) @Nullable ImageView targetsEnableCheckbox;
    @BindView(R.id.place_enable_checkbox) @Nullable ImageView placeEnableCheckbox;

    @BindView(R.id.rooms_list_layout) LinearLayout roomsListLayout;
    @BindView(R.id.targets_list_layout) LinearLayout targetsListLayout;
    @BindView(R.id.places_list_layout) LinearLayout placesListLayout;

    /**
     * Confirmation buttons for deleting the printer. They are shown in place of the delete button
     * while deleteBlockShown is true.
     */
    @BindView(R.id.confirm_block) View confirmBlock;
    @BindView(R.id.printer_details_scroll_view) ScrollView scrollView;

    @BindView(R.id.button_printer_delete) View deletePrinter;
    @BindView(R.id.button_printer_delete_separator) @Nullable View deletePrinterLayoutSeparator;

    /**
     * Resolved from the arguments in onCreateView and changed in place by every listener. It is
     * null before onCreateView, so no listener or lifecycle method here may run before the view is
     * created.
     */
    private Printer printer;
    /**
     * Kept so onDestroy can unsubscribe this fragment from a discovery that is still running.
     */
    private DiscoverPrintersTask discoverTask;
    /**
     * Dirty flag. Every editing path sets it, and onPause saves and broadcasts only when it is
     * true. Nothing here sets it back to false.
     */
    private boolean changed = false;

    @BindView(R.id.view_flipper) ViewFlipper viewFlipper;

    @BindView(R.id.textview_setting_title) TextView titleTextView;

    @BindView(R.id.textview_title) @Nullable TextView titleTMTextView;

    private View.OnClickListener dateClickListener = view -> onDateFieldClick(view);

    /**
     * Turns a checkbox id into a Mode and adds it to or removes it from the printer. An id that
     * maps to no Mode is ignored and does not set changed. It is attached through a posted
     * runnable, so the checked states set while the view is built do not pass through it.
     */
    private CompoundButton.OnCheckedChangeListener modeListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    Mode mode = PBExtensionsUtils.fromCheckboxId(buttonView.getId());
	    if (mode != null) {
		if (isChecked) {
		    printer.addSupportedMode(mode);
		} else {
		    printer.removeSupportedMode(mode);
		}

		changed = true;
	    }
	}
    };

    /**
     * Checkboxes created at run time for rooms, places and targets. onCreateView clears these
     * lists first, because a recreated view would otherwise keep references to boxes from the old
     * view.
     */
    private List<CheckBox> roomBoxes = new ArrayList<>();
    private List<CheckBox> placeBoxes = new ArrayList<>();
    private List<CheckBox> targetBoxes = new ArrayList<>();

    /**
     * While false, onRoomChecked skips its step that keeps the "all rooms" box in sync. This stops
     * that step from rechecking or unchecking the "all" box while the code is unchecking room
     * boxes on its behalf.
     */
    private boolean roomListenerEnabled = true;
    private boolean targetListenerEnabled = true;

    /**
     * The order must match the entries of settings_printer_status_array. The status spinner turns
     * its position into a value with values()[position], which throws if the array has more than
     * two entries.
     */
    public enum STATUS_TYPE {
	GENERAL, TOTALIZERS;
    }

    private STATUS_TYPE statusType = STATUS_TYPE.GENERAL;

    /**
     * Whether the delete confirmation is showing. It starts from the arguments, is changed by
     * showConfirmBlock and the cancel button, and is exposed through isDetelePrinterBlockShown.
     */
    private boolean deleteBlockShown = false;

    /**
     * Checking "all rooms" unchecks each room box, locks the "all" box against direct unchecking
     * and empties the stored room selection, so an empty selection means every room. Unchecking it
     * only sets changed; that happens when onRoomChecked unchecks it after a single room is
     * picked.
     */
    private CompoundButton.OnCheckedChangeListener allRoomsListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    try {
		// Turned off during the loop: each setChecked(false) runs onRoomChecked, which would
		// otherwise look at the "all" box while it is changing.
		roomListenerEnabled = false;
		// if + then remove others
		if (isChecked) {
		    /* remove checked checkboxes */
		    for (CheckBox roomBox : roomBoxes) {
			if (roomBox.isChecked()) {
			    roomBox.setChecked(false);
			}
		    }

		    // Once "all" is active it can only be cleared by checking a specific room, which
		    // onRoomChecked handles by making this box clickable again.
		    allRoomsCheckBox.setClickable(false);
		    printer.getSelectedRooms().clear();
		}
		roomListenerEnabled = true;
		changed = true;

	    } catch (Exception e) {
		Log.e(logTag, e.toString(), e);
	    }
	}
    };

    /**
     * Same scheme as allRoomsListener, for order targets. Checking "all targets" unchecks each
     * target box with the target sync turned off, locks the box and clears the printer's targets.
     * No targets stored means every allowed target.
     */
    private CompoundButton.OnCheckedChangeListener allTargetsListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    try {
		targetListenerEnabled = false;
		// if + then remove others
		if (isChecked) {
		    /* remove checked checkboxes */
		    for (CheckBox targetBox : targetBoxes) {
			if (targetBox.isChecked()) {
			    targetBox.setChecked(false);
			}
		    }

		    allTargetsCheckBox.setClickable(false);
		    printer.clearTargets();
		}
		targetListenerEnabled = true;
		changed = true;

	    } catch (Exception e) {
		Log.e(logTag, e.toString(), e);
	    }
	}
    };

    /**
     * Checking "all places" unchecks every place box and then clears the place types. Each
     * setChecked(false) already removes its type through onPlaceTypeChecked, and clearPlaceTypes
     * makes sure the set ends up empty. Unchecking this box does nothing and does not set changed.
     */
    private CompoundButton.OnCheckedChangeListener allPlacesListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    try {
		if (isChecked) {
		    /* remove checked checkboxes */
		    for (CheckBox placeBox : placeBoxes) {
			if (placeBox.isChecked()) {
			    placeBox.setChecked(false);
			}
		    }

		    allPlacesCheckBox.setClickable(false);

		    printer.clearPlaceTypes();
		    changed = true;
		}

	    } catch (Exception e) {
		Log.e(logTag, e.toString(), e);
	    }
	}
    };

    /**
     * Handles three buttons by view id: the delete button opens the confirmation, cancel restores
     * the delete button, and confirm deletes the printer.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.button_confirm_delete:
		// The printer is soft-deleted: it is marked unselected, inactive and deleted with a time
		// and a cashier, then saved, rather than removed from storage here.
		printer.setSelected(false);
		printer.setActive(false);
		printer.setDeletedAt(PBLDateUtils.getDate());
		 // The cashier from the activity is used first, with getCurrentCashier() as the fallback.
		 printer.setDeletedBy(getBistroActivity().getCashier() != null ? getBistroActivity().getCashier() : getCurrentCashier());
		 // Bluetooth printers have their socket and cached connection closed before the printer
		 // leaves the app's printer list.
		 if (printer.getConnectionType() == DeviceConnectionType.bluetooth) {
		     BTWiz.closeAndRemoveSocket(BluetoothWizPrinterConnection.getBTSocket(printer));
		     BluetoothWizPrinterConnection.closeConnectionForPrinter(printer);
		 }
		getApp().removePrinter(printer);
		// Saved with the current time after removal from the app list. The two broadcasts then ask
		// for a sync and tell listeners that the printers changed.
		printer.persistWithTime(PBLDateUtils.getDate());
		getApp().sendBroadcast(new Intent("sync_on_demand"));
		getApp().sendBroadcast(new Intent("action_printer_changes"));
		PBLPrinterUtils.sendRemovePrinterIntent(getApp(), printer, true);
		// Replaces this screen with the device list. This fragment's onPause still runs afterwards
		// and saves again if changed is set.
		getBistroActivity().injectSettingsFragment(new MainDevicesFragment(), true);
		break;
	    case R.id.button_cancel_delete:
		deleteBlockShown = false;
		confirmBlock.setVisibility(View.GONE);
		deletePrinter.setVisibility(View.VISIBLE);
		if (getBistroActivity().isTm() && deletePrinterLayoutSeparator != null) {
		    deletePrinterLayoutSeparator.setVisibility(View.VISIBLE);
		}
		break;
	    case R.id.button_printer_delete:
		showConfirmBlock();
		break;
	    }
	}
    };
    /**
     * System-stream volume saved before the OBDERA test mutes it, and restored in handleRFDClose.
     * The default of 2 is what gets restored if the test never ran.
     */
    private int savedVolume = 2;

    /**
     * Returns new instance of {@link PrinterDetailsFragment}.
     * 
     * @param printer
     *            {@link Printer} printer
     * @return new instance
     */
    public static PrinterDetailsFragment newInstance(Printer printer) {
	PrinterDetailsFragment fragment = new PrinterDetailsFragment();
	Bundle bundle = new Bundle();
	bundle.putString("bundle_printer_details_id", printer.getId().toString());
	fragment.setArguments(bundle);

	return fragment;
    }

    @OnClick({ R.id.button_printer_search, R.id.printer_command_report_daily, R.id.printer_command_report_monthly, R.id.printer_command_report_custom,
	    R.id.printer_command_set_vat, R.id.printer_command_set_header, R.id.printer_command_status, R.id.printer_command_cancel, R.id.printer_command_test,
	    R.id.printer_login_cashier,R.id.printer_logout_cashier, R.id.printer_test, R.id.printer_command_report_daily_data})
    public void handlePrinterButton(View view) {

	String action = "";

	switch (view.getId()) {
	// Test print: saves and mutes the system stream, queues 120 jobs of the same single line, each
	// under a fresh UUID token, then requests daily report data. The volume comes back in
	// handleRFDClose. onCreateView shows this button only for OBDERA printers.
	case R.id.printer_test:

	    try {
		AudioManager audioManager = (AudioManager) getApp().getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	    } catch (Exception e) {
		Log.e(logTag, e.toString(), e);
	    }

	    List<String> lines = new ArrayList<>();
	    lines.add(getApp().getString(R.string.settings_printer_print_test));

	    for (int i = 0; i < 120; i++) {
		String printToken = UUID.randomUUID().toString();
		PBLPrinterUtils.sendPrintLines(getApp(), printToken, printer, lines);
	    }

	    PBLPrinterUtils.sendGetDailyReportDataIntent(getApp(), printer, 0, 0, "");
	    break;

	case R.id.button_printer_search:
	    // Discovery is scoped to the terminal's short id and this printer's protocol. The search
	    // button stays disabled until onDiscoverPrinters runs.
	    DiscoverPrintersTask port = new DiscoverPrintersTask(getApp().getTerminalShortId(), printer.getProtocol());
	    buttonPrinterSearch.setEnabled(false);
	    progressBar.setVisibility(View.VISIBLE);
	    if (printer.getProtocol().equals(Printer.Protocol.STAR)) {
		progressBar.setIndeterminate(true);
	    } else {
		progressBar.setIndeterminate(false);
	    }
	    // The task is kept so onDestroy can unsubscribe; subscribe(this) routes
	    // onDiscoverPrinters, setMax and publishProgress to this fragment.
	    discoverTask = port;
	    port.subscribe(this);
	    break;
	case R.id.printer_command_cancel:
	    action = "org.velterix.galmelor.printer.CANCEL_TRANSACTION";
	    PBLPrinterUtils.sendPrinterIntents(action, printer, getApp());
	    break;
	case R.id.printer_command_report_custom:
	    // Both fields must parse with dateFormat. If either fails, the error is logged and no
	    // report intent is sent.
	    try {
		Date dateFrom = dateFormat.parse(textViewFrom.getText().toString());
		Date dateTo = dateFormat.parse(textViewTo.getText().toString());
		PBLPrinterUtils.sendPrintCustomReportIntent(getApp(), dateFrom, dateTo, printer);
	    } catch (ParseException e) {
		Log.e(logTag, "unable to parse set date", e);
	    }
	    break;
	case R.id.printer_command_report_daily_data:
	    // Only fiscal printers that do not connect through the app get this request. Before
	    // sending it, the activity is marked as syncing, its group and radio buttons are locked
	    // and a loading dialog is shown; the -1 arguments are passed through as they are.
	    if(printer.supportsMode(Mode.FISCAL) && !printer.getConnectionType().equals(DeviceConnectionType.app)){

		getBistroActivity().setSyncing(true);
		getBistroActivity().getGroup().setClickable(false);
		getBistroActivity().setClickableRadioButtons(false);
		getBistroActivity().showLoadingDialog(getString(R.string.setting_printing_download_printer_data));

		PBLPrinterUtils.sendGetPrinterInfoIntent(getApp(), printer, -1, -1);
	    }
	    break;
	case R.id.printer_command_report_daily:
	    PBLPrinterUtils.sendPrintDailyReportIntent(getApp(), printer);
	    break;
	case R.id.printer_command_report_monthly:
	    PBLPrinterUtils.sendPrintMonthlyReportIntent(getApp(), printer);
	    break;
	case R.id.printer_command_set_vat:
	    action = "org.velterix.galmelor.printer.SET_VAT";
	    PBLPrinterUtils.sendPrinterIntents(action, printer, getApp());
	    break;
	case R.id.printer_command_set_header:
	    action = "org.velterix.galmelor.printer.PRINT_SET_HEADER";
	    PBLPrinterUtils.sendPrinterIntents(action, printer, getApp());
	    break;
	case R.id.printer_command_status:
	    String statusType = null;
	    // The status spinner shows GENERAL until the user picks another type.
	    switch (this.statusType) {
	    case GENERAL:
		statusType = "org.velterix.galmelor.printer.STATUS_GENERAL";
		break;
	    case TOTALIZERS:
		statusType = "org.velterix.galmelor.printer.STATUS_TOTALIZERS";
		break;
	    }

	    // STAR printers get no status intent, so pressing this button for them does nothing.
	    if (!printer.getProtocol().equals(Printer.Protocol.STAR)) {
		PBLPrinterUtils.sendPrinterIntents(statusType, printer, getApp());
	    }
	    break;
	case R.id.printer_command_test:
		action = "org.velterix.galmelor.printer.PRINT_TEST";
		PBLPrinterUtils.sendPrinterIntents(action, printer, getApp());
	    break;
	case R.id.printer_login_cashier:
	    // Login and logout need a current cashier; without one a toast is shown and no intent is
	    // sent.
	    User user = getCurrentCashier();
	    if (user != null) {
		PBLPrinterUtils.sendLoginCashierIntents(getApp(), user);
	    } else {
		getApp().showToast(R.string.bistro_toast_no_cashier, 2);
	    }
	    break;
	case R.id.printer_logout_cashier:
	    User currentCashier = getCurrentCashier();
	    if (currentCashier != null) {
		PBLPrinterUtils.sendLogoutCashierIntents(getApp(), currentCashier);
	    } else {
		getApp().showToast(R.string.bistro_toast_no_cashier, 2);
	    }
	    break;
	}
    }

    /**
     * Bluetooth printers always count as available. Every other connection type, network included,
     * counts as available only when an attached USB device has the printer's vendor id and product
     * id.
     */
    private boolean isPrinterAvailable(Printer printer) {
	boolean available = false;
	if (printer.getConnectionType() == DeviceConnectionType.bluetooth) {
	    available = true;
	} else {
	    // The device map's values are copied into a list before the loop.
	    List<UsbDevice> deviceList = new ArrayList<>(getBistroActivity().getManager().getDeviceList().values());
	    for (UsbDevice usbDevice : deviceList) {
		if (usbDevice.getVendorId() == printer.getVendorId() && usbDevice.getProductId() == printer.getProductId()) {
		    available = true;
		    break;
		}
	    }
	}
	return available;
    }

    /**
     * Switches to the advanced-options page (flipper child 1) and scrolls to the top once layout
     * has run. The TM layout shows the printer name and the page name in two separate title views;
     * the other layout joins them with " - ".
     */
    private void onMoreOptionsClick(View view){

	viewFlipper.setDisplayedChild(1);
	scrollView.post(() -> scrollToTop());

	if(getBistroActivity().isTm() && titleTMTextView != null) {
	    titleTextView.setText(printer.getPrinterName());
	    titleTMTextView.setText(getResources().getString(R.string.printer_advanced_options));
	}else{
	    titleTextView.setText(String.format("%s - %s", printer.getPrinterName(), getResources().getString(R.string.printer_advanced_options)));
	}
    }

    /**
     * The back control first leaves the advanced page and restores the normal title. Only from the
     * first page does it leave the fragment.
     */
    private void onSettingsReturnClick(View view){

	if(viewFlipper.getDisplayedChild() == 1){
	    viewFlipper.setDisplayedChild(0);
	    updateTitle();
	}else {
	    getBistroActivity().returnToPreviousFragment();
	}
    }

    /**
     * Available only in the TM layout. It switches back to the first page and then shows the
     * delete confirmation.
     */
    private void onRemoveClick(View view){
	viewFlipper.setDisplayedChild(0);
	showConfirmBlock();
    }

    /**
     * Opens the date picker on the date in the clicked field, or on today when the field is empty
     * or cannot be parsed. The field's view id is passed along so onDatePicked knows which field
     * to fill.
     */
    private void onDateFieldClick(View view){
	String text = ((TextView)view).getText().toString();
	Date currentDate = new Date();
	try {
	    if (!text.isEmpty()) {
		currentDate = dateFormat.parse(text);
	    }
	} catch (ParseException e) {
	    Log.w(logTag, "unable to parse date " + text, e);
	}
	DatePickerFragment.newInstance(currentDate, this, view.getId()).show(getChildFragmentManager(),
		DatePickerFragment.class.getSimpleName());
    }

    /**
     * Registration here pairs with unregister in onDetach, so RFDPrintEvent is received for the
     * whole time the fragment is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	View view;

	// The TM layout has extra views (remove button, second title, separators, expand toggles) that
	// are bound as @Nullable and only touched when isTm() is true.
	if(getBistroActivity().isTm()){
	    view = inflater.inflate(R.layout.fragment_settings_printer_details_tm, container, false);
	}else{
	    view = inflater.inflate(R.layout.fragment_settings_printer_details, container, false);
	}

	ButterKnife.bind(this, view);

	// Fields outlive the view, so the dynamic checkbox lists from a previous view are dropped
	// before new boxes are added.
	roomBoxes.clear();
	placeBoxes.clear();
	targetBoxes.clear();

	if(getBistroActivity().isTm()) {
	    view.findViewById(R.id.remove).setOnClickListener(v -> onRemoveClick(v));
	}

	// Each time the view is created, the mode sections start collapsed and the room, target and
	// place lists start expanded.
	setupSectionToggles(view);
	view.findViewById(R.id.more_options).setOnClickListener(v -> onMoreOptionsClick(v));
	view.findViewById(R.id.settings_return).setOnClickListener(v -> onSettingsReturnClick(v));

	Bundle bundle = getArguments();
	if (bundle != null) {
	    // newInstance does not set this key, so it reads false unless the caller added it to the
	    // bundle.
	    deleteBlockShown = bundle.getBoolean("bundle_printer_delete_block_is_shown");
	    if (deleteBlockShown) {
		deletePrinter.setVisibility(View.GONE);
		if(getBistroActivity().isTm() && deletePrinterLayoutSeparator != null){
		    deletePrinterLayoutSeparator.setVisibility(View.GONE);
		}
		confirmBlock.setVisibility(View.VISIBLE);
	    }
	    printer = getApp().getPrinter(UUID.fromString(bundle.getString("bundle_printer_details_id")));

	    // Four parts: the connection-type label, picked by the enum's ordinal from
	    // settings_printer_types (so that array must follow the DeviceConnectionType order), then
	    // availability, selection state and device address.
	    printerNameAndStatus.setText(String.format("%s\n%s, %s\n%s",
		    getResources().getStringArray(R.array.settings_printer_types)[printer.getConnectionType().ordinal()],
		    isPrinterAvailable(printer) ? getBistroActivity().getResources().getString(R.string.setting_printing_printer_status_available)
			    : getBistroActivity().getResources().getString(R.string.setting_printing_printer_status_not_available),
		    printer.isSelected() ? getBistroActivity().getResources().getString(R.string.setting_printing_printer_status_selected)
			    : getBistroActivity().getResources().getString(R.string.setting_printing_printer_status_not_selected), printer.getDeviceAddress()));
	    updateTitle();
	}

	updateConnectionVisibility(view, printer);

	// The position of the chosen entry becomes a STATUS_TYPE by ordinal, and the status command
	// reads that value later.
	Spinner spinner = (Spinner) view.findViewById(R.id.spinner_setting_printer_status);
	ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_printer_details_item : R.layout.spinner_item,
		getResources().getStringArray(R.array.settings_printer_status_array));
	spinner.setAdapter(spinnerArrayAdapter);
	spinnerArrayAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
	spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		PrinterDetailsFragment.this.statusType = STATUS_TYPE.values()[position];
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parentView) {

	    }

	});

	// The end date is today. The start date is day-of-year minus 14, which Calendar's lenient
	// default moves into the previous year when needed; for example, day 5 becomes -9 and lands in
	// late December of the year before.
	Calendar cal = Calendar.getInstance();
	textViewTo.setText(dateFormat.format(cal.getTime()));
	cal.set(Calendar.DAY_OF_YEAR, (cal.get(Calendar.DAY_OF_YEAR) - 14)); // 14 days ago
	textViewFrom.setText(dateFormat.format(cal.getTime()));
	textViewFrom.setOnClickListener(dateClickListener);
	textViewTo.setOnClickListener(dateClickListener);
	// One listener serves all three delete-related buttons and tells them apart by view id.
	view.findViewById(R.id.button_confirm_delete).setOnClickListener(deleteClickListener);
	view.findViewById(R.id.button_cancel_delete).setOnClickListener(deleteClickListener);
	deletePrinter.setOnClickListener(deleteClickListener);

	if (POSlibApp.getBuildType().equals(AppBuildType.dev) && !printer.getConnectionType().equals(DeviceConnectionType.app) && (printer.getProtocol() == Printer.Protocol.NOVITUS || printer.getProtocol() == Printer.Protocol.NOVITUS_ONLINE || printer.getProtocol() == Printer.Protocol.POSNET || printer.getProtocol() == Printer.Protocol.POSNET_ONLINE || printer.getProtocol() == Printer.Protocol.THERMAL)) {
	    view.findViewById(R.id.printer_command_report_daily_data).setVisibility(View.VISIBLE);
	} else {
	    view.findViewById(R.id.printer_command_report_daily_data).setVisibility(View.GONE);
	}

	Spinner spinnerProtocol = (Spinner) view.findViewById(R.id.spinner_setting_printer_protocol);

	// PEGAS is removed from the names shown. The selection listener below removes it from its own
	// enum list too, so a spinner position points to the same protocol in both lists; the two
	// removals must stay in step.
	List<String> nameList = new ArrayList<>(Arrays.asList(PBLUtils.getEnumNames(Printer.Protocol.class)));
	nameList.remove(Printer.Protocol.PEGAS.name());

	ArrayAdapter<CharSequence> spinnerArrayAdapterProtocol = new ArrayAdapter<CharSequence>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_printer_details_item : R.layout.spinner_item, nameList.toArray(new String[0]));
	spinnerProtocol.setAdapter(spinnerArrayAdapterProtocol);
	// The stored protocol is looked up with underscores replaced by hyphens.
	spinnerProtocol.setSelection(nameList.indexOf(printer.getProtocol().name().replace("_", "-")));
	spinnerArrayAdapterProtocol.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

	spinnerProtocol.setOnItemSelectedListener(new OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

		// The list is rebuilt on every selection; position maps into Protocol.values() minus
		// PEGAS, in enum order.
		List<Printer.Protocol> nameList = new ArrayList<>(Arrays.asList(Printer.Protocol.values()));
		nameList.remove(Printer.Protocol.PEGAS);

		Printer.Protocol newProtocol = nameList.get(position);
		// A Spinner reports its starting selection once after layout; comparing with the current
		// protocol keeps that first callback from marking the printer changed or rebuilding the
		// mode visibility.
		if(printer.getProtocol() != newProtocol) {
		    printer.setProtocol(newProtocol);
		    changed = true;

		    // getView() is null if the callback arrives after the view has been destroyed.
		    View mainView = getView();

		    if(mainView != null) {
			updateModeVisibility(newProtocol, mainView, printer.getConnectionType() == DeviceConnectionType.app);
		    }
		}
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parentView) {

	    }

	});

	// Sets each mode box from the printer. The listener is attached in a posted runnable, so it is
	// added only after this method and the updateModeVisibility call below have finished.
	// Unchecking that updateModeVisibility does during setup therefore changes only the screen,
	// not the printer's modes.
	for (int checkboxId : checkboxIds) {
	    CheckBox checkBox = (CheckBox) view.findViewById(checkboxId);
	    checkBox.setChecked(printer.supportsMode(PBExtensionsUtils.fromCheckboxId(checkboxId)));

	    // The three "all" boxes are skipped because the posted call would replace the dedicated
	    // listeners they receive further down.
	    if (checkboxId != R.id.checkbox_always && checkboxId != R.id.checkbox_all_rooms && checkboxId != R.id.checkbox_all_targets){
		checkBox.post(() ->  attachModeListener(checkBox));
	    }

	    PBDisplayUtils.fixCheckboxMargins(checkBox, getApp());
	}

	// The last argument is true for printers that connect through the app.
	updateModeVisibility(printer.getProtocol(), view, printer.getConnectionType() == DeviceConnectionType.app);

	// After returning from adding a Bluetooth printer, its socket and cached connection are
	// closed.
	if(getBistroActivity().getPreviousFragmentTag().equals(AddBluetoothPrinterFragment.LOG_TAG) && this.printer.getConnectionType() == DeviceConnectionType.bluetooth){
	    BTWiz.closeAndRemoveSocket(BluetoothWizPrinterConnection.getBTSocket(printer));
	    BluetoothWizPrinterConnection.closeConnectionForPrinter(printer);
	}

	/* setup all rooms checkbox */
	allRoomsCheckBox.setChecked(allRoomsSelected());
	allRoomsCheckBox.setOnCheckedChangeListener(allRoomsListener);

	/* setup rooms list */
	for (Room room : getApp().getRooms()) {
	    CheckBox roomCheckBox = new CheckBox(getBistroActivity());

	    if (printer.getSelectedRooms().contains(room.getId().toString())) {
		roomCheckBox.setChecked(true);
	    } else {
		roomCheckBox.setChecked(false);
	    }

	    roomCheckBox.setText(room.getName());
	    if(getBistroActivity().isTm()) {
		roomCheckBox.setButtonDrawable(R.drawable.checkbox_printer_tm);
	    }else{
		roomCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
	    }
	    roomCheckBox.setPadding(15, 0, 0, 0);
	    roomCheckBox.setTag(room.getId());
	    roomCheckBox.setOnCheckedChangeListener((v, isChecked) -> onRoomChecked(v, isChecked));
	    PBDisplayUtils.fixCheckboxMargins(roomCheckBox, getBistroActivity());
	    roomBoxes.add(roomCheckBox);
	    if(getBistroActivity().isTm()) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lp.topMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());
		lp.bottomMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());

		roomsListLayout.addView(roomCheckBox, lp);
	    }else {
		roomsListLayout.addView(roomCheckBox);
	    }
	}

	// When "all rooms" applies, the individual boxes are unchecked and the "all" box is locked.
	// Example: 3 rooms with all 3 selected shows "all" and three unchecked boxes, and the stored
	// selection keeps its 3 ids. Each unchecking still passes through onRoomChecked, which sets
	// changed, so the printer is then saved on pause.
	if (allRoomsCheckBox.isChecked()) {
	    roomListenerEnabled = false;
	    /* remove checked checkboxes */
	    for (CheckBox roomBox : roomBoxes) {
		if (roomBox.isChecked()) {
		    roomBox.setChecked(false);
		}
	    }
	    allRoomsCheckBox.setClickable(false);
	    roomListenerEnabled = true;
	} else if (!printer.getSelectedRooms().isEmpty() && allRoomsCheckBox.isChecked()) {
	    allRoomsCheckBox.setChecked(false);
	    allRoomsCheckBox.setClickable(true);
	} else if (allRoomsSelected() && !allRoomsCheckBox.isChecked()) {
	    allRoomsCheckBox.setChecked(true);
	    allRoomsCheckBox.setClickable(false);
	}

	/* setup all targets checkbox */
	allTargetsCheckBox.setChecked(allTargetsSelected());
	allTargetsCheckBox.setOnCheckedChangeListener(allTargetsListener);

	/* setup targets list */
	for (Target target : (List<Target>) getAllowedTargets()) {
	    CheckBox targetCheckBox = new CheckBox(getBistroActivity());
	    targetCheckBox.setChecked(printer.supportsTarget(target));
	    targetCheckBox.setText(PBLStringUtils.getOrderTargetString(getBistroActivity(), target));
	    if(getBistroActivity().isTm()) {
		targetCheckBox.setButtonDrawable(R.drawable.checkbox_printer_tm);
	    }else{
		targetCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
	    }
	    targetCheckBox.setPadding(15, 0, 0, 0);
	    targetCheckBox.setTag(target.name());
	    targetCheckBox.setOnCheckedChangeListener((v, isChecked) -> onTargetChecked(target, v, isChecked));
	    PBDisplayUtils.fixCheckboxMargins(targetCheckBox, getBistroActivity());
	    targetBoxes.add(targetCheckBox);
	    if(getBistroActivity().isTm()) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT
		);
		lp.topMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());
		lp.bottomMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());

		targetsListLayout.addView(targetCheckBox, lp);
	    }else {
		targetsListLayout.addView(targetCheckBox);
	    }
	}

	// If "all targets" applies, the individual target boxes are unchecked with the target sync
	// turned off, and the "all" box is locked.
	if (allTargetsCheckBox.isChecked()) {
	    targetListenerEnabled = false;
	    /* remove checked checkboxes */
	    for (CheckBox targetBox : targetBoxes) {
		if (targetBox.isChecked()) {
		    targetBox.setChecked(false);
		}
	    }
	    allTargetsCheckBox.setClickable(false);
	    targetListenerEnabled = true;
	} else if (printer.hasTargets() && allTargetsCheckBox.isChecked()) {
	    allTargetsCheckBox.setChecked(false);
	    allTargetsCheckBox.setClickable(true);
	} else if (allTargetsSelected() && !allTargetsCheckBox.isChecked()) {
	    allTargetsCheckBox.setChecked(true);
	    allTargetsCheckBox.setClickable(false);
	}

	// Checked exactly when no place types are stored. The listener is attached afterwards so this
	// initial state is not treated as a user action.
	allPlacesCheckBox.setChecked(!printer.hasPlaceTypes());
	allPlacesCheckBox.setOnCheckedChangeListener(allPlacesListener);

	/* setup place types list */
	for (PlaceType placeType : PlaceType.values()) {
	    // PlaceType.none gets no box, which leaves values().length - 1 boxes; onPlaceTypeChecked
	    // relies on that count.
	    if (placeType != PlaceType.none) {
		CheckBox placeCheckBox = new CheckBox(getBistroActivity());
		placeCheckBox.setChecked(printer.supportsPlaceType(placeType));
		placeCheckBox.setText(placeType.toStringId());
		if(getBistroActivity().isTm()) {
		    placeCheckBox.setButtonDrawable(R.drawable.checkbox_printer_tm);
		}else{
		    placeCheckBox.setButtonDrawable(R.drawable.checkbox_printer);
		}
		placeCheckBox.setPadding(15, 0, 0, 0);
		placeCheckBox.setTag(placeType);
		placeCheckBox.setOnCheckedChangeListener((v, isChecked) -> onPlaceTypeChecked(v, isChecked));
		PBDisplayUtils.fixCheckboxMargins(placeCheckBox, getBistroActivity());
		placeBoxes.add(placeCheckBox);
		if(getBistroActivity().isTm()) {
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT
		    );
		    lp.topMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());
		    lp.bottomMargin = (int)PBLDisplayUtils.convertPixelsToDp(30, getBistroActivity());
		    placesListLayout.addView(placeCheckBox, lp);
		}else {
		    placesListLayout.addView(placeCheckBox);
		}
	    }
	}

	// Search is offered only for network printers with both an address and a serial number, where
	// the two differ and the printer is not localhost.
	if (printer.getConnectionType() == DeviceConnectionType.net
		&& printer.getDeviceAddress() != null
		&& printer.getDeviceSerialNumber() != null
		&& !printer.getDeviceSerialNumber().equals(printer.getDeviceAddress())
		&& !printer.isLocalhost()) {
	    view.findViewById(R.id.button_printer_search).setVisibility(View.VISIBLE);
	}

	// On TM with a Novitus Next device, a local-socket printer cannot be removed from this screen,
	// so both removal controls are hidden.
	if(getBistroActivity().isTm() && PBLUtils.isNovitusNext() && printer.getConnectionType() == DeviceConnectionType.local_socket){
	    view.findViewById(R.id.remove).setVisibility(View.GONE);
	    view.findViewById(R.id.button_printer_delete).setVisibility(View.GONE);
	}

	if(printer.getProtocol() == Printer.Protocol.OBDERA){
	    view.findViewById(R.id.printer_test).setVisibility(View.VISIBLE);
	}

	return view;
    }

    /**
     * Keeps the stored room list and the "all rooms" box consistent; an empty list means every
     * room. Example with 3 rooms and {A,B} selected: checking C adds it, the list now has 3 ids,
     * allRoomsSelected turns true, the "all" box is checked, and its listener unchecks the boxes
     * and empties the list. Unchecking the last selected room also empties the list and checks
     * "all" again.
     */
    private void onRoomChecked(CompoundButton v, boolean isChecked) {
	// Any room click makes "all" clickable again, so it can be rechecked after being locked.
	if(!allRoomsCheckBox.isClickable()) {
	    allRoomsCheckBox.setClickable(true);
	}

	UUID id = (UUID) v.getTag();
	if (isChecked) {
	    // uncheck - "all rooms" if any of variants checked
	    if (allRoomsSelected()) {
		// remove all selected if they were selected
		printer.getSelectedRooms().clear();
	    }
	    // add current room selection
	    if (getApp().getRooms().size() == printer.getSelectedRooms().size()) {
		printer.getSelectedRooms().clear();
	    } else {
		printer.getSelectedRooms().add(id.toString());
	    }
	} else { // uncheck
		 // check if is forced all rooms selected
	    // note: simulating "unchecking all" after checking "all"
	    // item
	    if (!allRoomsCheckBox.isChecked()) {
		printer.getSelectedRooms().remove(id.toString());
	    }
	}

	changed = true;

	// The sync step is skipped while allRoomsListener is working. One or more specific rooms
	// unchecks "all"; an empty or complete list checks it.
	if (roomListenerEnabled && printer.getSelectedRooms().size() > 0 && allRoomsCheckBox.isChecked()) {
	    allRoomsCheckBox.setChecked(false);
	} else {
	    if (roomListenerEnabled && allRoomsSelected() && !allRoomsCheckBox.isChecked()) {
		allRoomsCheckBox.setChecked(true);
	    }
	}
    }

    /**
     * Mirrors onRoomChecked for targets, comparing against getAllowedTargets() rather than the
     * room count; no stored targets means every allowed target.
     */
    private void onTargetChecked(Target target, CompoundButton v, boolean isChecked) {
	if(!allTargetsCheckBox.isClickable()) {
	    allTargetsCheckBox.setClickable(true);
	}

	if (isChecked) {
	    // uncheck - "all targets" if any of variants checked
	    if (allTargetsSelected()) {
		// remove all selected if they were selected
		printer.clearTargets();
	    }
	    // add current target selection
	    if (getAllowedTargets().size() == printer.getSupportedTargets().size()) {
		printer.clearTargets();
	    } else {
		printer.addSupportedTarget(target);
	    }
	} else { // uncheck
	    // check if is forced all targets selected
	    // note: simulating "unchecking all" after checking "all" item
	    if (!allTargetsCheckBox.isChecked()) {
		printer.removeSupportedTarget(target);
	    }
	}
	changed = true;

	if (targetListenerEnabled && printer.hasTargets() && allTargetsCheckBox.isChecked()) {
	    allTargetsCheckBox.setChecked(false);
	} else {
	    if (targetListenerEnabled && allTargetsSelected() && !allTargetsCheckBox.isChecked()) {
		allTargetsCheckBox.setChecked(true);
	    }
	}
    }

    /**
     * Adds or removes the tagged place type. Choosing every type, or removing the last one, falls
     * back to the empty "all places" state. Example: if PlaceType has 4 values, none included,
     * there are 3 boxes, and checking the third makes the size 3 = 4 - 1, so the set is cleared
     * and "all" is checked.
     */
    private void onPlaceTypeChecked(CompoundButton v, boolean isChecked) {
	PlaceType placeType = (PlaceType) v.getTag();

	if (isChecked) {
	    printer.addSupportedPlaceType(placeType);
	    if (PlaceType.values().length - 1 == printer.getSupportedPlaces().size()) {
		printer.clearPlaceTypes();
		allPlacesCheckBox.setClickable(false);
		allPlacesCheckBox.setChecked(true);
		/* remove checked checkboxes */
		for (CheckBox placeBox : placeBoxes) {
		    if (placeBox.isChecked()) {
			placeBox.setChecked(false);
		    }
		}
		// The early return skips the changed flag below. It is still set, because unchecking the
		// boxes runs this method again and reaches the end.
		return;
	    } else {
		// A partial selection unlocks "all" and unchecks it; allPlacesListener does nothing on
		// uncheck.
		allPlacesCheckBox.setClickable(true);
		allPlacesCheckBox.setChecked(false);
	    }
	} else {
	    printer.removeSupportedPlaceType(placeType);
	    // Removing the last type turns the "all places" state back on.
	    if (!printer.hasPlaceTypes()) {
		allPlacesCheckBox.setClickable(false);
		allPlacesCheckBox.setChecked(true);
		/* remove checked checkboxes */
		for (CheckBox placeBox : placeBoxes) {
		    if (placeBox.isChecked()) {
			placeBox.setChecked(false);
		    }
		}
	    }
	}
	changed = true;
    }

    private void scrollToBottom() {
	scrollView.fullScroll(View.FOCUS_DOWN);
    }

    private void scrollToTop() {
	scrollView.fullScroll(View.FOCUS_UP);
    }

    /**
     * The scroll is posted so it runs after the newly shown block has been laid out and can be
     * reached.
     */
    private void showConfirmBlock() {
	deleteBlockShown = true;
	deletePrinter.setVisibility(View.GONE);
	if(getBistroActivity().isTm() && deletePrinterLayoutSeparator!= null){
	    deletePrinterLayoutSeparator.setVisibility(View.GONE);
	}
	confirmBlock.setVisibility(View.VISIBLE);
	scrollView.post(() -> scrollToBottom());
    }

    /**
     * Compares counts only. An empty list or one with as many entries as there are rooms counts as
     * "all rooms".
     */
    private boolean allRoomsSelected() {
	return printer.getSelectedRooms().isEmpty() || getApp().getRooms().size() == printer.getSelectedRooms().size();
    }

    /**
     * True when no targets are stored or their count equals the number of allowed targets.
     */
    private boolean allTargetsSelected() {
	return !printer.hasTargets() || getAllowedTargets().size() == printer.getSupportedTargets().size();
    }

    @Override
    public void onDatePicked(int dateFieldId, int year, int month, int day) {
	Calendar calendar = Calendar.getInstance();
	calendar.set(year, month, day);
	/* update date */
	if (getView() != null) {
	    TextView dateField = (TextView) getView().findViewById(dateFieldId);
	    if (dateField != null) {
		String date = dateFormat.format(calendar.getTime());
		dateField.setText(date);
	    }
	}
    }

    /**
     * Unsubscribing keeps discovery callbacks from reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
	if(discoverTask != null) {
	    discoverTask.unsubscribe();
	}
	super.onDestroy();
    }

    @Override
    public void onDetach() {
	EventBus.getDefault().unregister(this);
	super.onDetach();
    }

    @Override
    public void onDiscoverPrinters(DiscoverResult devices) {
	if(isAdded()) {
	    if (getBistroActivity() == null || getBistroActivity().isDestroyed()) {
		return;
	    }
	    VerifyPrinterTask.checkDevices(getApp(), printer.getProtocol(), devices);
	    buttonPrinterSearch.setEnabled(true);
	    progressBar.setVisibility(View.GONE);
	    progressBar.setProgress(0);
	}
    }

    @Override
    public void onPause() {
	// A selected printer with no modes is deselected, and that counts as a change. When changed is
	// set, the printer is saved with the current time and the changes and sync broadcasts are
	// sent.
	if (printer.isSelected() && !printer.hasModes()) {
	    printer.setSelected(false);
	    changed = true;
	}
	if (changed) {
	    printer.persistWithTime(PBLDateUtils.getDate());
	    getApp().sendBroadcast(new Intent("action_printer_changes"));
	    getApp().sendBroadcast(new Intent("sync_on_demand"));
	}
	super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRFDClose(RFDPrintEvent event) {
	showDialogFragment(ObdeRaTestAlertPopup.getInstance(), new Bundle());
	try {
	    AudioManager audioManager = (AudioManager) getApp().getSystemService(Context.AUDIO_SERVICE);
	    audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, AudioManager.FLAG_PLAY_SOUND);
	} catch (Exception e) {
	    Log.e(logTag, e.toString(), e);
	}
    }

    @Override
    public void onStarPrinterResponse(StarPrinterStatus starPrinterStatus) {
	if (starPrinterStatus != null) {
	    showToast(R.string.setting_printing_printer_status_available, 0);
	} else {
	    showToast(R.string.setting_printing_printer_status_not_available, 0);
	}
    }

    /**
     * Returns null until onCreateView has run.
     */
    public Printer getPrinter() {
	return printer;
    }

    /**
     * The normal title for the first page. The TM layout splits it across two views; the other
     * layout joins name and label with " - ".
     */
    private void updateTitle(){
	if(getBistroActivity().isTm() && titleTMTextView != null) {
	    titleTextView.setText(printer.getPrinterName());
	    titleTMTextView.setText(getResources().getString(R.string.emenu_settings));
	}else{
	    titleTextView.setText(String.format("%s - %s", printer.getPrinterName(), getResources().getString(R.string.order_history_details)));
	}
    }

    /**
     * Fills the shared numbering spinner. Positions 1, 2 and 3 stand for 1000, 10000 and 100000,
     * and position 0 stands for 0. Any stored value not in that list is shown as position 0.
     */
    private void setupResetNumberingSpinner(Spinner spinnerNumberingReset) {
	ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_printer_details_item : R.layout.spinner_item,
		getResources().getStringArray(R.array.settings_printer_reset_numbering_values));
	spinnerNumberingReset.setAdapter(spinnerArrayAdapter);
	spinnerArrayAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

	int selectedPosition = 0;

	if (printer.getReceiptNumberReset() == 1000)
	    selectedPosition = 1;
	else if (printer.getReceiptNumberReset() == 10000)
	    selectedPosition = 2;
	else if (printer.getReceiptNumberReset() == 100000)
	    selectedPosition = 3;

	// The starting position, kept so the listener can tell a real change from the first selection
	// callback.
	final int selectedPositionFinal = selectedPosition;

	spinnerNumberingReset.setSelection(selectedPosition);

	spinnerNumberingReset.setOnItemSelectedListener(new OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

		int selectedValue = 0;

		if (position == 1)
		    selectedValue = 1000;
		else if (position == 2)
		    selectedValue = 10000;
		else if (position == 3)
		    selectedValue = 100000;

		printer.setReceiptNumberReset(selectedValue);

		// "changed" is OR-ed in, so choosing the original position again keeps any earlier change
		// flag, including flags set by other settings.
		changed = changed || selectedPositionFinal != position;
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parentView) {

	    }

	});
    }

    /**
     * Paper-width options exist only for ESCPOS (one array) and STAR (an inch-based array). Other
     * protocols get a null adapter and an empty spinner. Unlike the numbering spinner, the
     * listener sets changed on every callback, including the first one after layout.
     */
    private void setupPaperWidthSpinner(Spinner spinnerPaperWidth) {

	ArrayAdapter<CharSequence> spinnerPaperWidthAdapter = null;
	if(printer.getProtocol().equals(Printer.Protocol.ESCPOS)){
	    spinnerPaperWidthAdapter = new ArrayAdapter<CharSequence>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_printer_details_item : R.layout.spinner_item,
		    getResources().getStringArray(R.array.settings_printer_paper_width));
	}else if(printer.getProtocol().equals(Printer.Protocol.STAR)){
	    spinnerPaperWidthAdapter = new ArrayAdapter<CharSequence>(getBistroActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_printer_details_item : R.layout.spinner_item,
		    getResources().getStringArray(R.array.settings_printer_paper_width_inch));
	}
	spinnerPaperWidth.setAdapter(spinnerPaperWidthAdapter);
	if(spinnerPaperWidthAdapter != null){
	    spinnerPaperWidthAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
	}

	int selectedPosition = 0;

	// Positions 0, 1 and 2 map to small, medium and large; any other width is shown as position 0.
	if (printer.getWidth() == Printer.PaperWidth.medium)
	    selectedPosition = 1;
	else if (printer.getWidth() == Printer.PaperWidth.large)
	    selectedPosition = 2;

	spinnerPaperWidth.setSelection(selectedPosition);

	spinnerPaperWidth.setOnItemSelectedListener(new OnItemSelectedListener() {

	    @Override
	    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

		switch (position) {
		case 0:
		    printer.setWidth(Printer.PaperWidth.small);
		    break;
		case 1:
		    printer.setWidth(Printer.PaperWidth.medium);
		    break;
		case 2:
		    printer.setWidth(Printer.PaperWidth.large);
		    break;
		}

		changed = true;
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> parentView) {

	    }

	});
    }

    private void attachModeListener(CheckBox modeCheckBox){
	modeCheckBox.setOnCheckedChangeListener(modeListener);
    }

    /**
     * Mode sections start collapsed with their indicators cleared. The room, target and place
     * lists start expanded, with toggles only where the TM indicators exist. Each indicator's
     * selected state always matches its section's visibility.
     */
    private void setupSectionToggles(View v){
	v.findViewById(R.id.mode_title_layout).setOnClickListener(view -> toggleModeBlock(view));

	if(modeEnableCheckbox != null) {
	    modeEnableCheckbox.setSelected(false);
	}

	modeBlockLayout.setVisibility(View.GONE);

	v.findViewById(R.id.mode_item_places_title_layout).setOnClickListener(view -> toggleItemPlacesBlock(view));
	if(modeItemPlacesEnableCheckbox != null && modeItemPlacesBlockLayout != null) {
	    modeItemPlacesEnableCheckbox.setSelected(false);
	    modeItemPlacesBlockLayout.setVisibility(View.GONE);
	}

	v.findViewById(R.id.mode_online_deliveries_title_layout).setOnClickListener(view -> toggleOnlineDeliveriesBlock(view));
	if(modeOnlineDeliveriesEnableCheckbox != null && modeOnlineDeliveriesBlockLayout != null) {
	    modeOnlineDeliveriesEnableCheckbox.setSelected(false);
	    modeOnlineDeliveriesBlockLayout.setVisibility(View.GONE);
	}

	v.findViewById(R.id.mode_printer_options_title_layout).setOnClickListener(view -> togglePrinterOptionsBlock(view));
	if(modePrinterOptionsEnableCheckbox != null && modePrinterOptionsBlockLayout != null) {
	    modePrinterOptionsEnableCheckbox.setSelected(false);
	    modePrinterOptionsBlockLayout.setVisibility(View.GONE);
	}

	if(roomsEnableCheckbox != null) {
	    roomsEnableCheckbox.setSelected(true);
	    v.findViewById(R.id.rooms_title_layout).setOnClickListener(view -> toggleRoomsList(view));
	}
	if(targetsEnableCheckbox != null) {
	    targetsEnableCheckbox.setSelected(true);
	    v.findViewById(R.id.targets_title_layout).setOnClickListener(view -> toggleTargetsList(view));
	}
	if(placeEnableCheckbox != null) {
	    placeEnableCheckbox.setSelected(true);
	    v.findViewById(R.id.place_title_layout).setOnClickListener(view -> togglePlacesList(view));
	}
    }

    /**
     * Flips the mode block together with its indicator; if the indicator is missing from the
     * layout, the click does nothing.
     */
    private void toggleModeBlock(View v){
	if(modeEnableCheckbox != null) {
	    if (modeEnableCheckbox.isSelected()) {
		modeEnableCheckbox.setSelected(false);
		modeBlockLayout.setVisibility(View.GONE);
	    } else {
		modeEnableCheckbox.setSelected(true);
		modeBlockLayout.setVisibility(View.VISIBLE);
	    }
	}
    }

    private void toggleItemPlacesBlock(View v){
	if(modeItemPlacesEnableCheckbox != null && modeItemPlacesBlockLayout != null) {
	    if (modeItemPlacesEnableCheckbox.isSelected()) {
		modeItemPlacesEnableCheckbox.setSelected(false);
		modeItemPlacesBlockLayout.setVisibility(View.GONE);
	    } else {
		modeItemPlacesEnableCheckbox.setSelected(true);
		modeItemPlacesBlockLayout.setVisibility(View.VISIBLE);
	    }
	}
    }

    private void toggleOnlineDeliveriesBlock(View v){
	if(modeOnlineDeliveriesEnableCheckbox != null && modeOnlineDeliveriesBlockLayout != null) {
	    if (modeOnlineDeliveriesEnableCheckbox.isSelected()) {
		modeOnlineDeliveriesEnableCheckbox.setSelected(false);
		modeOnlineDeliveriesBlockLayout.setVisibility(View.GONE);
	    } else {
		modeOnlineDeliveriesEnableCheckbox.setSelected(true);
		modeOnlineDeliveriesBlockLayout.setVisibility(View.VISIBLE);
	    }
	}
    }

    private void togglePrinterOptionsBlock(View v){
	if(modePrinterOptionsEnableCheckbox != null && modePrinterOptionsBlockLayout != null) {
	    if (modePrinterOptionsEnableCheckbox.isSelected()) {
		modePrinterOptionsEnableCheckbox.setSelected(false);
		modePrinterOptionsBlockLayout.setVisibility(View.GONE);
	    } else {
		modePrinterOptionsEnableCheckbox.setSelected(true);
		modePrinterOptionsBlockLayout.setVisibility(View.VISIBLE);
	    }
	}
    }

    /**
     * Needs no null check: this handler is attached only when roomsEnableCheckbox was bound.
     */
    private void toggleRoomsList(View v){
	if(roomsEnableCheckbox.isSelected()){
	    roomsEnableCheckbox.setSelected(false);
	    roomsListLayout.setVisibility(View.GONE);
	}else{
	    roomsEnableCheckbox.setSelected(true);
	    roomsListLayout.setVisibility(View.VISIBLE);
	}
    }

    private void toggleTargetsList(View v){
	if(targetsEnableCheckbox.isSelected()){
	    targetsEnableCheckbox.setSelected(false);
	    targetsListLayout.setVisibility(View.GONE);
	}else{
	    targetsEnableCheckbox.setSelected(true);
	    targetsListLayout.setVisibility(View.VISIBLE);
	}
    }

    private void togglePlacesList(View v){
	if(placeEnableCheckbox.isSelected()){
	    placeEnableCheckbox.setSelected(false);
	    placesListLayout.setVisibility(View.GONE);
	}else{
	    placeEnableCheckbox.setSelected(true);
	    placesListLayout.setVisibility(View.VISIBLE);
	}
    }

    @OnLongClick({R.id.button_printer_test_sound})
    public boolean playSound(){
	List<AbstractCommand> commands = new LinkedList<>();
	AbstractCommand sound = new EPosSoundBuzzer(printer);
	commands.add(sound);
	Transaction transaction = new Transaction(commands);
	PBLPrinterUtils.printAppTransaction(transaction, printer, getApp(), "org.velterix.galmelor.printer.PRINT_TEST");

	return true;
    }

    /**
     * App-connected printers cannot run the status command or pick a status type. PAX-socket
     * printers hide the protocol picker and its label.
     */
    private void updateConnectionVisibility(View view, Printer printer){
	if(printer.getConnectionType().equals(DeviceConnectionType.app)){
	    view.findViewById(R.id.printer_command_status).setEnabled(false);
	    view.findViewById(R.id.spinner_setting_printer_status).setEnabled(false);
	}else if(printer.getConnectionType().equals(DeviceConnectionType.pax_socket)){
	    view.findViewById(R.id.spinner_setting_printer_protocol).setVisibility(View.GONE);
	    view.findViewById(R.id.spinner_setting_printer_protocol_label).setVisibility(View.GONE);
	}
    }

    @Override
    public void publishProgress(int progress) {
	if(isAdded()) {
	    if (getBistroActivity() == null || getBistroActivity().isDestroyed()) {
		return;
	    }
	    progressBar.setProgress(progress);
	}
    }

    @Override
    public void setMax(int max) {
	if(isAdded()) {
	    if (getBistroActivity() == null || getBistroActivity().isDestroyed()) {
		return;
	    }
	    progressBar.setMax(max);
	}
    }

    public boolean isDetelePrinterBlockShown(){
	return deleteBlockShown;
    }

    /**
     * Every Target except in_restaurant, takeaway and reservation, as a new raw list on each call.
     * Target boxes and the "all targets" count both use it.
     */
    private List getAllowedTargets(){
	List targets = new ArrayList<>(Arrays.asList(Target.values()));
	targets.remove(Target.in_restaurant);
	targets.remove(Target.takeaway);
	targets.remove(Target.reservation);
	return targets;
    }

    /**
     * Shows or hides options and enables commands from the protocol's fiscal flags, a list of
     * protocol exceptions and whether the printer connects through the app (isSdk). It runs during
     * setup and again whenever the protocol changes.
     */
    private void updateModeVisibility(Printer.Protocol protocol, View mainView, boolean isSdk){
	boolean isFiscal = protocol.isFiscal();
	boolean isSupportedNotFiscal = protocol.isSupportedNotFiscal();

	mainView.findViewById(R.id.checkbox_mode_fiscal).setVisibility(isFiscal ? View.VISIBLE : View.GONE);
	// This and most of the lines that share its condition hide kitchen-style options only for
	// fiscal-only protocols: fiscal ones that do not also support non-fiscal printing.
	mainView.findViewById(R.id.checkbox_mode_bar).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_hot_kitchen).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_cold_kitchen).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_confectionery).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_ice_cream_stand).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_kitchen2).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_bar2).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_pizza).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_stock).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	// Drawer: fiscal protocols other than FLINK, plus ESCPOS. The OBDERA block further down
	// replaces this result.
	mainView.findViewById(R.id.checkbox_mode_drawer).setVisibility((isFiscal && protocol != Printer.Protocol.FLINK) || protocol == Printer.Protocol.ESCPOS ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_mode_delivery).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.PEGAS ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_auto_delivery).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.PEGAS ? View.VISIBLE : View.GONE);
	// Trial mode is hidden only for fiscal protocols outside the listed ones, so it is always
	// visible for non-fiscal protocols.
	mainView.findViewById(R.id.checkbox_mode_trial).setVisibility(isFiscal && protocol != Printer.Protocol.POSNET && protocol != Printer.Protocol.POSNET_ONLINE
		&& protocol != Printer.Protocol.EXORIGO && protocol != Printer.Protocol.THERMAL && protocol != Printer.Protocol.NOVITUS && protocol != Printer.Protocol.NOVITUS_ONLINE && protocol != Printer.Protocol.ASPA ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_hotel_receipt).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.PEGAS && protocol != Printer.Protocol.ASPA ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_mode_large_font).setVisibility(isFiscal && protocol != Printer.Protocol.POSNET && protocol != Printer.Protocol.POSNET_ONLINE && protocol != Printer.Protocol.POSNET_P ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_receipt).setVisibility(!isFiscal ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_note_on_receipt).setVisibility(isFiscal && protocol != Printer.Protocol.POSNET && protocol != Printer.Protocol.POSNET_ONLINE && protocol != Printer.Protocol.EXORIGO ? View.GONE : View.VISIBLE);
	// Printer info needs a fiscal protocol other than EXORIGO, and either a connection that is not
	// through the app or the OBDERA protocol.
	mainView.findViewById(R.id.checkbox_get_printer_info).setVisibility(isFiscal && (!isSdk || protocol == Printer.Protocol.OBDERA) && protocol != Printer.Protocol.EXORIGO ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_mode_sound).setVisibility(!isFiscal && protocol != Printer.Protocol.POSNET_P ? View.VISIBLE : View.GONE);
	// && binds tighter than ||: hidden when fiscal-only and not OBDERA, or whenever the protocol
	// is FLINK.
	mainView.findViewById(R.id.checkbox_print_deposit_confirmation).setVisibility(isFiscal && !isSupportedNotFiscal && protocol != Protocol.OBDERA || protocol == Printer.Protocol.FLINK ? View.GONE : View.VISIBLE);
	// Visible for non-fiscal-capable protocols other than FLINK and EXORIGO, for ESCPOS, or for
	// any PAX-socket printer; this condition reads the connection type from the field rather than
	// from a parameter.
	mainView.findViewById(R.id.checkbox_print_non_fiscal_old_format).setVisibility(isSupportedNotFiscal && protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.EXORIGO || protocol == Printer.Protocol.ESCPOS || printer.getConnectionType() == DeviceConnectionType.pax_socket ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_reports).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_print_logo).setVisibility(!isFiscal && protocol != Printer.Protocol.POSNET_P ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_cash_report_entry).setVisibility(isFiscal && protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.ASPA && protocol != Printer.Protocol.POSNET
		&& protocol != Printer.Protocol.POSNET_ONLINE && protocol != Printer.Protocol.EXORIGO  && protocol != Printer.Protocol.NOVITUS && protocol != Printer.Protocol.NOVITUS_ONLINE && protocol != Printer.Protocol.THERMAL ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_kitchen_group_item).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_mode_short_receipt_no).setVisibility(protocol != Printer.Protocol.PEGAS && protocol != Printer.Protocol.FLINK ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_modify_statuses).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_get_printer_response).setVisibility(protocol == Printer.Protocol.ESCPOS || protocol == Protocol.OBDERA ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_mode_refund).setVisibility(protocol == Printer.Protocol.EXORIGO || protocol == Protocol.OBDERA ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_unavailable_for_notifications).setVisibility(isFiscal && protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.ASPA
		&& protocol != Printer.Protocol.POSNET && protocol != Printer.Protocol.POSNET_ONLINE
		&& protocol != Printer.Protocol.EXORIGO && protocol != Printer.Protocol.THERMAL && protocol != Printer.Protocol.NOVITUS && protocol != Printer.Protocol.NOVITUS_ONLINE ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_barcode).setVisibility(protocol != Printer.Protocol.FLINK ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_mode_paymax).setVisibility(protocol != Printer.Protocol.FLINK  ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_discount_line).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.EXORIGO && protocol != Protocol.OBDERA ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_tip).setVisibility(!isFiscal ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_tax).setVisibility(!isFiscal ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_points).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.PEGAS ? View.VISIBLE: View.GONE);
	mainView.findViewById(R.id.checkbox_cashier_name).setVisibility(protocol != Printer.Protocol.FLINK && protocol != Printer.Protocol.PEGAS ? View.VISIBLE : View.GONE);
	mainView.findViewById(R.id.checkbox_print_completed).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	// Report and cancel commands need a fiscal protocol; VAT, header and status also need a
	// connection that is not through the app.
	mainView.findViewById(R.id.printer_command_report_daily).setEnabled(isFiscal);
	mainView.findViewById(R.id.printer_command_report_daily_data).setEnabled(isFiscal);
	mainView.findViewById(R.id.printer_command_report_daily_data).setVisibility(View.GONE);
	mainView.findViewById(R.id.printer_command_report_monthly).setEnabled(isFiscal);
	mainView.findViewById(R.id.printer_command_report_custom).setEnabled(isFiscal);
	mainView.findViewById(R.id.printer_command_set_vat).setEnabled(isFiscal && !isSdk);
	mainView.findViewById(R.id.printer_command_set_header).setEnabled(isFiscal && !isSdk);
	mainView.findViewById(R.id.printer_command_status).setEnabled(isFiscal && !isSdk);
	mainView.findViewById(R.id.printer_command_cancel).setEnabled(isFiscal);
	// These three promo options also need the current location to have the matching feature, and
	// they stay hidden while the app or location is null.
	mainView.findViewById(R.id.checkbox_print_kekemeke).setVisibility((isFiscal && !isSupportedNotFiscal && protocol != Printer.Protocol.OBDERA) || getApp() == null || getApp().getCurrentLocation() == null || !getApp().getCurrentLocation().hasKekemeke() ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_print_directbistro).setVisibility((isFiscal && !isSupportedNotFiscal && protocol != Printer.Protocol.OBDERA) || getApp() == null || getApp().getCurrentLocation() == null || !getApp().getCurrentLocation().hasDirectBistro() ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_print_qr_promo).setVisibility((isFiscal && !isSupportedNotFiscal && protocol != Printer.Protocol.OBDERA) || getApp() == null || getApp().getCurrentLocation() == null || !getApp().getCurrentLocation().hasQrPromo() ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_printer_name).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_line_between).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);
	mainView.findViewById(R.id.checkbox_food_alert).setVisibility(isFiscal && !isSupportedNotFiscal ? View.GONE : View.VISIBLE);

	// Cashier login and logout and the tax-id option are shown only for these five protocols. The
	// separators are touched only for the TM layout.
	if(protocol == Protocol.THERMAL || protocol == Printer.Protocol.POSNET || protocol == Printer.Protocol.POSNET_ONLINE || protocol == Protocol.NOVITUS || protocol == Protocol.NOVITUS_ONLINE){
	    mainView.findViewById(R.id.printer_login_cashier).setVisibility(View.VISIBLE);
	    mainView.findViewById(R.id.printer_logout_cashier).setVisibility(View.VISIBLE);
	    if(getBistroActivity().isTm()) {
		mainView.findViewById(R.id.printer_login_cashier_separator).setVisibility(View.VISIBLE);
		mainView.findViewById(R.id.printer_logout_cashier_separator).setVisibility(View.VISIBLE);
	    }
	    mainView.findViewById(R.id.checkbox_disable_tax_id).setVisibility(View.VISIBLE);
	}else{
	    mainView.findViewById(R.id.printer_login_cashier).setVisibility(View.GONE);
	    mainView.findViewById(R.id.printer_logout_cashier).setVisibility(View.GONE);
	    if(getBistroActivity().isTm()) {
		mainView.findViewById(R.id.printer_login_cashier_separator).setVisibility(View.GONE);
		mainView.findViewById(R.id.printer_logout_cashier_separator).setVisibility(View.GONE);
	    }
	    mainView.findViewById(R.id.checkbox_disable_tax_id).setVisibility(View.GONE);
	}

	// One spinner and label do two jobs: paper width for non-fiscal protocols other than POSNET_P,
	// and receipt-number reset for the rest. Changing the protocol refills the same spinner.
	if(!isFiscal && protocol != Printer.Protocol.POSNET_P){
	    setupPaperWidthSpinner((Spinner) mainView.findViewById(R.id.spinner_setting_printer_reset_numbering));
	    ((TextView)mainView.findViewById(R.id.spinner_setting_printer_reset_numbering_label)).setText(getApp().getString(R.string.printer_paper_width));
	}else{
	    setupResetNumberingSpinner((Spinner) mainView.findViewById(R.id.spinner_setting_printer_reset_numbering));
	    ((TextView)mainView.findViewById(R.id.spinner_setting_printer_reset_numbering_label)).setText(getApp().getString(R.string.printer_reset_numbering));
	}

	// For OBDERA the drawer option is shown when the service is bound, when the printer
	// connects through the app, or when getSunmiPrinterX is non-null. Otherwise it is hidden,
	// which overrides the general drawer rule above.
	if(protocol == Protocol.OBDERA) {
	    if (ObdeRaServiceConnection.isServiceBound()) {
		mainView.findViewById(R.id.checkbox_mode_drawer).setVisibility(View.VISIBLE);
	    } else if(isSdk) {
		mainView.findViewById(R.id.checkbox_mode_drawer).setVisibility(View.VISIBLE);
	    }else if(getApp().getSunmiPrinterX() != null) {
		mainView.findViewById(R.id.checkbox_mode_drawer).setVisibility(View.VISIBLE);
	    } else{
		mainView.findViewById(R.id.checkbox_mode_drawer).setVisibility(View.GONE);
	    }
	    // OBDERA also hides several options, the status area and the VAT, header, status and
	    // cancel commands, and relabels the response checkbox.
	    mainView.findViewById(R.id.checkbox_ingredient_new_line).setVisibility(View.GONE);
	    mainView.findViewById(R.id.checkbox_hotel_receipt).setVisibility(View.GONE);
	    mainView.findViewById(R.id.checkbox_mode_invoice).setVisibility(View.GONE);
	    mainView.findViewById(R.id.status_printer_container).setVisibility(View.GONE);
	    mainView.findViewById(R.id.printer_command_set_vat).setVisibility(View.GONE);
	    mainView.findViewById(R.id.printer_command_set_header).setVisibility(View.GONE);
	    mainView.findViewById(R.id.printer_command_status).setVisibility(View.GONE);
	    mainView.findViewById(R.id.printer_command_cancel).setVisibility(View.GONE);
	    mainView.findViewById(R.id.mode_item_places_title_layout).setVisibility(View.GONE);
	    ((CheckBox)mainView.findViewById(R.id.checkbox_get_printer_response)).setText(R.string.printer_get_printer_response_obdera);
	}

	// The custom report date fields can be used only with a fiscal protocol.
	textViewFrom.setEnabled(isFiscal);
	textViewTo.setEnabled(isFiscal);

	// A box that is checked but disabled gets unchecked; hiding a box does not change its enabled
	// state. During setup the mode listener is not attached yet, so only the screen changes; after
	// a protocol change the listener runs, removing the mode and setting changed.
	for (int checkboxId : checkboxIds) {
	    CheckBox checkbox = (CheckBox) mainView.findViewById(checkboxId);
	    if(checkbox.isChecked() && !checkbox.isEnabled()){
		checkbox.setChecked(false);
	    }
	}
    }
}
