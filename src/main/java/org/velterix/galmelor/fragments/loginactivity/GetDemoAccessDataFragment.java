/*
 * Collects email, name and phone for a demo account request and sends them through
 * GetDemoAccessDataTask, with this fragment subscribed as the listener whose onGetResponse
 * receives the JSON reply. Views are bound by ButterKnife in onCreateView. The send handler checks
 * the terms checkbox, then non-empty fields, then the email format before building the task. A
 * reply with a true status switches the login activity to the thanks screen, and any other outcome
 * shows a toast. The task is unsubscribed in onDestroyView.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.interfaces.OnSendRequestToGetDemoAccessDataListener;
import com.galmelor.poslib.sync.JSONConstants;
import com.galmelor.poslib.utils.PBLStringUtils;

import lombok.NoArgsConstructor;

import org.json.JSONObject;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.TermOfUseDialog;
import org.velterix.galmelor.tasks.GetDemoAccessDataTask;
import org.velterix.galmelor.utils.PBDisplayUtils;

@NoArgsConstructor
public class GetDemoAccessDataFragment extends BistroFragment
        implements Constants, JSONConstants, OnSendRequestToGetDemoAccessDataListener {

    @BindView(R.id.edittext_email) EditText editTextEmail;
    @BindView(R.id.edittext_name) EditText editTextName;
    @BindView(R.id.edittext_phone) EditText editTextPhone;

    @BindView(R.id.checkbox_rules) CheckBox rulesCheckbox;
    @BindView(R.id.button_send_access_data) Button sendButton;

    /**
     * Holds the latest request task. Each send that passes validation replaces it, and
     * onDestroyView unsubscribes only this one.
     */
    public GetDemoAccessDataTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_get_demo_access_data, container, false);
        // Binding must come before the listener setup below, because sendButton and rulesCheckbox
        // stay null until it runs.
        ButterKnife.bind(this, fragmentView);

        ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor_demo);

        fragmentView.findViewById(R.id.button_return).setOnClickListener(this::returnToLogin);

        sendButton.setOnClickListener(this::sendAccessDataRequest);

        // Tapping the linked part of the checkbox label opens the terms-of-use dialog. Underline
        // drawing is switched off here, so only the UnderlineSpan added below decides the
        // underline.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                TermOfUseDialog termOfUseDialog = new TermOfUseDialog();
                showDialogFragment(termOfUseDialog, null);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The label is the terms text, a space, then the more-details text. termOfUseEnd marks
        // where the space starts. For example, with a 10-character terms text it is 10, the click
        // span covers 11 to the end, and the underline covers 10 to the end, space included.
        StringBuilder ruleSpannableSB = new StringBuilder();
        ruleSpannableSB.append(getString(R.string.login_register_term_of_use));
        int termOfUseEnd = ruleSpannableSB.length();
        ruleSpannableSB.append(" ");
        ruleSpannableSB.append(getString(R.string.login_more_details));
        SpannableString spannableString = new SpannableString(ruleSpannableSB.toString());
        spannableString.setSpan(clickableSpan, termOfUseEnd + 1, ruleSpannableSB.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), termOfUseEnd, ruleSpannableSB.length(), 0);

        rulesCheckbox.setText(spannableString);
        // LinkMovementMethod routes taps on the label to the ClickableSpan. A highlight color of 0
        // removes the tint drawn on a pressed link.
        rulesCheckbox.setMovementMethod(LinkMovementMethod.getInstance());
        rulesCheckbox.setHighlightColor(0);

        PBDisplayUtils.fixCheckboxMargins(rulesCheckbox, getBistroActivity());

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        if (task != null) {
            task.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * A true "status" opens the thanks screen. Otherwise the server message is compared with one
     * exact text to choose the duplicate-email toast. Any other message, or a null response, gives
     * the connection-error toast.
     */
    @Override
    public void onGetResponse(JSONObject responseObj) {
        if (responseObj != null) {
            if (responseObj.optBoolean("status")) {
                ((LoginActivity) getBistroActivity()).setCurrentDisplayLoginFragment(new ThanksForRegisterDemoAccountFragment());
                ((LoginActivity) getBistroActivity()).switchFragment(((LoginActivity) getBistroActivity())
                        .getCurrentDisplayLoginFragment(), ThanksForRegisterDemoAccountFragment.class.getSimpleName());
            } else {
                String message = responseObj.optString("message");
                if (message.equals("Account with given email address already exists!")) {
                    getApp().showToast(R.string.bistro_error_mail, 2, new Object[] {});
                } else {
                    getApp().showToast(R.string.bistro_error_connection, 2, new Object[] {});
                }
            }
        } else {
            getApp().showToast(R.string.bistro_error_connection, 2, new Object[] {});
        }
    }

    private void returnToLogin(View view) {
        ((LoginActivity) getBistroActivity()).setCurrentDisplayLoginFragment(new LoginFragment());
        ((LoginActivity) getBistroActivity()).switchFragment(((LoginActivity) getBistroActivity())
                .getCurrentDisplayLoginFragment(), LoginFragment.class.getSimpleName());
        ((LoginActivity) getBistroActivity()).getGalmelorLogoImageView().setImageResource(R.drawable.logo_galmelor);
    }

    private void sendAccessDataRequest(View view) {
        // Checks run in order and each stops at the first failure: terms accepted, then no blank
        // field, then a valid email.
        if (!rulesCheckbox.isChecked()) {
            getApp().showToast(R.string.login_register_term_of_user_error, 2, new Object[] {});
            return;
        }

        // Emptiness is checked after trimming, so a field holding only spaces counts as empty.
        if (editTextEmail.getText().toString().trim().isEmpty() || editTextName.getText().toString().trim().isEmpty() ||
                editTextPhone.getText().toString().trim().isEmpty()) {
            getApp().showToast(R.string.bistro_error_empty_fields, 2, new Object[] {});
            return;
        }

        // The email is validated untrimmed but sent trimmed, together with the trimmed name and
        // phone.
        if (PBLStringUtils.isMailValid(editTextEmail.getText().toString())) {
            task = new GetDemoAccessDataTask(getApp(), editTextEmail.getText().toString().trim(),
                    editTextName.getText().toString().trim(), editTextPhone.getText().toString().trim());
            // Subscribing registers this fragment to receive onGetResponse for this request.
            task.subscribe(this);
        } else {
            getApp().showToast(R.string.bistro_error_validate_mail, 2, new Object[] {});
        }
    }

}
