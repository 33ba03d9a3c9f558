/*
 * Collects a card terminal id and transaction key, and reports a successful login to the payment
 * or refund listener given by the chosen factory. For the TellaLix protocol, onCreateView disables
 * the login button and calls initTerminal. initTerminal initialises the card library if needed and
 * then enables the button and fills both fields with the stored values. onLogin hands non-empty
 * input to submitCredentials, which saves it and notifies before dismissing. Library callbacks and
 * errors are posted to the activity handler and check isAdded before touching views.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellalix.cardeasemobile.CardEaseMobile;
import com.tellalix.cardeasemobile.CardEaseMobileErrorCode;
import com.tellalix.cardeasemobile.CardEaseMobileProperties;
import com.tellalix.cardeasemobile.ICardEaseMobileInitialisationListener;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.interfaces.OnTerminalPayment;
import com.galmelor.poslib.interfaces.OnTerminalRefund;

import org.velterix.galmelor.R;

/**
 * Login dialog for a payment terminal. Only the TellaLix protocol is handled: its terminal id
 * and transaction key are stored in CardEaseMobileProperties. For other protocols the login button
 * does nothing.
 */
public class LoginPaymentTerminalDialogFragment extends BistroDialogFragment implements
        Constants {

    @BindView(R.id.edit_login) EditText editTextLogin;
    @BindView(R.id.edit_password) EditText editTextPassword;
    @BindView(R.id.button_login) TextView login;
    @BindView(R.id.title) TextView title;

    /**
     * Each factory sets only one of these two listeners. submitCredentials checks the payment
     * listener first.
     */
    public OnTerminalPayment paymentListener;
    public OnTerminalRefund refundListener;
    /**
     * Compared only with TellaLix. Any other value leaves the layout's default texts and makes
     * onLogin do nothing.
     */
    public Device.TerminalProtocol protocol;
    public PaymentMethod paymentMethod;

    public static LoginPaymentTerminalDialogFragment getInstance(OnTerminalPayment listener, Device.TerminalProtocol protocol,
                                                                   PaymentMethod method) {
        LoginPaymentTerminalDialogFragment frag = new LoginPaymentTerminalDialogFragment();
        frag.setListener(listener);
        frag.setTerminalProtocol(protocol);
        frag.setPaymentMethod(method);
        return frag;
    }

    public static LoginPaymentTerminalDialogFragment getInstance(OnTerminalRefund listener, Device.TerminalProtocol protocol,
                                                                 PaymentMethod method) {
        LoginPaymentTerminalDialogFragment frag = new LoginPaymentTerminalDialogFragment();
        frag.setListenerRefund(listener);
        frag.setTerminalProtocol(protocol);
        frag.setPaymentMethod(method);
        return frag;
    }


    /**
     * With either field empty this returns without saving or notifying. It runs only while the
     * fragment is added, so a detached dialog saves nothing.
     */
    public final void submitCredentials() {
        CardEaseMobileProperties cep = CardEaseMobileProperties.fetch();

        if (!TextUtils.isEmpty(editTextLogin.getText()) && !TextUtils.isEmpty(editTextPassword.getText())) {
            try {
                if (isAdded()) {
                    // Live mode is switched off on every save, and the input goes into the test id
                    // and test key, so a successful login always leaves the properties in test
                    // mode.
                    cep.setLiveMode(false);
                    cep.setTestCardEaseTerminalId(editTextLogin.getText().toString());
                    cep.setTestTransactionKey(editTextPassword.getText().toString());
                    cep.save();

                    // The order is toast, then listener, then dismiss. The payment listener also
                    // receives the payment method chosen in the factory.
                    showToast(R.string.paymax_login_success, 0);
                    if (paymentListener != null) 
                        paymentListener.onAuthorizationSuccess(paymentMethod);
                    else if (refundListener != null)
                        refundListener.onAuthorizationSuccess();

                    // Allowing state loss lets the dialog close even if the activity has already
                    // saved its state.
                    dismissAllowingStateLoss();

                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString(), e);
                // The error toast and dismiss are posted to the handler and rechecked with
                // isAdded, because the fragment may be gone by the time the runnable runs.
                getBistroActivity().getHandler().post(new Runnable() {
                    public void run() {
                        if (isAdded()) {
                            showToast(R.string.paymax_login_error, 2);
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        }
    }

    public final void initTerminal() {

        // If the library is already initialised, the else branch fills the fields at once.
        // Otherwise they are filled only when the initialisation callback succeeds.
        if (!CardEaseMobile.isInitialised()) {
            CardEaseMobile.initialise(new ICardEaseMobileInitialisationListener() {

                @Override
                public void cemInitialisationCompleted(boolean success, CardEaseMobileErrorCode.StorageErrorCode errorCode) {
                    if (success) {
                        // The result is posted to the activity handler. The isAdded check skips
                        // all view updates if the dialog closed while the library was
                        // initialising.
                        getBistroActivity().getHandler().post(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    CardEaseMobileProperties cep = CardEaseMobileProperties.fetch();
                                    login.setEnabled(true);
                                    // Prefilling with the stored id and key lets the user log in
                                    // again without retyping them.
                                    editTextLogin.setText(cep.getTestCardEaseTerminalId());
                                    editTextPassword.setText(cep.getTestTransactionKey());
                                }
                            }

                        });

                    } else {
                        // Error initialising the library
                        getBistroActivity().getHandler().post(new Runnable() {
                            public void run() {
                                if (isAdded()) {
                                    // If initialisation fails, the user cannot log in, and the
                                    // dialog shows an error and closes.
                                    showToast(R.string.paymax_login_error, 2);
                                    dismissAllowingStateLoss();
                                }
                            }
                        });
                    }

                }

                public void newPasswordRequired() {
                    // The current location id serves as the library password
                    CardEaseMobile.setPassword(getApp().getCurrentLocation().getId().toString(), getApp());
                }

                // The attempt count is not used here, so every request gets the same value.
                public void passwordRequired(int attempt) {
                    // The current location id serves as the library password
                    CardEaseMobile.setPassword(getApp().getCurrentLocation().getId().toString(), getApp());
                }
            }, getApp(), getString(R.string.app_name));

        } else {
            CardEaseMobileProperties cep = CardEaseMobileProperties.fetch();
            login.setEnabled(true);
            editTextLogin.setText(cep.getTestCardEaseTerminalId());
            editTextPassword.setText(cep.getTestTransactionKey());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = getBistroActivity().isTm() ? inflater.inflate(R.layout.dialog_tm_login_paymax, container, false) :
                inflater.inflate(R.layout.dialog_login_paymax, container,false);
        ButterKnife.bind(this, dialogView);
        // All window setup, including setRetainInstance, runs only when the window exists.
        // Retaining the instance keeps the listeners, protocol and payment method fields across
        // configuration changes.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setStyle(STYLE_NO_TITLE, 0);
            setRetainInstance(true);
            // Requests the fullscreen flag for the dialog window, on top of the title-less,
            // transparent setup above.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Only this protocol replaces the texts and hints and starts the library. Other protocols
        // keep the layout's defaults.
        if(protocol == Device.TerminalProtocol.TellaLix){
        	title.setText(R.string.credit_login_title);
        	editTextPassword.setHint(R.string.credit_transaction_key);
        	editTextLogin.setHint(R.string.credit_terminal_id);
        	login.setText(R.string.credit_login_title);
        	// TellaLix starts with login disabled; initTerminal enables it once the library is
        	// ready.
        	login.setEnabled(false);
        	initTerminal();
        }
        return dialogView;
    }

    @OnClick(R.id.button_login)
    public void onLogin() {
        // The emptiness check is repeated in submitCredentials. Only TellaLix submits anything.
        if (!TextUtils.isEmpty(editTextLogin.getText()) && !TextUtils.isEmpty(editTextPassword.getText())) {
            if(protocol == Device.TerminalProtocol.TellaLix)
                submitCredentials();
        }
    }


    public void setListener(OnTerminalPayment listener) {
        this.paymentListener = listener;
    }
    public void setListenerRefund(OnTerminalRefund listener) {
        this.refundListener = listener;
    }
    public void setPaymentMethod(PaymentMethod method){
    	this.paymentMethod = method;
    }

    public void setTerminalProtocol(Device.TerminalProtocol protocol){
    	this.protocol = protocol;
    }
}
