/*
 * Builds a settings screen of checkboxes and spinners whose changes are written straight to
 * PBLPreferencesUtils, and drives the steps that turn kiosk mode on or off. onCreateView inflates
 * one of two layouts and fills each spinner from a string array or enum values. It selects each
 * stored value and only then attaches the listener. Each checkbox is set from its stored flag
 * before the shared onSettingCheckedChange is attached. Turning kiosk mode on may first need a
 * lock pattern; then requestDeviceAdmin asks for device admin rights. A KioskModeKeyAsyncTask
 * reports a key through onKioskModeSuccess or onKioskModeFailure, activateELM starts license
 * activation, and setUIStates acts on the resulting RESULT_ code.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.activity.BaseLibActivity;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.TileSource;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.kiosk.KioskMode;
import com.samsung.android.knox.license.EnterpriseLicenseManager;

import java.util.Arrays;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.enums.LoyaltyCardSearchEnum;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.interfaces.OnKioskModeKeyListener;
import org.velterix.galmelor.kioskmode.DeviceAdministrator;
import org.velterix.galmelor.kioskmode.LicenseReceiver;
import org.velterix.galmelor.tasks.KioskModeKeyAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBUtils;

/**
 * Implements OnKioskModeKeyListener so a KioskModeKeyAsyncTask can report the fetched activation
 * key, or its failure, back to this fragment.
 */
public class OtherGalmelorSettingsFragment extends AbstractSettingsFragment implements OnKioskModeKeyListener {


    /*
      Kiosk mode result states
    */
    public static final int RESULT_ENABLE_ADMIN = 1;
    /**
     * setUIStates matches each of these codes by exact value in its switch, so any other int falls
     * to its default branch and only unlocks orientation.
     */
    public static final int RESULT_DISABLE_ADMIN = 2;
    public static final int RESULT_ELM_ACTIVATED = 4;
    public static final int RESULT_ELM_ERROR = 8;

    /**
     * Neither value has a case in setUIStates, so passing either one only unlocks orientation.
     */
    public static final int DEFAULT_ERROR = -888;
    public static final int INITIAL_STATE = 0;

    @BindView(R.id.scroll_view_other_settings)
    ScrollView scrollView;

    @BindView(R.id.custom_button_rows_spinner)
    @Nullable
    Spinner customButtonRowsSpinner;

    @BindView(R.id.auto_logout_delay_spinner)
    Spinner autoLogoutDelaySpinner;

    @BindView(R.id.check_close_item_size_dialog)
    CheckBox checkboxCloseItemSizeDialog;

    @BindView(R.id.check_mute)
    CheckBox checkboxMute;

    @BindView(R.id.check_show_message)
    CheckBox checkBoxShowMessage;

    @BindView(R.id.assign_time_item)
    CheckBox checkAssignTimeItem;

    @BindView(R.id.show_reservation)
    CheckBox showReservation;

    @BindView(R.id.frob_payment_voucher)
    CheckBox frobPaymentVoucher;

    @BindView(R.id.check_kiosk_mode)
    CheckBox checkboxKioskMode;

    /**
     * Optional like the button-rows spinner; updateCameraVisibility checks it for null before
     * changing its visibility.
     */
    @BindView(R.id.loyalty_card_camera_divider)
    @Nullable
    View loyaltyCardCameraDivider;

    @BindView(R.id.spinner_loyalty_card)
    Spinner loyaltyCardSpinner;

    @BindView(R.id.spinner_loyalty_card_camera)
    Spinner loyaltyCardSpinnerCamera;

    @BindView(R.id.map_tile_source_spinner)
    Spinner mapTileSourceSpinner;

    @BindView(R.id.camera_label)
    TextView textViewCamera;

    /**
     * Created in onCreateView; each adapter's item order is what its listener relies on to turn a
     * position back into a value.
     */
    public ArrayAdapter autoLogoutDelayAdapter;
    public ArrayAdapter customButtonRowsAdapter;
    public ArrayAdapter loyaltyCardAdapter;
    public ArrayAdapter loyaltyCardCameraAdapter;
    public ArrayAdapter mapTileSourceAdapter;

    /**
     * Parallel to the auto-logout spinner items: index i holds the delay in milliseconds for item
     * i, with -1 at index 0 and 0 for an item that failed to parse. Filled by
     * getAutoLogoutDelayItems.
     */
    public long[] autoLogoutDelays;

    /**
     * Both helpers are created on the first updateKioskMode call, receive this fragment, and are
     * reused by later calls.
     */
    public LicenseReceiver licenseReceiver;
    public DeviceAdministrator deviceAdministrator;
    public KioskModeKeyAsyncTask kioskModeKeyTask;
    /**
     * Set in onCreateView. It stays null when the device gives no kiosk mode or the lookup throws,
     * and the checkbox is then made unclickable.
     */
    public KioskMode kioskMode;
    /**
     * Both are cached by requestDeviceAdmin on first use and reused by later requests.
     */
    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;

    /**
     * True until the loyalty card spinner reports its first selection. That first callback usually
     * comes from the setSelection in onCreateView, and the listener uses the flag to skip
     * scrolling for it.
     */
    public boolean loyaltyCardInitializing = true;

    /**
     * One listener shared by every checkbox, dispatching on view id. Each case writes the new
     * state to preferences, except kiosk mode, which goes through the pattern check and
     * updateKioskMode.
     */
    public final CompoundButton.OnCheckedChangeListener onSettingCheckedChange = (buttonView, checked) -> {
        switch (buttonView.getId()) {
            case R.id.check_close_item_size_dialog:
                PBLPreferencesUtils.putCloseItemSizeDialog(checked);
                break;
            case R.id.check_mute:
                PBLPreferencesUtils.putMute(checked);
                break;
            case R.id.check_kiosk_mode:
                // When shouldAskForPermission requires it, the change is applied only after the
                // lock pattern screen succeeds; onKioskPatternFailed flips the checkbox back
                // otherwise.
                if (shouldAskForPermission("manage", "KioskMode", Boolean.toString(checked))) {
                    Intent intentActiveCardIdMode = LockPatternActivity.getOpeningIntent(getBistroActivity(), getBistroActivity().getString(R.string.pattern_operation_kiosk_mode), null,
                            "manage", "KioskMode", Boolean.toString(checked));
                    // The requested state also travels as an intent extra, while both callbacks
                    // capture checked directly.
                    intentActiveCardIdMode.putExtra("bundle_object1", checked);
                    openActivityForResult(intentActiveCardIdMode, LockPatternActivity.class, result -> onKioskPatternSuccess(checked, result), result -> onKioskPatternFailed(checked, result));
                } else {
                    updateKioskMode(checked);
                }
                break;
            case R.id.check_show_message:
                // Overlay permission is a runtime setting only from API 23 (M); below that, or
                // when unchecking, the preference is simply written.
                if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getApp())) {
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getBistroActivity().getPackageName()));
                        // The success callback stores true again once the permission screen
                        // returns. The line after this if has already stored the checked value
                        // either way.
                        openActivityForResult(permissionIntent, null, result -> PBLPreferencesUtils.putShowNewMessage(true));
                    }
                }

                PBLPreferencesUtils.putShowNewMessage(checked);
                break;
            case R.id.assign_time_item:
                // Same overlay permission handling as the show-message case, applied to the
                // assign-time flag.
                if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getApp())) {
                        Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getBistroActivity().getPackageName()));
                        openActivityForResult(permissionIntent, null, result -> PBLPreferencesUtils.putAssignTimeItem(true));
                    }
                }

                PBLPreferencesUtils.putAssignTimeItem(checked);
                break;
            case R.id.show_reservation:
                PBLPreferencesUtils.putShowReservation(checked);
                break;
            case R.id.frob_payment_voucher:
                PBLPreferencesUtils.putFROBVoucherPayment(checked);
                break;
            default:
                break;
        }

    };

    public AdapterView.OnItemSelectedListener customButtonRowsListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 to 2 map to 1 to 3 rows, the inverse of setSelection(selection - 1) in
            // onCreateView; picking "3" at position 2 stores 3.
            PBLPreferencesUtils.putSummaryButtonsRows(position + 1);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public AdapterView.OnItemSelectedListener loyaltyCardListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes values() directly, so the adapter labels must stay in enum
            // declaration order, which getLoyaltyCardSearchLabels keeps.
            LoyaltyCardSearchEnum loyaltyCardSearchEnum = LoyaltyCardSearchEnum.values()[position];
            PBLPreferencesUtils.putLoyaltyCardSearching(loyaltyCardSearchEnum.name());
            // Scrolls only after the first callback. The flag is cleared right after, so every
            // later choice that reveals the camera row scrolls it into view.
            updateCameraVisibility(loyaltyCardSearchEnum, !loyaltyCardInitializing);
            loyaltyCardInitializing = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public AdapterView.OnItemSelectedListener loyaltyCardCameraListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Relies on values() order matching getCameraTypeLabels. onCreateView selects position
            // 0 for rear, so rear has to stay the first constant.
            LoyaltyCardSearchEnum.LoyaltyCardCameraType loyaltyCardCameraType = LoyaltyCardSearchEnum.LoyaltyCardCameraType.values()[position];
            PBLPreferencesUtils.putLoyaltyCardSearchingCamera(loyaltyCardCameraType.name());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public AdapterView.OnItemSelectedListener autoLogoutDelayListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only the auto-logout spinner maps positions onto autoLogoutDelays; a call from any
            // other view is ignored.
            if(parent.equals(autoLogoutDelaySpinner)) {
                // Position 0 stores -1, the same value onCreateView reads as "no stored delay" and
                // maps back to position 0.
                PBLPreferencesUtils.putAutoLogoutDelay(autoLogoutDelays[position]);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public AdapterView.OnItemSelectedListener mapTileSourceListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes TileSource.values(), matching getTileSourceNames, which lists
            // the same constants in the same order.
            PBLPreferencesUtils.putTileSource(TileSource.values()[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
    
        }
    };

    /**
     * Called once the lock pattern is accepted; applies the state the user asked for.
     */
    public final void onKioskPatternSuccess(boolean checked, Intent result) {
        updateKioskMode(checked);
    }

    /**
     * Pattern rejected: the checkbox is flipped back with its listener detached, so the revert
     * does not start a new pattern request, and updateKioskMode receives the reverted state.
     */
    public final void onKioskPatternFailed(boolean checked, Intent result) {
        checkboxKioskMode.setOnCheckedChangeListener(null);
        checkboxKioskMode.setChecked(!checked);
        updateKioskMode(!checked);
        checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isTm() picks between two layouts. Both need every view bound below except the two
        // @Nullable ones, or ButterKnife.bind fails.
        View fragmentView = inflater.inflate(getBistroActivity().isTm() ? R.layout.fragment_settings_other_galmelor_tm : R.layout.fragment_settings_other_galmelor, container, false);
        ButterKnife.bind(this, fragmentView);
        // The progress layout is set up and hidden at once; activeKioskMode shows it again while a
        // license is being activated.
        initializeProgressLayout(fragmentView);
        hideProgressLayout(fragmentView);

        // Has to run before the auto-logout spinner is set up below, because it also fills
        // autoLogoutDelays, which the selection loop and its listener read.
        String[] delayItems = getAutoLogoutDelayItems();
        autoLogoutDelayAdapter = new ArrayAdapter<String>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, delayItems);
        autoLogoutDelayAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);

        if(customButtonRowsSpinner != null) {
            String[] buttonRowsItems = {"1", "2", "3"};
            customButtonRowsAdapter = new ArrayAdapter<>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, buttonRowsItems);
            customButtonRowsAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
            // The default of 2 rows gives position 1 when nothing is stored.
            int selection = PBLPreferencesUtils.getSummaryButtonsRows(2);

            customButtonRowsSpinner.setAdapter(customButtonRowsAdapter);
            customButtonRowsSpinner.setSelection(selection - 1);
            customButtonRowsSpinner.setOnItemSelectedListener(customButtonRowsListener);
        }

        String[] loyaltyCardSearch = getLoyaltyCardSearchLabels();
        loyaltyCardAdapter = new ArrayAdapter<String>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, loyaltyCardSearch);
        loyaltyCardAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        // The stored value is an enum constant name and falls back to camera when absent. valueOf
        // throws IllegalArgumentException if the stored text names no constant.
        String strLoyaltyCardSearching = PBLPreferencesUtils.getLoyaltyCardSearching(LoyaltyCardSearchEnum.camera.name());
        loyaltyCardSpinner.setAdapter(loyaltyCardAdapter);
        // Selection uses getIndex() while the listener maps positions through values() order, so
        // the two agree only while getIndex() equals the ordinal.
        loyaltyCardSpinner.setSelection(LoyaltyCardSearchEnum.valueOf(strLoyaltyCardSearching).getIndex());
        loyaltyCardSpinner.setOnItemSelectedListener(loyaltyCardListener);
        // Sets the camera row visibility without scrolling, since this is the initial setup.
        updateCameraVisibility(LoyaltyCardSearchEnum.valueOf(strLoyaltyCardSearching), false);

        String[] loyaltyCardCameraType = getCameraTypeLabels();
        String strLoyaltyCardSearchingType = PBLPreferencesUtils.getLoyaltyCardSearchingCamera(LoyaltyCardSearchEnum.LoyaltyCardCameraType.rear.name());
        loyaltyCardCameraAdapter = new ArrayAdapter<String>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, loyaltyCardCameraType);
        loyaltyCardCameraAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        loyaltyCardSpinnerCamera.setAdapter(loyaltyCardCameraAdapter);
        // Only a stored rear selects position 0; any other camera type selects position 1.
        if(LoyaltyCardSearchEnum.LoyaltyCardCameraType.rear == LoyaltyCardSearchEnum.LoyaltyCardCameraType.valueOf(strLoyaltyCardSearchingType)) {
            loyaltyCardSpinnerCamera.setSelection(0);
        } else {
            loyaltyCardSpinnerCamera.setSelection(1);
        }
        loyaltyCardSpinnerCamera.setOnItemSelectedListener(loyaltyCardCameraListener);

        TileSource tileSource = PBLPreferencesUtils.getTileSource();
        mapTileSourceAdapter = new ArrayAdapter<String>(getActivity(), getBistroActivity().isTm() ? R.layout.spinner_tm_item : R.layout.spinner_item, android.R.id.text1, getTileSourceNames());
        mapTileSourceAdapter.setDropDownViewResource(getBistroActivity().isTm() ? R.layout.spinner_tm_settings_dropdown_item : R.layout.spinner_settings_dropdown_item);
        mapTileSourceSpinner.setAdapter(mapTileSourceAdapter);
        // indexOf gives -1 when the stored source is not among values(), for example when it is
        // null, and position 0 is selected instead.
        int mapTileSourcePosition = Arrays.asList(TileSource.values()).indexOf(tileSource);
        if(mapTileSourcePosition > -1) {
            mapTileSourceSpinner.setSelection(mapTileSourcePosition);
        } else {
            mapTileSourceSpinner.setSelection(0);
        }
        mapTileSourceSpinner.setOnItemSelectedListener(mapTileSourceListener);

        autoLogoutDelaySpinner.setAdapter(autoLogoutDelayAdapter);
        // -1 means no stored delay. delayPosition stays 0 both then and when the stored value
        // matches no entry. For example, a stored 300000 with the array item "300" at index 3
        // selects position 3.
        long autoLogoutDelay = PBLPreferencesUtils.getAutoLogoutDelay(-1L);
        int delayPosition = 0;

        if(autoLogoutDelay != -1) {
            for(int i=0; i<autoLogoutDelays.length ; i++) {
                if(autoLogoutDelay == autoLogoutDelays[i]) {
                    delayPosition = i;
                    break;
                }
            }
        }
        autoLogoutDelaySpinner.setSelection(delayPosition);
        autoLogoutDelaySpinner.setOnItemSelectedListener(autoLogoutDelayListener);

        // Each checkbox is set from its stored value before its listener is attached, so restoring
        // the state writes nothing back and starts no kiosk flow.
        checkboxCloseItemSizeDialog.setChecked(PBLPreferencesUtils.getCloseItemSizeDialog());
        checkboxCloseItemSizeDialog.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(checkboxCloseItemSizeDialog, getApp());

        checkboxMute.setChecked(PBLPreferencesUtils.isMute());
        checkboxMute.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(checkboxMute, getApp());

        checkboxKioskMode.setChecked(PBLPreferencesUtils.getKioskModeEnabled(false));
        checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(checkboxKioskMode, getApp());

        // Error is caught as well as Exception, so a failure to load or set up the enterprise API,
        // such as a NoClassDefFoundError, just makes the checkbox unclickable.
        try {
            kioskMode = EnterpriseDeviceManager.getInstance(getBistroActivity()).getKioskMode();
            if(kioskMode == null) {
                checkboxKioskMode.setClickable(false);
                checkboxKioskMode.setActivated(false);
            }
        } catch (Exception | Error e) {
            checkboxKioskMode.setClickable(false);
            checkboxKioskMode.setActivated(false);
        }

        checkBoxShowMessage.setChecked(PBLPreferencesUtils.isShowNewMessage());
        checkBoxShowMessage.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(checkBoxShowMessage, getApp());

        checkAssignTimeItem.setChecked(PBLPreferencesUtils.isAssignTimeItem());
        checkAssignTimeItem.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(checkAssignTimeItem, getApp());

        showReservation.setChecked(PBLPreferencesUtils.isShowReservation());
        showReservation.setOnCheckedChangeListener(onSettingCheckedChange);
        PBDisplayUtils.fixCheckboxMargins(showReservation, getApp());

        frobPaymentVoucher.setChecked(PBLPreferencesUtils.isFROBVoucherPayment());
        frobPaymentVoucher.setOnCheckedChangeListener(onSettingCheckedChange);
        // The voucher checkbox is made visible only when this terminal has at least one FROB
        // terminal; otherwise it keeps the visibility set in the layout.
        if(PBLDeviceUtils.getAllFrobTerminal(getApp().getTerminalShortId()).size() > 0) {
            frobPaymentVoucher.setVisibility(View.VISIBLE);
        }
        PBDisplayUtils.fixCheckboxMargins(frobPaymentVoucher, getApp());
        return fragmentView;
    }

    /**
     * Enabling acts only while the stored flag is still off. If requestDeviceAdmin opened the
     * admin prompt, no key task starts here; setUIStates(RESULT_ENABLE_ADMIN) is the other place
     * one starts. If it returns false, the key task starts at once. Disabling acts only while
     * kiosk mode is on. It then resets the checkbox silently and recurses with false, which ends
     * once isKioskModeEnabled reports false.
     */
    public final void updateKioskMode(boolean checked) {

        if(licenseReceiver == null) {
            licenseReceiver = new LicenseReceiver(this);
        }
        if(deviceAdministrator == null) {
            deviceAdministrator = new DeviceAdministrator(this);
        }

        if(!PBLPreferencesUtils.getKioskModeEnabled(false) && checked) {
            boolean enabled = requestDeviceAdmin();
            if(!enabled) {
                kioskModeKeyTask = new KioskModeKeyAsyncTask(getApp());
                kioskModeKeyTask.subscribe(this);
            }
        } else if(!checked && kioskMode.isKioskModeEnabled()) {
            PBUtils.kioskModeDisable(kioskMode);
            checkboxKioskMode.setOnCheckedChangeListener(null);
            checkboxKioskMode.setChecked(false);
            updateKioskMode(false);
            checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
        }
    }

    /**
     * Item 0 keeps its raw text and maps to -1, so the array needs at least one item. Every later
     * item is converted to milliseconds and relabelled through formatDelay, and one that does not
     * parse keeps its raw label and maps to 0. For example, "90" becomes 90000 ms with the
     * one-minute label.
     */
    private String[] getAutoLogoutDelayItems() {
        String[] delayItems = getActivity().getResources().getStringArray(R.array.settings_auto_logout_delay_seconds_array);
        autoLogoutDelays = new long[delayItems.length];
        autoLogoutDelays[0] = -1;

        for(int i=1; i<delayItems.length ; i++) {
            try {
                long millis = Long.parseLong(delayItems[i]) * 1000;
                autoLogoutDelays[i] = millis; //seconds to milliseconds;
                delayItems[i] = formatDelay(millis);
            } catch (Exception e) {
                autoLogoutDelays[i] = 0;
            }
        }

        return delayItems;
    }

    /**
     * Whole minutes take priority and leftover seconds are dropped; seconds are shown only below
     * one minute. So 150000 ms gives "2" with the few-minutes word, 330000 gives "5" with the
     * plural word, and 45000 gives "45" seconds.
     */
    private String formatDelay(long delay) {
        long seconds = delay / 1000;
        short minutes = (short) (seconds / 60);
        short secondsLeft = (short) (seconds % 60);

        StringBuilder sb = new StringBuilder();
        if(minutes == 1) {
            sb.append(String.valueOf(minutes)).append(" ").append(getString(R.string.time_minutes_one));
            return sb.toString();
        } else if(minutes > 1 && minutes < 5) {
            sb.append(String.valueOf(minutes)).append(" ").append(getString(R.string.time_minutes_few));
            return sb.toString();
        } else if(minutes >= 5) {
            sb.append(String.valueOf(minutes)).append(" ").append(getString(R.string.time_minutes));
            return sb.toString();
        } else {
            sb.append(String.valueOf(secondsLeft)).append(" ").append(getString(R.string.time_seconds));
            return sb.toString();
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this fragment from a key task started by updateKioskMode or setUIStates; if
        // none was started there is nothing to do.
        if(kioskModeKeyTask != null){
            kioskModeKeyTask.unsubscribe();
        }

        super.onDestroy();
    }

    @Override
    public void onKioskModeFailure() {
        showToast(getString(R.string.settings_kiosk_mode_enabled_error_internet), Toast.LENGTH_SHORT);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        checkboxKioskMode.setOnCheckedChangeListener(null);
        checkboxKioskMode.setChecked(false);
        updateKioskMode(false);
        checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
    }

    @Override
    public void onKioskModeSuccess(String activationKey) {
        activeKioskMode(activationKey);
    }

    /**
     * Activates the license only when kiosk mode is off and a key arrived; the progress layout
     * stays up until setUIStates handles an ELM result. If kiosk mode is already on or the key is
     * null, kiosk mode is switched off and the checkbox reset instead.
     */
    public void activeKioskMode(String activationKey) {
        if (!kioskMode.isKioskModeEnabled() && activationKey != null) {
            showProgressLayout(null, checkboxKioskMode);

            activateELM(activationKey);
        } else {
            PBUtils.kioskModeDisable(kioskMode);
            checkboxKioskMode.setOnCheckedChangeListener(null);
            checkboxKioskMode.setChecked(false);
            updateKioskMode(false);
            checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
        }
    }

    /**
     * Acts on one outcome code of the kiosk flow. The two license cases act only while the
     * activity still exists, since the result may arrive after it closed. Every path ends by
     * unlocking orientation.
     */
    public void setUIStates(int result) {
        switch (result) {
            case RESULT_ENABLE_ADMIN: {
                kioskModeKeyTask = new KioskModeKeyAsyncTask(getApp());
                kioskModeKeyTask.subscribe(this);
                break;
            }
            case RESULT_DISABLE_ADMIN:
                checkboxKioskMode.setOnCheckedChangeListener(null);
                checkboxKioskMode.setChecked(false);
                updateKioskMode(false);
                checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
                // Like onDeviceAdminCancelled, this path also clears the stored enabled flag,
                // which the other reset paths leave alone.
                PBLPreferencesUtils.putKioskModeEnabled(false);
                break;
            case RESULT_ELM_ACTIVATED: {
                BaseLibActivity activity = getBistroActivity();
                if (activity != null && !activity.isDestroyed()) {
                    // Kiosk mode is actually switched on only here, after license activation has
                    // been reported.
                    PBUtils.kioskModeEnable(kioskMode);
                    showToast(getString(R.string.settings_kiosk_mode_enabled), Toast.LENGTH_SHORT);
                    hideProgressLayout(checkboxKioskMode);
                }
                break;
            }
            case RESULT_ELM_ERROR: {
                BaseLibActivity activity = getBistroActivity();
                if (activity != null && !activity.isDestroyed()) {
                    checkboxKioskMode.setOnCheckedChangeListener(null);
                    checkboxKioskMode.setChecked(false);
                    updateKioskMode(false);
                    checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
                    showToast(getString(R.string.settings_kiosk_mode_disable), Toast.LENGTH_SHORT);
                    hideProgressLayout(checkboxKioskMode);
                }
                break;
            }
            default:
                break;
        }
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }

    /**
     * Failure callback of the admin prompt opened by requestDeviceAdmin. Shows a toast, unlocks
     * orientation, resets the checkbox silently and clears the stored enabled flag.
     */
    public final void onDeviceAdminCancelled(Intent data) {
        showToast(getString(R.string.kiosk_mode_cancelled_enabling), Toast.LENGTH_SHORT);
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        checkboxKioskMode.setOnCheckedChangeListener(null);
        checkboxKioskMode.setChecked(false);
        updateKioskMode(false);
        checkboxKioskMode.setOnCheckedChangeListener(onSettingCheckedChange);
        PBLPreferencesUtils.putKioskModeEnabled(false);
    }

    /**
     * Reports whether Class.forName can load the given fully qualified name, which also
     * initialises the class when found. Only ClassNotFoundException is caught, so other loading
     * errors propagate.
     */
    public boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Orientation is locked before activation starts and released in setUIStates; any exception
     * from the license manager is logged and not rethrown.
     */
    public void activateELM(String activationKey) {
        try {
            SettingsActivity bistroActivity = getBistroActivity();
            PBDisplayUtils.lockOrientation(bistroActivity);
            if (bistroActivity != null) {
                EnterpriseLicenseManager licenseManager = EnterpriseLicenseManager.getInstance(bistroActivity);
                licenseManager.activateLicense(activationKey);
            }
        } catch (Exception err) {
            Log.e(BistroFragment.LOG_TAG, err.toString(), err);
        }
    }

    /**
     * Returns true only when it launched the system add-device-admin screen. It returns false when
     * there is no activity, admin is already active, the policy service is missing, or an
     * exception was logged. Orientation is locked whenever an activity exists, even on the false
     * paths. The prompt's success callback does nothing, and cancellation goes to
     * onDeviceAdminCancelled.
     */
    public final boolean requestDeviceAdmin() {
        SettingsActivity context = getBistroActivity();
        if (context == null) {
            return false;
        }
        PBDisplayUtils.lockOrientation(context);
        try {
            if (devicePolicyManager == null) {
                devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            }
            if (adminComponent == null) {
                adminComponent = new ComponentName(context, DeviceAdministrator.class);
            }

            if (devicePolicyManager != null) {
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    openActivityForResult(intent, null, result -> {}, result -> onDeviceAdminCancelled(result));
                    return true;
                }
            }
        } catch (Exception err) {
            Log.e(BistroFragment.LOG_TAG, err.toString(), err);
        }

        return false;
    }

    /**
     * Labels follow enum declaration order, so a spinner position equals the constant's ordinal.
     */
    public final String[] getCameraTypeLabels() {
        final LoyaltyCardSearchEnum.LoyaltyCardCameraType[] items = LoyaltyCardSearchEnum.LoyaltyCardCameraType.values();
        String[] itemsString = new String[items.length];

        for(int i=0; i<items.length; i++) {
            itemsString[i] = getString(items[i].getString());
        }

        return itemsString;
    }

    public final String[] getLoyaltyCardSearchLabels() {
        final LoyaltyCardSearchEnum[] items = LoyaltyCardSearchEnum.values();
        String[] itemsString = new String[items.length];

        for(int i=0; i<items.length; i++) {
            itemsString[i] = getString(items[i].getString());
        }

        return itemsString;
    }

    /**
     * Uses the raw constant names rather than string resources, in values() order.
     */
    public final String[] getTileSourceNames() {
        final TileSource[] items = TileSource.values();
        String[] itemsString = new String[items.length];

        for(int i=0; i<items.length; i++) {
            itemsString[i] = items[i].name();
        }

        return itemsString;
    }

    /**
     * fullScroll(FOCUS_DOWN) moves to the bottom of the scroll content.
     */
    public final void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Shows the camera type label, spinner and optional divider only for camera and
     * camera_and_reader. Other modes set them to GONE, so they take no space.
     */
    public final void updateCameraVisibility(LoyaltyCardSearchEnum loyaltyCardSearchEnum, boolean scroll) {
        if(loyaltyCardSearchEnum == LoyaltyCardSearchEnum.camera || loyaltyCardSearchEnum== LoyaltyCardSearchEnum.camera_and_reader) {
            textViewCamera.setVisibility(View.VISIBLE);
            loyaltyCardSpinnerCamera.setVisibility(View.VISIBLE);
            if (loyaltyCardCameraDivider != null) {
                loyaltyCardCameraDivider.setVisibility(View.VISIBLE);
            }

            //scroll to bottom after camera setting appeared
            if(scroll) {
                // Posted so the scroll runs after the newly visible views are laid out; scrolling
                // at once would use the old, shorter content height.
                scrollView.post(this::scrollToBottom);
            }
        } else {
            textViewCamera.setVisibility(View.GONE);
            loyaltyCardSpinnerCamera.setVisibility(View.GONE);
            if (loyaltyCardCameraDivider != null) {
                loyaltyCardCameraDivider.setVisibility(View.GONE);
            }
        }
    }
}
