package pl.welrilin.p24lib.credentials;

import android.content.Context;
import android.webkit.JavascriptInterface;

import pl.welrilin.p24lib.bank.BankHandler;
import pl.welrilin.p24lib.bank.CredentialsListener;
import pl.welrilin.p24lib.tools.Logger;
import pl.welrilin.p24lib.tools.PermissionHelper;

public class CredentialsBridge {
    public static final String TAG = "b";

    public String login;
    public String password;
    public Context context;
    public BankHandler callback;
    public Mode mode;
    public CredentialsListener listener;

    public enum Mode {
        CREDENTIALS,
        LOGIN,
        PASSWORD
    }

    public void onFormSubmit() {
        Logger.log(TAG, "onFormSubmit()");
        int permission = PermissionHelper.getCredentialsPermissionState(this.context);
        if (permission != 1) {
            return;
        }
        this.dispatch();
    }

    public void setListener(CredentialsListener listener) {
        this.listener = listener;
    }

    public CredentialsBridge(Context context, BankHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void dispatch() {
        if (this.listener != null) {
            switch (this.mode) {
                case CREDENTIALS:
                    this.listener.storeCredentials(callback.getConfigId(), this.login, this.password);
                    break;

                case LOGIN:
                    this.listener.storeLogin(callback.getConfigId(), this.login);
                    return;
                case PASSWORD:
                    this.listener.storePassword(callback.getConfigId(), this.password);
                    return;

                default:
            }
        }
    }

    @JavascriptInterface
    public void promptForFullPassword() {
        int permission = PermissionHelper.getCredentialsPermissionState(this.context);
        if (permission == 1) {
            Logger.log(TAG, "promptForFullPassword called");
            this.listener.promptForPassword(this.callback);
        }
    }

    @JavascriptInterface
    public void setCredentials(String login, String password) {
        this.login = login;
        this.password = password;
        this.mode = Mode.CREDENTIALS;
        String pass = password.replaceAll("(.)", "*");
        Logger.log(TAG, String.format("setCredentials: '%s' '%s'", login, pass));
        this.onFormSubmit();
    }

    @JavascriptInterface
    public void setLogin(String login) {
        this.login = login;
        this.mode = Mode.LOGIN;
        this.onFormSubmit();
    }

    @JavascriptInterface
    public void setPassword(String password) {
        this.password = password;
        this.mode = Mode.PASSWORD;
        this.onFormSubmit();
    }

}
