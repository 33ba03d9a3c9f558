/*
 * Collects a customer phone number, checks it, and posts an SMS send request on the app's event
 * bus. When the reply succeeds, the hosting activity is finished with RESULT_OK. Subclasses supply
 * the views through setComponents, wire the text field in setUpEditTextState, and draw each
 * SmsState in updateUI. makeSmsRequest and the response handler move the screen between states by
 * calling updateUI. The entered number and the state name live in @State fields, which
 * onCreateView reads back after recreation; the subclass fills and saves them.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.SendSmsRequestEvent;
import com.fenvevo.merchant.events.SendSmsResponseEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.ThemeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.PhoneNumberValidator;
import com.fenvevo.merchant.validators.ValidPhoneWatcher;

import icepick.State;

import javax.inject.Inject;

public abstract class SendSmsBaseFragment extends CheckoutFragment {

    /**
     * Lets onActivityResult tell the contact picker's result apart from any other result.
     */
    private static final int REQUEST_CODE_PICK_PHONE_NUMBER = 2;

    /**
     * ENTER_PHONE is the starting state, SENDING_SMS lasts while a request is out, and SMS_FAILURE
     * follows an error reply.
     */
    public enum SmsState {
        ENTER_PHONE, SENDING_SMS, SMS_FAILURE
    }

    /**
     * Alpha values shared by the contact button and the phone field, so a disabled control looks
     * dimmed.
     */
    private static final Float ALPHA_DISABLED = 0.5f;
    private static final Float ALPHA_ENABLED = 1.0f;

    /**
     * Server-provided data. It must be set before onCreateView, because setUp and the click
     * handlers read it; the subclass sets it in onCreate.
     */
    protected ButtonData mSendSmsButtonData;
    protected Field mPhoneNumberFieldData;
    protected PhoneSpec mPhoneSpecData;

    protected EditText mPhoneNumberField;
    protected Button mSmsActionButton;
    protected TextView mSmsInfo;
    protected View mPhoneInputContainer;
    protected ImageButton mIBContact;

    @State
    String mEnteredPhoneNumber;
    @State
    String mSmsState;

    @Inject
    UserModel mUserModel;
    @Inject
    EventTracker mTracker;

    public abstract String getTransactionCode();

    public abstract void setComponents(final View viewInflated);
    public abstract void setUpEditTextState();
    public abstract void updateUI(SmsState smsState);

    public SendSmsBaseFragment() {
    }

    /**
     * The isAdded check matters because getActivity() returns null once the fragment is detached.
     */
    private void finishSuccessfully() {
        if (isAdded()) {
            Intent result = new Intent();
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    /**
     * Builds the request body: the typed text normalised against the phone spec and the business
     * country code, plus the subclass's transaction code.
     */
    private Params gatherSmsInput() {
        Params params = new Params();
        String normalisedPhoneNumberString = PhoneNumberValidator.normalisePhoneNumber(mPhoneNumberField.getText().toString(), mPhoneSpecData, mUserModel.getBusinessCountryCode());
        params.put(Params.Key.CUSTOMER_MOBILE_PHONE, normalisedPhoneNumberString);
        params.put(Params.Key.TRANSACTION_CODE, getTransactionCode());
        return params;
    }

    private void handleAsError() {
        updateUI(SendSmsBaseFragment.SmsState.SMS_FAILURE);
    }

    /**
     * Switches to SENDING_SMS before posting so the button and inputs are disabled while the
     * request is out. The order model stores the raw typed text, not the normalised number.
     */
    private void makeSmsRequest(final Directive directive) {
        updateUI(SendSmsBaseFragment.SmsState.SENDING_SMS);
        Params params = gatherSmsInput();
        CoreState.getBus().post(new SendSmsRequestEvent(directive, new SendSmsResponseHandler(), params));
        OrderModel.Instance().setCustomerPhone(mPhoneNumberField.getText().toString());
    }

    /**
     * Order matters: setComponents assigns the views that every later step uses.
     * setUpEditTextState comes last so the subclass wires a field that is already filled.
     */
    private void setUp(final View viewInflated) {
        setComponents(viewInflated);
        setUpPhoneNumberField();
        setUpSmsActionButton();
        setUpPickContactButton(viewInflated);
        setUpEditTextState();
    }

    /**
     * Pre-fills the number with the receipt phone number, but only if the API information is
     * loaded and that number is non-empty. onCreateView can later overwrite it with a saved
     * number.
     */
    private void setUpPhoneNumberField() {
        if (mUserModel.APIInformation().isApiInformationPopulated() && !TextUtils.isEmpty(mUserModel.APIInformation().getReceiptPhoneNumber())) {
            mPhoneNumberField.setText(mUserModel.APIInformation().getReceiptPhoneNumber());
        }
    }

    /**
     * Opens a picker limited to phone-number contacts. The button is dimmed and disabled when
     * OSUtils reports that no picker is available.
     */
    private void setUpPickContactButton(final View viewInflated) {
        mIBContact = (ImageButton) viewInflated.findViewById(R.id.pick_phone_contact);
        mIBContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                mTracker.checkoutEvent("mobile_payment_pick_contact");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, REQUEST_CODE_PICK_PHONE_NUMBER);
            }
        });
        this.setEnableContactPicker(OSUtils.isContactPickerAvailable(getActivity()));
    }

    private void setUpSmsActionButton() {
        mSmsActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSmsBaseFragment.this.handleSendSmsClick(mSendSmsButtonData.getDirective());
            }
        });
    }

    /**
     * The watcher gets both the field and the action button, so it can update the button as the
     * text changes. The subclass calls this from setUpEditTextState.
     */
    public void addEditTextChangeListener() {
        mPhoneNumberField.addTextChangedListener(new ValidPhoneWatcher(getActivity(), mPhoneNumberField, mSmsActionButton, mPhoneSpecData, mUserModel.getBusinessCountryCode()));
    }

    @Override
    public String getTitle() {
        return getString(R.string.sumup_mobile_payments_sms_btn);
    }

    /**
     * A number that passes validation is sent at once. Otherwise a confirmation dialog shows the
     * number with the local country prefix and the business country name, and the send happens
     * only from the dialog's callback. The directive is captured, so the confirmed send uses the
     * same one as the click.
     */
    public void handleSendSmsClick(final Directive directive) {
        String phoneNumber = mPhoneNumberField.getText().toString();
        if (PhoneNumberValidator.isPhoneValid(phoneNumber, mPhoneSpecData, mUserModel.getBusinessCountryCode())) {
            makeSmsRequest(directive);
        } else {
            String prefix = mPhoneSpecData.getLocalCountry().getCountryCode();
            Utils.showPhoneNumberConfimationDialog(getActivity(), phoneNumber, prefix, mUserModel.getLocalisedBusinessCountryName(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    makeSmsRequest(directive);
                }
            });
        }
    }

    /**
     * Acts only on the picker request with RESULT_OK and a non-null Uri. It copies the NUMBER
     * column of the first row into the field, and the finally block closes the cursor even if the
     * read throws.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_PICK_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                Uri contactUri = data.getData();
                Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        mPhoneNumberField.setText(phoneNumber);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * A feature flag chooses between the new and the legacy layout. setRetainInstance(true) keeps
     * this fragment instance across configuration changes.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View viewInflated;
        if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
            viewInflated = inflater.inflate(R.layout.fragment_sms_entry, container, false);
        } else {
            viewInflated = inflater.inflate(R.layout.fragment_sms_entry_legacy, container, false);
        }
        setUp(viewInflated);
        setRetainInstance(true);
        // Runs after setUp, so a saved number replaces the pre-filled receipt number.
        if (mEnteredPhoneNumber != null) {
            mPhoneNumberField.setText(mEnteredPhoneNumber);
        }
        // The saved name is parsed back with valueOf. If the fragment was rebuilt mid-send, the
        // button is also shown pressed.
        if (mSmsState != null) {
            SmsState smsState = SmsState.valueOf(mSmsState);
            updateUI(smsState);
            if (smsState == SmsState.SENDING_SMS) {
                mSmsActionButton.setPressed(true);
            }
        } else {
            updateUI(SmsState.ENTER_PHONE);
        }
        return viewInflated;
    }

    /**
     * Alpha and enabled state always change together, so the dimmed look matches whether the
     * control responds.
     */
    public void setEnableContactPicker(boolean enable) {
        mIBContact.setAlpha(enable ? ALPHA_ENABLED : ALPHA_DISABLED);
        mIBContact.setEnabled(enable);
    }

    public void setEnablePhoneNumberField(boolean enable) {
        mPhoneNumberField.setAlpha(enable ? ALPHA_ENABLED : ALPHA_DISABLED);
        // Uses the theme's text colour when enabled and light grey when disabled.
        mPhoneNumberField.setTextColor(enable ? ThemeUtils.getColorFromThemeAttribute(R.attr.sumupTextColor, getContext()) : getResources().getColor(R.color.sumup_light_grey));
        mPhoneNumberField.setEnabled(enable);
    }

    /**
     * Labels the keyboard's GO action with the button name. GO sends only when the field is
     * non-empty, but an Enter key-up event sends whatever the field holds. The keyboard is hidden
     * before the click is handled.
     */
    public void setUpEditTextAction() {
        String smsText = mSendSmsButtonData.getName();
        mPhoneNumberField.setImeActionLabel(smsText, EditorInfo.IME_ACTION_GO);
        mPhoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((mPhoneNumberField.getText().toString().length() > 0 && actionId == EditorInfo.IME_ACTION_GO) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    KeyboardUtils.hideKeyboard(getActivity());
                    handleSendSmsClick(mSendSmsButtonData.getDirective());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Not cancelable, so the user must press OK; OK has no listener and only closes the dialog.
     */
    public void showFailedToSendSms() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sumup_sms_info_failed)
                .setMessage(R.string.sumup_sms_error_failed)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_ok, null).create();
        showDialog(alertDialog);
    }

    /**
     * The constructor is private, so only this fragment creates handlers, each tied to the
     * instance that sent the request.
     */
    public class SendSmsResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler {

        private SendSmsResponseHandler() {
        }

        /**
         * Replies that arrive while the fragment is detached are ignored. Otherwise the UI moves
         * to SMS_FAILURE, which re-enables the inputs, and an error dialog is shown.
         */
        @Override
        public void onError(final rpcEvent aEvent) {
            if (SendSmsBaseFragment.this.isAdded()) {
                handleAsError();
                showFailedToSendSms();
            }
        }

        /**
         * When detached, success is re-posted as a SendSmsResponseEvent on the bus instead of
         * being dropped; when attached, the activity finishes.
         */
        @Override
        public void onSuccess(final rpcEvent aEvent) {
            if (!SendSmsBaseFragment.this.isAdded()) {
                CoreState.getBus().post(new SendSmsResponseEvent());
            } else {
                finishSuccessfully();
            }
        }
    }
}
