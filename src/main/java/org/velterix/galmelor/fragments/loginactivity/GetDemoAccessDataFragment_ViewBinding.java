/*
 * Binds the five views of the demo request form into the fragment's fields by id, and clears them
 * again on unbind. The constructor looks up each view in the given root and fails if one is
 * missing or of the wrong type. Unbind nulls those fields and the stored target, so a second call
 * throws.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class GetDemoAccessDataFragment_ViewBinding implements Unbinder {
  public GetDemoAccessDataFragment target;

  @UiThread
  public GetDemoAccessDataFragment_ViewBinding(GetDemoAccessDataFragment target, View source) {
    this.target = target;

    // The string argument names the field in the error raised when a required view is absent or
    // has another type.
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.edittext_email, "field 'editTextEmail'", EditText.class);
    target.editTextName = Utils.findRequiredViewAsType(source, R.id.edittext_name, "field 'editTextName'", EditText.class);
    target.editTextPhone = Utils.findRequiredViewAsType(source, R.id.edittext_phone, "field 'editTextPhone'", EditText.class);
    target.rulesCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox_rules, "field 'rulesCheckbox'", CheckBox.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.button_send_access_data, "field 'sendButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetDemoAccessDataFragment target = this.target;
    // The target reference serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextEmail = null;
    target.editTextName = null;
    target.editTextPhone = null;
    target.rulesCheckbox = null;
    target.sendButton = null;
  }
}
