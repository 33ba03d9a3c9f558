/*
 * Connects the terminal-setup fragment's views from an inflated layout. These are a list, a
 * refresh button, protocol spinner and port fields, a progress bar, several login and merchant
 * inputs, two panel containers and four clickable views. Debounced clicks go to the fragment's
 * login, onSumUpAdd, onLocalTerminalAdded and onManuallyAddClick methods. Required lookups throw
 * when a view is missing, while the three optional input layouts are left null. unbind can run
 * only once.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import org.velterix.galmelor.R;

public class AddTerminalFragment_ViewBinding implements Unbinder {
  public AddTerminalFragment target;

  /**
   * The four View fields hold the click targets apart from the fragment, because unbind nulls the
   * fragment's fields before it detaches the listeners.
   */
  public View buttonLoginView;

  public View buttonSumUpView;

  public View addPrinterView;

  public View buttonPAXView;

  @UiThread
  public AddTerminalFragment_ViewBinding(final AddTerminalFragment target, View source) {
    this.target = target;

    View view;
    target.printerList = Utils.findRequiredViewAsType(source, R.id.connected_usb_printer_list, "field 'printerList'", ListView.class);
    target.buttonRefresh = Utils.findRequiredViewAsType(source, R.id.button_setting_refresh_devices, "field 'buttonRefresh'", Button.class);
    target.spinnerProtocol = Utils.findRequiredViewAsType(source, R.id.printer_protocol, "field 'spinnerProtocol'", Spinner.class);
    target.protocolPort = Utils.findRequiredViewAsType(source, R.id.textview_protocol_port, "field 'protocolPort'", TextView.class);
    target.protocolPortLabel = Utils.findRequiredViewAsType(source, R.id.textview_protocol_port_label, "field 'protocolPortLabel'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.search_progress, "field 'progress'", ProgressBar.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_pos_id, "field 'editText'", EditText.class);
    // Optional lookup: a layout without this container leaves the field null, so the fragment has
    // to check it before use.
    target.editTextContainer = Utils.findOptionalViewAsType(source, R.id.edit_pos_id_container, "field 'editTextContainer'", TextInputLayout.class);
    target.editLogin = Utils.findRequiredViewAsType(source, R.id.edit_login, "field 'editLogin'", EditText.class);
    target.editPassword = Utils.findRequiredViewAsType(source, R.id.edit_password, "field 'editPassword'", EditText.class);
    // Bound as a plain View, with no type cast.
    target.paymaxLayout = Utils.findRequiredView(source, R.id.paymax_layout, "field 'paymaxLayout'");
    view = Utils.findRequiredView(source, R.id.button_login, "field 'buttonLogin' and method 'login'");
    target.buttonLogin = Utils.castView(view, R.id.button_login, "field 'buttonLogin'", Button.class);
    buttonLoginView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap calls login only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    // Both input layouts are optional as well and may be null.
    target.paswordInput = Utils.findOptionalViewAsType(source, R.id.edit_password_input, "field 'paswordInput'", TextInputLayout.class);
    target.loginInput = Utils.findOptionalViewAsType(source, R.id.edit_login_input, "field 'loginInput'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.button_sumup, "field 'buttonSumUp' and method 'onSumUpAdd'");
    target.buttonSumUp = Utils.castView(view, R.id.button_sumup, "field 'buttonSumUp'", Button.class);
    buttonSumUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSumUpAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pax, "field 'buttonPAX' and method 'onLocalTerminalAdded'");
    target.buttonPAX = Utils.castView(view, R.id.button_pax, "field 'buttonPAX'", Button.class);
    buttonPAXView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocalTerminalAdded();
      }
    });
    // These three text fields and the panel below are required, so every layout used with this
    // fragment must contain them.
    target.editLoginPridalia = Utils.findRequiredViewAsType(source, R.id.edit_login_pridalia, "field 'editLoginPridalia'", EditText.class);
    target.editPasswordPridalia = Utils.findRequiredViewAsType(source, R.id.edit_password_pridalia, "field 'editPasswordPridalia'", EditText.class);
    target.editMerchantPridalia = Utils.findRequiredViewAsType(source, R.id.edit_merchant_pridalia, "field 'editMerchantPridalia'", EditText.class);
    target.pridaliaLayout = Utils.findRequiredView(source, R.id.pridalia_layout, "field 'pridaliaLayout'");
    // The add_printer view gets only a click handler; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.add_printer, "method 'onManuallyAddClick'");
    addPrinterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onManuallyAddClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddTerminalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching fields that were
    // already cleared.
    this.target = null;

    target.printerList = null;
    target.buttonRefresh = null;
    target.spinnerProtocol = null;
    target.protocolPort = null;
    target.protocolPortLabel = null;
    target.progress = null;
    target.editText = null;
    target.editTextContainer = null;
    target.editLogin = null;
    target.editPassword = null;
    target.paymaxLayout = null;
    target.buttonLogin = null;
    target.paswordInput = null;
    target.loginInput = null;
    target.buttonSumUp = null;
    target.buttonPAX = null;
    target.editLoginPridalia = null;
    target.editPasswordPridalia = null;
    target.editMerchantPridalia = null;
    target.pridaliaLayout = null;

    // Removing the listeners stops the views from holding the fragment through their click
    // handlers.
    buttonLoginView.setOnClickListener(null);
    buttonLoginView = null;
    buttonSumUpView.setOnClickListener(null);
    buttonSumUpView = null;
    buttonPAXView.setOnClickListener(null);
    buttonPAXView = null;
    addPrinterView.setOnClickListener(null);
    addPrinterView = null;
  }
}
