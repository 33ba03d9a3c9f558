package pl.welrilin.p24lib.credentials;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import pl.welrilin.p24lib.bank.BankHandler;
import pl.welrilin.p24lib.bank.CredentialsListener;
import pl.welrilin.p24lib.texts.Labels;

public class CredentialsUi implements CredentialsListener {

	public Context context;

	@Override
	public void storeLogin(String configId, String login) {
        LineMessage stored = SecureStorage.loadUnit(configId, context);
		if ((stored == null) || (!login.equals(stored.first))) {
            stored = new LineMessage(login, "");
		}
        SecureStorage.saveUnit(configId, stored, context);
	}

	@Override
	public void storeCredentials(String configId, String login, String password) {
        LineMessage stored = new LineMessage(login, password);
        SecureStorage.saveUnit(configId, stored, context);

	}

	@Override
	public void promptForPassword(final BankHandler handler) {
        final LineMessage stored = SecureStorage.loadUnit(handler.getConfigId(), context);
		if (stored == null) return;
		if (TextUtils.isEmpty(stored.second)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setTitle(Labels.PASSWORD_DIALOG_TITLE);

	        int padding = 10;
	        final LinearLayout ll = new LinearLayout(context);
	        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(padding, padding/2, padding, padding/2);

            final EditText passwordField = new EditText(context);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ll.addView(passwordField);

            CheckBox showPass = new CheckBox(context);
            showPass.setText(Labels.SHOW_PASSWORD);
            showPass.setTextColor(Color.BLACK);
            showPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int type = InputType.TYPE_CLASS_TEXT;
                    if (!isChecked) {
                        type = type | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }
                    passwordField.setInputType(type);
                    passwordField.setSelection(passwordField.getText().length());
                }

            });
            ll.addView(showPass);

            builder.setView(ll);
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stored.second = passwordField.getText().toString();
                    SecureStorage.saveUnit(handler.getConfigId(), stored, context);
                    handler.fillCredentials(stored.first, stored.second);

                }
            };
            builder.setPositiveButton(Labels.CONFIRM, confirmListener);
            builder.setNegativeButton(Labels.CANCEL, null);
            builder.show();
		}

	}

    public CredentialsUi(Context context) {
        this.context = context;
    }

    @Override
    public void storePassword(String configId, String password) {
        LineMessage stored = SecureStorage.loadUnit(configId, context);
        if (stored == null) {
            stored = new LineMessage("", password);
        } else {
            stored.second = password;
        }
        SecureStorage.saveUnit(configId, stored, context);

    }

}
