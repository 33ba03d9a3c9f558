/*
 * A manual card entry screen built from server-sent Screen data. onCreate takes the field set from
 * the first section and the pay button. onCreateView binds four inputs, creates one FieldValidator
 * per configured field plus an expiry validator, and routes the pay button and the CVV IME action
 * to validateAndCheckout. Payment runs in two steps on the event bus. A checkout request goes out
 * first. When it succeeds, the card details are encrypted with the returned public key and sent as
 * a manual entry request. That request's reply posts the CompleteTransactionEvent. Any error posts
 * a FAILED completion for the stored transaction id.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.CheckoutResponseData;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.SendManualEntryRequestEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.serverdriven.model.Accessory;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.Field;
import com.fenvevo.merchant.serverdriven.model.FieldSet;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.Section;
import com.fenvevo.merchant.ui.CardIconUpdater;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;
import com.fenvevo.merchant.util.RSAUtils;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.merchant.validators.CardNumberTextWatcher;
import com.fenvevo.merchant.validators.ExpiryValidator;
import com.fenvevo.merchant.validators.FieldValidator;
import com.fenvevo.merchant.validators.Validator;

import icepick.Icepick;
import icepick.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualEntryFragment extends CheckoutFragment {

    /**
     * Ref of the pay button in the screen's button list. It is read in onCreate and again in
     * applyValidationSupport.
     */
    private static final String REF_PAY_BUTTON = "pay_button";

    /**
     * Saved and restored by Icepick, so the screen data survives fragment recreation alongside the
     * injected arguments.
     */
    @State Screen mScreenData;

    private FieldSet mFieldSet;
    private ButtonData mPayButtonData;
    private List<Accessory> mAccessories;
    private Button mPayButton;

    private EditText mCardNumberField;
    private EditText mExpireMonthField;
    private EditText mExpireYearField;
    private EditText mCvvField;

    private CardIconUpdater mCardIconUpdater;

    /**
     * Keyed by input view and filled only by populateField, so only fields present in the field
     * set get a validator. isFormValid and validate both iterate it.
     */
    private Map<EditText, Validator> mValidators;
    private ExpiryValidator mExpiryValidator;

    public static Fragment newInstance(Screen screenData) {
        return ManualEntryFragmentBuilder.newManualEntryFragment(screenData);
    }

    /**
     * On a JSONException the error is logged and a FAILED completion is posted for the current
     * transaction.
     */
    private JSONObject createCardDetails(String cardNumber, String expireYear, String expireMonth, String cvv) {
        JSONObject cardDetails = new JSONObject();

        try {
            cardDetails.put("pan", StringUtils.removeWhiteSpaces(cardNumber));
            cardDetails.put("expiry_date", TimeUtils.getExpirationDate(expireYear, expireMonth));
            cardDetails.put("csc", cvv);
        } catch (JSONException e) {
            Log.e("Exception during pan card_detail creation", e);
            failTransaction();
        }

        return cardDetails;
    }

    private void failTransaction() {
        // Posts the stored transaction id with FAILED status. Used by both response handlers'
        // onError and by card-detail creation.
        CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(), TransactionStatus.FAILED));
    }

    /**
     * Each field set key must be one of the four display type names in the mapping; a key missing
     * from the mapping gives populateField no layout entry. Runs after findComponents because the
     * mapping holds the bound EditTexts.
     */
    private void addBasicValidation(View rootView) {
        Map<String, FieldLayoutEntry> fieldMapping = getFieldMapping(rootView);
        for (Map.Entry<String, Field> currentEntry : mFieldSet.getFields().entrySet()) {
            populateField(currentEntry.getValue(), fieldMapping.get(currentEntry.getKey()));
        }

        String validationErrorText = getString(R.string.sumup_l10n_err_card_payment_expired);
        // Built after the loop because it reads the month and year validators from mValidators.
        // Both fields must therefore be in the field set.
        mExpiryValidator = new ExpiryValidator(mValidators.get(mExpireMonthField), mExpireMonthField, mValidators.get(mExpireYearField), mExpireYearField, validationErrorText);
    }

    private void applyValidationSupport() {
        ButtonData buttonData = mScreenData.getButton(REF_PAY_BUTTON);
        // If the screen has no pay button, getButton returns null and there is nothing to enable,
        // matching populateComponents, which hides the button in that case.
        if (buttonData != null && buttonData.isApplyValidation()) {
            // Enabled only when every validator currently reports valid. When the button data does
            // not ask for validation, the enabled state is left untouched.
            mPayButton.setEnabled(isFormValid());
        }
    }

    private void findComponents(View rootView) {
        mCardNumberField = rootView.findViewById(R.id.card_number_field);
        mExpireMonthField = rootView.findViewById(R.id.expire_month_field);
        mExpireYearField = rootView.findViewById(R.id.expire_year_field);
        mCvvField = rootView.findViewById(R.id.card_cvv_field);
        mPayButton = rootView.findViewById(R.id.pay_button);

        ImageView cardIcon = rootView.findViewById(R.id.card_icon);
        // Uses the accessories of the NUMBER field, so onCreate must have run before the view is
        // created.
        mCardIconUpdater = new CardIconUpdater(getActivity(), cardIcon, mAccessories);
    }

    private Map<String, FieldLayoutEntry> getFieldMapping(View rootView) {
        // Keys are the DisplayType string forms, matching the keys of the server field set.
        Map<String, FieldLayoutEntry> fieldMapping = new HashMap<>();
        // Mapping between a DisplayType and its layout views

        fieldMapping.put(FieldSet.DisplayType.NUMBER.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_number_title), mCardNumberField));

        // The expiry title row is labelled through the month entry; the year entry below has no
        // title view.
        fieldMapping.put(FieldSet.DisplayType.EXPIRATION_MONTH.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_expire_title), mExpireMonthField));

        // There's no need to have a title for Year section
        fieldMapping.put(FieldSet.DisplayType.EXPIRATION_YEAR.toString(),
                new FieldLayoutEntry(null, mExpireYearField));

        fieldMapping.put(FieldSet.DisplayType.CVV.toString(),
                new FieldLayoutEntry((TextView) rootView.findViewById(R.id.card_cvv_title), mCvvField));

        return fieldMapping;
    }

    @Nullable
    private Directive getManualEntryDirective() {
        // Null when the screen has no pay button or the button carries no directive. The result is
        // passed on unchanged in the manual entry request.
        if (mPayButtonData == null || mPayButtonData.getDirective() == null) {
            return null;
        }

        return mPayButtonData.getDirective();
    }

    @Override
    public String getTitle() {
        // Returns null before screen data is present. CheckoutFragment.onResume skips setting a
        // title in that case.
        return mScreenData != null ? mScreenData.getTitle() : null;
    }

    /**
     * Stops at the first validator whose isValid is false. An empty map counts as valid. Unlike
     * validate(), it does not call validate on each field.
     */
    private boolean isFormValid() {
        for (Validator currentValidator : mValidators.values()) {
            if (!currentValidator.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Populate, enhance and communicate with components from the view
     */
    private void populateComponents() {
        // With no pay button, none of the listeners below are attached. That includes the CVV IME
        // action, the CVV text watcher and the card number watcher.
        if (mPayButtonData == null) {
            mPayButton.setVisibility(View.GONE);
            return;
        }

        // Setting the text for the button
        mPayButton.setText(mPayButtonData.getName());

        // When the button is clicked, a "checkout" is triggered
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCheckout();
            }
        });

        // Last step of the form. Pressing the IME action on the cvv will trigger tx
        // via button press or action press
        mCvvField.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyValidationSupport();
            }
        });
        // The keyboard's GO action carries the same label as the pay button, so both entry points
        // read alike.
        mCvvField.setImeActionLabel(mPayButtonData.getName(), EditorInfo.IME_ACTION_GO);
        mCvvField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the soft keyboard's GO action, or a hardware Enter on key release. The
                // event is null for soft actions, hence the null check. Returning true consumes
                // the action.
                if (actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                    validateAndCheckout();
                    return true;
                }
                return false;
            }
        });

        // Watches the card number as it is typed and drives the card icon through the shared
        // updater.
        CardNumberTextWatcher cardNumberTextWatcher = new CardNumberTextWatcher(mCardNumberField, mCardIconUpdater);
        mCardNumberField.addTextChangedListener(cardNumberTextWatcher);
    }

    // PRIVATE

    private void populateField(Field field, final FieldLayoutEntry fieldLayoutEntry) {
        // The layout entry must be non-null, which holds only for the four mapped display types.
        final EditText fieldInput = fieldLayoutEntry.getField();

        if (fieldLayoutEntry.getTitle() != null) {
            fieldLayoutEntry.getTitle().setText(field.getTitle());
        }

        if (!TextUtils.isEmpty(field.getPlaceholderText())) {
            fieldInput.setHint(field.getPlaceholderText());
        }

        // Masked fields hide their characters with the password transformation.
        if (field.isMasked()) {
            fieldInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // put replaces any earlier validator for the same input, so each EditText keeps at most
        // one.
        FieldValidator fieldValidator = new FieldValidator(fieldInput, field.getValidation());
        mValidators.put(fieldInput, fieldValidator);

        fieldInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus, the field validates itself and then refreshes the pay
                    // button's enabled state.
                    mValidators.get(fieldInput).validate();
                    applyValidationSupport();
                }
            }
        });
    }

    /**
     * Calls validate on every field without stopping early, so each field runs its validation even
     * after one has failed.
     */
    private boolean validate() {
        boolean validationResult = true;

        for (EditText currentField : mValidators.keySet()) {
            if (!mValidators.get(currentField).validate()) {
                validationResult = false;
            }
        }

        return validationResult;
    }

    private void validateAndCheckout() {
        // The expiry check runs first. If it fails, no per-field validation runs and nothing is
        // sent.
        if (!mExpiryValidator.validate()) {
            return;
        }
        if (validate()) {
            // Sending the new requestCheckout and registering this fragment as the
            // response-to-request handler
            CoreState.getBus().post(new SendCheckoutRequestEvent(Directive.SEND_TXGW_CHECKOUT,
                    new CheckoutResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())), null));

            KeyboardUtils.hideKeyboard(getActivity());
        }
    }

    // Android LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icepick restores the @State screen data before the builder injects the fragment
        // arguments.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // inject arguments passed to the fragment
        ManualEntryFragmentBuilder.injectArguments(this);

        // Assumes the first section is a Section that has a field set, and that the set contains a
        // NUMBER field (used on the next lines).
        mFieldSet = ((Section) mScreenData.getSections().get(0)).getFieldset();
        mPayButtonData = mScreenData.getButton(REF_PAY_BUTTON);
        mAccessories = mFieldSet.getField(FieldSet.DisplayType.NUMBER).getAccessories();
        // Created empty here and filled later in onCreateView through addBasicValidation.
        mValidators = new HashMap<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The feature flag picks between two layouts. Both must provide the same view ids that
        // findComponents looks up.
        int layoutId = FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0") ?
                R.layout.fragment_manual_entry : R.layout.fragment_manual_entry_legacy;

        View rootView = inflater.inflate(layoutId, container, false);

        // Order matters here. The mapping in addBasicValidation needs the bound fields.
        // populateComponents needs the icon updater. The first applyValidationSupport needs the
        // validators, so the initial button state reflects the empty form.
        findComponents(rootView);
        addBasicValidation(rootView);
        populateComponents();
        applyValidationSupport();

        // Marks the payment controller for the manual entry API before any request is sent.
        CoreState.Instance().getPaymentController().setApi(Directive.Api.TXGW_MANUAL_ENTRY);

        // Opening the keyboard for the first time
        KeyboardUtils.showKeyboard(mCardNumberField);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so mScreenData is written into the saved state.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * A manualEntry was triggered by the user
     *
     * @param dataToSend the parsed checkout server response
     */
    public void sendManualEntryRequest(CheckoutResponseData dataToSend, RpcEventProgressHelper.RpcEventHandler eventHandler) {
        // Reads the four inputs at the moment the checkout reply arrives, so it sends whatever
        // they hold then.
        JSONObject cardDetails = createCardDetails(
                mCardNumberField.getText().toString(),
                mExpireYearField.getText().toString(),
                mExpireMonthField.getText().toString(),
                mCvvField.getText().toString()
        );
        // The JSON text is encrypted with the key parsed from the public key in the checkout
        // response, then Base64-encoded.
        String encryptedCardDetailsData = RSAUtils.encryptAndBase64(RSAUtils.getKey(dataToSend.getPublicKey()), cardDetails.toString());
        Directive directive = getManualEntryDirective();

        // The event carries the checkout data and the directive (possibly null). The handler
        // passed in receives the reply.
        CoreState.getBus().post(new SendManualEntryRequestEvent(encryptedCardDetailsData, dataToSend, directive, eventHandler));
    }

    // INNER CLASSES

    public class FieldLayoutEntry {
        /**
         * The title may be null, as for the expiry year entry.
         */
        private final TextView mTitle;
        private final EditText mField;

        private FieldLayoutEntry(TextView title, EditText field) {
            mTitle = title;
            mField = field;
        }

        private EditText getField() {
            return mField;
        }

        private TextView getTitle() {
            return mTitle;
        }
    }

    /**
     * Handles the reply to the second step, the manual entry request, and ends the transaction
     * either way.
     */
    public class ManualEntryResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        public ManualEntryResponseHandler(Dialog dialog) {
            super(dialog);
        }

        @Override
        public void onError(rpcEvent response) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventCheckout response) {
            // An empty transaction id keeps the one already stored, and the completion event
            // carries the stored id.
            if (!TextUtils.isEmpty(response.getTxId())) {
                OrderModel.Instance().setTransactionId(response.getTxId());
            }
            CoreState.getBus().post(new CompleteTransactionEvent(OrderModel.Instance().getTransactionId(), response.getTransactionStatus(),
                    response.getResultString()));
        }
    }

    /**
     * Handles the reply to the first step, the checkout request. On success it chains into
     * sendManualEntryRequest.
     */
    public class CheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        /**
         * Private, so only this fragment creates the handler, each time with a fresh processing
         * dialog.
         */
        private CheckoutResponseHandler(Dialog dialog) {
            super(dialog);
        }

        @Override
        public void onError(rpcEvent response) {
            failTransaction();
        }

        @Override
        public void onSuccess(rpcEventCheckout response) {
            // Send the manual entry request and register this fragment as the
            // response-to-request handler
            sendManualEntryRequest(response.getCheckoutResponseData(),
                    new ManualEntryResponseHandler(ProgressDialogHelper.getProcessingDialog(getActivity())));
        }
    }
}
