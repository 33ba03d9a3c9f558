/*
 * Concrete SMS entry screen, built from server screen data and a transaction code through a
 * generated builder. onCreate restores the saved state, injects the arguments, and takes the phone
 * field, its phone spec and the send button from the screen data. updateUI records the current
 * state name so the base class can restore it, then sets the views to match that state.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.util.FeatureUtils;

import icepick.Icepick;
import icepick.State;

public class SendSmsFragment extends SendSmsBaseFragment {

    public static final String TAG = SendSmsFragment.class.getSimpleName();

    @State
    String mTransactionCode;
    @State
    Screen mScreenData;

    private ImageView mSmsStateImage;

    public static Fragment newInstance(final Screen screenData, final String transactionCode) {
        return SendSmsFragmentBuilder.newSendSmsFragment(screenData, transactionCode);
    }

    /**
     * Injection happens in the constructor so the base's user model and tracker are ready before
     * any lifecycle callback.
     */
    public SendSmsFragment() {
        CoreState.Instance().inject(this);
    }

    @Override
    public String getTransactionCode() {
        return mTransactionCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Runs after the Icepick restore. It requires the screen to have a first section with a
        // first field that carries a phone-spec validation.
        SendSmsFragmentBuilder.injectArguments(this);
        mPhoneNumberFieldData = mScreenData.getSections().get(0).getFields().get(0);
        mPhoneSpecData = mPhoneNumberFieldData.getValidation().getPhoneSpec();
        mSendSmsButtonData = mScreenData.getButton("send_sms_only_button");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current text into the @State field before Icepick saves it; onCreateView puts
        // it back after recreation.
        mEnteredPhoneNumber = mPhoneNumberField.getText().toString();
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void setComponents(View viewInflated) {
        // The contact-picker button is not looked up here, because the base class finds it itself.
        mPhoneInputContainer = viewInflated.findViewById(R.id.phone_input_container);
        mPhoneNumberField = (EditText) viewInflated.findViewById(R.id.phone_number_field);
        mSmsActionButton = (Button) viewInflated.findViewById(R.id.sms_action_button);
        mSmsInfo = (TextView) viewInflated.findViewById(R.id.sms_info);
        mSmsStateImage = (ImageView) viewInflated.findViewById(R.id.sms_state_images);
    }

    @Override
    public void setUpEditTextState() {
        setUpEditTextAction();
        addEditTextChangeListener();
    }

    @Override
    public void updateUI(SendSmsBaseFragment.SmsState smsState) {
        // Recorded first so a saved instance state always matches the last state shown.
        mSmsState = smsState.name();

        // Every call resets these three views to visible and the button label to the server button
        // name before the state-specific changes.
        mPhoneInputContainer.setVisibility(View.VISIBLE);
        mSmsInfo.setVisibility(View.VISIBLE);
        mSmsActionButton.setVisibility(View.VISIBLE);
        mSmsActionButton.setText(mSendSmsButtonData.getName());

        switch (smsState) {
            case ENTER_PHONE:
                mPhoneInputContainer.setVisibility(View.VISIBLE);
                if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    mSmsStateImage.setVisibility(View.VISIBLE);
                    mSmsStateImage.setImageResource(R.drawable.enter_phone);
                }

                mSmsInfo.setText(mPhoneNumberFieldData.getTitle());
                // In ENTER_PHONE the button is enabled only when the field has text. The state
                // image appears only on the legacy layout.
                mSmsActionButton.setEnabled(!TextUtils.isEmpty(mPhoneNumberField.getText().toString()));
                break;
            case SENDING_SMS:
                if (!FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                    mSmsStateImage.setImageResource(R.drawable.check_status);
                }
                mSmsInfo.setText(getString(R.string.sumup_sms_info_sending));
                mSmsActionButton.setEnabled(false);
                setEnablePhoneNumberField(false);
                setEnableContactPicker(false);
                break;
            case SMS_FAILURE:
                // SMS_FAILURE undoes SENDING_SMS by re-enabling the button, the field and the
                // contact picker so the user can retry.
                mSmsInfo.setText(getString(R.string.sumup_sms_info_failed));
                mSmsActionButton.setEnabled(true);
                setEnablePhoneNumberField(true);
                setEnableContactPicker(true);
                break;
            default:
                break;
        }
    }
}
