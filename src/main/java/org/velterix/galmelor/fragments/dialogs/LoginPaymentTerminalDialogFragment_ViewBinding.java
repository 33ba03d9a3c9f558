/*
 * Binds the payment terminal login dialog's two input fields, title and login button to the
 * fragment's fields, and routes login clicks through a debouncing listener to onLogin. Every view
 * is required, so a layout lacking any of them fails when this object is constructed. unbind
 * clears the fields and the listener and may run only once.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoginPaymentTerminalDialogFragment_ViewBinding implements Unbinder {
  public LoginPaymentTerminalDialogFragment target;

  public View viewButtonLogin;

  @UiThread
  public LoginPaymentTerminalDialogFragment_ViewBinding(final LoginPaymentTerminalDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The string names the field for that error.
    target.editTextLogin = Utils.findRequiredViewAsType(source, R.id.edit_login, "field 'editTextLogin'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editTextPassword'", EditText.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The button is looked up once and used for both the login field and the click listener.
    view = Utils.findRequiredView(source, R.id.button_login, "field 'login' and method 'onLogin'");
    // castView checks that the found view is a TextView before it is stored in login.
    target.login = Utils.castView(view, R.id.button_login, "field 'login'", TextView.class);
    viewButtonLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable for clearing its fields after this.target has been
    // nulled.
    LoginPaymentTerminalDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextLogin = null;
    target.editTextPassword = null;
    target.title = null;
    target.login = null;

    // Removing the listener stops the debounced click from calling onLogin on an unbound fragment.
    viewButtonLogin.setOnClickListener(null);
    viewButtonLogin = null;
  }
}
