/*
 * Builds the payment-settings screen, with cash, mobile and reader toggles and a list of checkout
 * preferences, and sends each change to the server through mUserModel. Each toggle change passes
 * through ToggleCheckCheckedListener, which refuses to switch off the last method still ON. It
 * then sends the update with an UpdateSettingsHandler tagged by HandlerType, which refreshes views
 * on success or puts the toggle back on error. Picking a different preference sends a preference
 * change, but first logs into StoneLibManager through LoginDispatcher when that preference
 * includes a Pax Stone reader. Picking the preference that is already selected opens that reader's
 * setup screen instead. mSelectedIdInt and mProgressDialog carry the chosen id and dialog across
 * the asynchronous login to changeCheckoutPreference.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutPreference;
import com.fenvevo.merchant.Models.FeatureSetting;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionUpdateSettings;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.StoneLibManager;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.qrmanagement.QRManagementActivity;
import com.fenvevo.merchant.qrmanagement.QRManagementFeatureFlag;
import com.fenvevo.merchant.ui.Activities.PaxSetupActivity;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;
import com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter;
import com.fenvevo.merchant.util.LoginUtils;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PaymentSettingsFragment extends Fragment {
    private ListView mReadersList;
    private PaymentSettingAdapter mAdapter;
    /**
     * Item id of the last clicked list row, used as the checkout preference id. It is read again
     * after the Stone login finishes, so it must be set before the login starts.
     */
    private int mSelectedIdInt;
    private CompoundButton mReaderToggle;
    private CompoundButton mCashToggle;
    private CompoundButton mMobileToggle;
    /**
     * Created when a different preference is clicked. It is handed to UpdateSettingsHandler by
     * changeCheckoutPreference, or dismissed by LoginDispatcher if the login fails.
     */
    private Dialog mProgressDialog;
    private TextView mMobileManageQrCodesButton;

    @Inject
    UserModel mUserModel;
    @Inject
    StoneLibManager mStoneLibManager;
    @Inject
    ReaderLibManager mReaderLibManager;

    private QRManagementFeatureFlag mQRManagementFeatureFlag;

    /**
     * Injection runs in the constructor, so mUserModel and the reader managers are set before
     * onCreateView reads them.
     */
    public PaymentSettingsFragment() {
        CoreState.Instance().inject(this);

        mQRManagementFeatureFlag = new QRManagementFeatureFlag();
    }

    /**
     * Tells the shared UpdateSettingsHandler which control started a request, and so which branch
     * runs on success or error.
     */
    public enum HandlerType {
        READER_CHANGE,
        READER_TOGGLE,
        CASH_TOGGLE,
        MOBILE_TOGGLE
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_payment_settings, container, false);
        FeatureSetting cashPaymentFeatureSetting = mUserModel.getCashPaymentFeatureSetting();

        FeatureSetting mobilePaymentFeatureSetting = mUserModel.getMobilePaymentFeatureSetting();
        FeatureSetting readerPaymentFeatureSetting = mUserModel.getReaderPaymentFeatureSetting();

        // A container is shown only when its setting allows change; locked settings hide the whole
        // row, whatever their ON/OFF value.
        rootView.findViewById(R.id.cash_payment_container).setVisibility(
                getVisibilityFromFeatureSetting(cashPaymentFeatureSetting));

        rootView.findViewById(R.id.mobile_payment_container).setVisibility(
                getVisibilityFromFeatureSetting(mobilePaymentFeatureSetting));

        mMobileManageQrCodesButton = rootView.findViewById(R.id.mobile_payment_qr_button);
        mMobileManageQrCodesButton.setVisibility(shouldShowManageQRCodes() ? View.VISIBLE : View.GONE);
        mMobileManageQrCodesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRManagementActivity.start(v.getContext());
            }
        });

        rootView.findViewById(R.id.reader_payment_container).setVisibility(
                getVisibilityFromFeatureSetting(readerPaymentFeatureSetting));

        mReadersList = (ListView) rootView.findViewById(R.id.list_payment_types);
        // The reader list depends on the value being exactly ON, not on whether a change is
        // allowed.
        mReadersList.setVisibility(readerPaymentFeatureSetting == FeatureSetting.ON
                ? View.VISIBLE : View.GONE);

        // The reader toggle row is hidden whenever both cash and mobile are locked, whatever the
        // reader setting itself is.
        if (!mobilePaymentFeatureSetting.isChangeAllowed() && !cashPaymentFeatureSetting.isChangeAllowed()) {
            rootView.findViewById(R.id.reader_toggle_container).setVisibility(View.GONE);
        }

        mCashToggle = (CompoundButton) rootView.findViewById(R.id.cash_payment_toggle);
        // Each toggle is checked before its listener is attached, so setting the initial state
        // does not send an update request.
        mCashToggle.setChecked(isSettingOn(cashPaymentFeatureSetting));
        mCashToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("cash_payment", HandlerType.CASH_TOGGLE));

        mMobileToggle = (CompoundButton) rootView.findViewById(R.id.mobile_payment_toggle);
        mMobileToggle.setChecked(isSettingOn(mobilePaymentFeatureSetting));
        mMobileToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("mobile_payment", HandlerType.MOBILE_TOGGLE));

        mReaderToggle = (CompoundButton) rootView.findViewById(R.id.reader_payment_toggle);
        mReaderToggle.setChecked(isSettingOn(readerPaymentFeatureSetting));
        mReaderToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("reader_payment", HandlerType.READER_TOGGLE));

        // Must run after mReadersList is assigned above, since initAdapter attaches the adapter to
        // it.
        initAdapter();

        return rootView;
    }

    /**
     * The QR button needs mobile payment ON and the feature flag enabled. It is evaluated again
     * after a successful mobile toggle.
     */
    private boolean shouldShowManageQRCodes() {
        return isSettingOn(mUserModel.getMobilePaymentFeatureSetting()) &&
                mQRManagementFeatureFlag.isEnabled();
    }

    private void initAdapter() {
        final List<CheckoutPreference> preferences = mUserModel.getCheckoutPreferences();
        int selectedId = mUserModel.getSelectedCheckoutPreferenceId();
        // The adapter gets the selected id; getSelectedIndex turns that id into a list position
        // for setItemChecked.
        mAdapter = new PaymentSettingAdapter(getActivity(), preferences, selectedId);
        mReadersList.setAdapter(mAdapter);
        mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);
        mReadersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item id, not the position i, is compared with the selected preference id; i
                // is only used to index preferences.
                mSelectedIdInt = (int) l;

                // Checks if the selected item is the current preference
                // selected. If it isn't, changes the selected preference.
                if (mSelectedIdInt != mUserModel.getSelectedCheckoutPreferenceId()) {
                    // Stored in the field so that both the login path and the direct path hand the
                    // same dialog to the update.
                    mProgressDialog = ProgressDialogHelper.getProcessingDialog(getActivity());

                    // When a Checkout Preference that needs Stone SDK is selected,
                    // the user is logged on Stone SDK.
                    if (preferences.get(i).includesPaxStoneReader()) {
                        // Login is asynchronous. LoginDispatcher continues with
                        // changeCheckoutPreference(mSelectedIdInt) on success, or dismisses
                        // mProgressDialog on failure.
                        mStoneLibManager.login(mUserModel.getStoneCredentials(), false, new LoginDispatcher());
                    } else {
                        changeCheckoutPreference(mSelectedIdInt);
                    }
                } else if (preferences.get(i).includesPinPlusGmx()) {
                    startPinPlusGmxSetup();
                } else if (preferences.get(i).includesPinPlusAir()) {
                    startPinPlusAirSetup();
                } else if (preferences.get(i).includesPaxStoneReader()) {
                    startStoneSetup();
                }
            }
        });
    }

    private void startStoneSetup() {
        Intent intent = PaxSetupActivity.getIntent(getActivity(), false);
        // onActivityResult handles only REQUEST_PINPLUS_SETUP, so the result for request code 1002
        // is not acted on here.
        startActivityForResult(intent, 1002);
    }

    private void startPinPlusGmxSetup() {
        // The connection mode comes from stored user preferences. GMX passes null as the last
        // argument, while Air passes "payment_methods".
        ConnectionMode mode = CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode();
        Intent intent = PinPlusSetupActivity.getIntent(getActivity(), ReaderType.PINPLUS_GMX, mode, null);
        startActivityForResult(intent, PinPlusSetupActivity.REQUEST_PINPLUS_SETUP);
    }

    private void startPinPlusAirSetup() {
        ConnectionMode mode = CoreState.Instance().getUserPreferences().getPinPlusAirConnectionMode();
        Intent intent = PinPlusSetupActivity.getIntent(getActivity(), ReaderType.PINPLUS_AIR, mode, "payment_methods");
        startActivityForResult(intent, PinPlusSetupActivity.REQUEST_PINPLUS_SETUP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PinPlusSetupActivity.REQUEST_PINPLUS_SETUP) {
            // Only a successful PinPlus setup closes the host activity; cancelled or failed setups
            // leave the screen open.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        }
    }

    /**
     * One instance per toggle, pairing the server setting name with the HandlerType that picks the
     * response handling.
     */
    public class ToggleCheckCheckedListener implements CompoundButton.OnCheckedChangeListener {

        private final String mSettingName;
        private final HandlerType mHandlerType;

        public ToggleCheckCheckedListener(final String settingName, final HandlerType handlerType) {
            mSettingName = settingName;
            mHandlerType = handlerType;
        }

        /**
         * Reads the current settings of the two other methods. For example, CASH_TOGGLE returns
         * [reader, mobile].
         */
        private List<FeatureSetting> getOtherSettings() {
            List<FeatureSetting> otherSettings = new ArrayList<>();

            if (mHandlerType != HandlerType.READER_TOGGLE) {
                otherSettings.add(mUserModel.getReaderPaymentFeatureSetting());
            }
            if (mHandlerType != HandlerType.MOBILE_TOGGLE) {
                otherSettings.add(mUserModel.getMobilePaymentFeatureSetting());
            }
            if (mHandlerType != HandlerType.CASH_TOGGLE) {
                otherSettings.add(mUserModel.getCashPaymentFeatureSetting());
            }

            return otherSettings;
        }

        /**
         * Turning a method on is always allowed. Turning one off is allowed only if another is ON.
         * For example, cash off while reader and mobile are both OFF returns false.
         */
        private boolean isOnePaymentMethodSelected(boolean changedToChecked, List<FeatureSetting> otherSettings) {
            if (changedToChecked) {
                return true;
            }

            for (FeatureSetting setting : otherSettings) {
                if (setting == FeatureSetting.ON) {
                    return true;
                }
            }
            return false;
        }

        private void showPaymentMethodRequiredError(final CompoundButton compoundButton) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.sumup_error_payment_method_required)
                    .setMessage(R.string.sumup_error_payment_method_required_desc)
                    .setPositiveButton(R.string.sumup_btn_dismiss, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The listener is detached so that setChecked(true) does not call
                            // onCheckedChanged again and send an update. This same listener is
                            // then attached again.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(true);
                            compoundButton.setOnCheckedChangeListener(ToggleCheckCheckedListener.this);
                        }
                    })
                    .show();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean changedToChecked) {
            // The enum's name() is sent as the new value, so the server receives "ON" or "OFF".
            FeatureSetting newSetting = changedToChecked ? FeatureSetting.ON : FeatureSetting.OFF;
            List<FeatureSetting> otherSettings = getOtherSettings();

            if (isOnePaymentMethodSelected(changedToChecked, otherSettings)) {
                rpcActionUpdateSettings action = rpcActionUpdateSettings.changeFeatureSetting(mSettingName, newSetting.name());
                // This path uses the handler constructor that creates its own processing dialog.
                mUserModel.sendUserSettingsUpdate(action, new UpdateSettingsHandler(mHandlerType));
            } else {
                showPaymentMethodRequiredError(compoundButton);
            }
        }
    }

    /**
     * Handles responses to settings updates. The first constructor makes its own processing
     * dialog; the second reuses a given one, as the preference-change path does.
     */
    public class UpdateSettingsHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDetails> {

        private final HandlerType mHandlerType;

        public UpdateSettingsHandler(HandlerType handlerType) {
            super(ProgressDialogHelper.getProcessingDialog(getActivity()));
            this.mHandlerType = handlerType;
        }

        public UpdateSettingsHandler(Dialog dialog, HandlerType handlerType) {
            super(dialog);
            this.mHandlerType = handlerType;
        }

        @Override
        public void onSuccess(rpcEventGetDetails response) {
            switch (mHandlerType) {
                case READER_TOGGLE:
                    // The state is read back from mUserModel rather than from the toggle.
                    // INVISIBLE keeps the list's space in the layout, unlike the GONE used in
                    // onCreateView.
                    boolean isReaderToggled = isSettingOn(mUserModel.getReaderPaymentFeatureSetting());
                    mReadersList.setVisibility(isReaderToggled ? View.VISIBLE : View.INVISIBLE);
                    break;
                case READER_CHANGE:
                    // Rebuilds the list from the model's preferences and checks the row of the
                    // newly selected preference.
                    mAdapter.update(mUserModel.getCheckoutPreferences(), mUserModel.getSelectedCheckoutPreferenceId());
                    mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);
                    // The hot-plug listener is cleared first, then installed again only for GMX
                    // over cable or for a preference with none of the three readers. Air and Stone
                    // leave it cleared.
                    mReaderLibManager.clearHotPlugListener();
                    CheckoutPreference selectedPaymentMethod = mUserModel.getSelectedCheckoutPreference();
                    if(selectedPaymentMethod.includesPinPlusGmx()){
                        // Installs the hot-plug listener when the PinPlusGmx is connected by cable.
                        if (CoreState.Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.CABLE)
                            mReaderLibManager.installHotPlugListener();
                        startPinPlusGmxSetup();
                    } else if (selectedPaymentMethod.includesPinPlusAir()){
                        startPinPlusAirSetup();
                    } else if(selectedPaymentMethod.includesPaxStoneReader()){
                        startStoneSetup();
                    }else{
                        mReaderLibManager.installHotPlugListener();
                    }
                    // This runs in every case, right after any setup activity is launched, because
                    // startActivityForResult returns without waiting for a result.
                    mReaderLibManager.forgetDevice();
                    break;
                case CASH_TOGGLE:
                    // Nothing on screen depends on the cash setting, so success needs no refresh.
                    break;
                case MOBILE_TOGGLE:
                    mMobileManageQrCodesButton.setVisibility(shouldShowManageQRCodes() ? View.VISIBLE : View.GONE);
                    break;
            }
        }

        @Override
        public void onError(rpcEvent ev) {
            switch (mHandlerType) {
                case READER_TOGGLE:
                    // Puts the toggle back to the model's value with the listener detached, so the
                    // revert sends no update. A new listener instance is attached afterwards.
                    mReaderToggle.setOnCheckedChangeListener(null);
                    mReaderToggle.setChecked(isSettingOn(mUserModel.getReaderPaymentFeatureSetting()));
                    mReaderToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("reader_payment", HandlerType.READER_TOGGLE));
                    break;
                case READER_CHANGE:
                    // Moves the list selection back to the model's current preference, undoing the
                    // row the user clicked.
                    mAdapter.update(mUserModel.getCheckoutPreferences(), mUserModel.getSelectedCheckoutPreferenceId());
                    mReadersList.setItemChecked(mAdapter.getSelectedIndex(), true);
                    break;
                case MOBILE_TOGGLE:
                    // Same revert pattern as the reader toggle, applied to the mobile toggle.
                    mMobileToggle.setOnCheckedChangeListener(null);
                    mMobileToggle.setChecked(isSettingOn(mUserModel.getMobilePaymentFeatureSetting()));
                    mMobileToggle.setOnCheckedChangeListener(new ToggleCheckCheckedListener("mobile_payment", HandlerType.MOBILE_TOGGLE));
                    break;
                case CASH_TOGGLE:
                    break;
            }
        }
    }

    /**
     * Reads mProgressDialog, so it must be called only after the click handler has set that field.
     */
    private void changeCheckoutPreference(int checkoutPreferenceId) {
        mUserModel.sendUserSettingsUpdate(rpcActionUpdateSettings.changeCheckoutPreference(checkoutPreferenceId),
                new UpdateSettingsHandler(mProgressDialog, HandlerType.READER_CHANGE));
    }

    public class LoginDispatcher implements StoneLibManager.OnTaskCompleteListener {

        @Override
        public void onSuccess() {
            // The work is posted with runOnUiThread, so view updates and the request run on the UI
            // thread whatever thread calls this callback.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    changeCheckoutPreference(mSelectedIdInt);
                }
            });
        }

        @Override
        public void onError(List<Object> list) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog created at click time is closed and a login-failed dialog is
                    // shown. No preference change is sent, so the model keeps its old selection.
                    mProgressDialog.dismiss();
                    LoginUtils.showLoginFailedDialog(getActivity(), null);
                }
            });
        }
    }

    private int getVisibilityFromFeatureSetting(FeatureSetting featureSetting) {
        // Visibility depends only on whether a change is allowed, not on the ON/OFF value.
        return featureSetting.isChangeAllowed() ? View.VISIBLE : View.GONE;
    }

    private boolean isSettingOn(FeatureSetting featureSetting) {
        // Only ON counts as on; every other FeatureSetting value counts as off.
        return featureSetting == FeatureSetting.ON;
    }
}
