/*
 * Attaches TermsDialogFragment to its inflated view by filling the nine bound fields. Checked
 * changes on the three switches go to onSwitchChange, and clicks on agree and exit go to
 * onAgreeClick and onExitClick. Each view that carries a listener is also kept in a field here so
 * unbind can detach it. unbind clears the target's fields and every listener, and refuses to run
 * twice.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TermsDialogFragment_ViewBinding implements Unbinder {
  public TermsDialogFragment target;

  /**
   * These views are kept only to remove their listeners in unbind. Exit has no field on the
   * target, so exitView is its only reference here.
   */
  public View agreeView;

  public View dataTypesSwitchView;

  public View permissionSwitchView;

  public View regulationsSwitchView;

  public View exitView;

  @UiThread
  public TermsDialogFragment_ViewBinding(final TermsDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each switch is found as a View and cast separately, because the same view serves both the
    // field and the listener.
    view = Utils.findRequiredView(source, R.id.switch_data_types, "field 'switchDataTypes' and method 'onSwitchChange'");
    target.switchDataTypes = Utils.castView(view, R.id.switch_data_types, "field 'switchDataTypes'", Switch.class);
    dataTypesSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_permission, "field 'switchPermission' and method 'onSwitchChange'");
    target.switchPermission = Utils.castView(view, R.id.switch_permission, "field 'switchPermission'", Switch.class);
    permissionSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_regulations, "field 'switchRegulation' and method 'onSwitchChange'");
    target.switchRegulation = Utils.castView(view, R.id.switch_regulations, "field 'switchRegulation'", Switch.class);
    regulationsSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChange();
      }
    });
    // Agree and exit use debouncing click listeners, so a fast double tap reaches the handler only
    // once.
    view = Utils.findRequiredView(source, R.id.agree, "field 'agree' and method 'onAgreeClick'");
    target.agree = Utils.castView(view, R.id.agree, "field 'agree'", Button.class);
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreeClick();
      }
    });
    // The text views need only fields, so each is looked up and cast in one step with no listener.
    target.textMainDataTypes = Utils.findRequiredViewAsType(source, R.id.text_main_data_types, "field 'textMainDataTypes'", TextView.class);
    target.textConfirmDataTypes = Utils.findRequiredViewAsType(source, R.id.text_confirm_data_types, "field 'textConfirmDataTypes'", TextView.class);
    target.textMainPermissions = Utils.findRequiredViewAsType(source, R.id.text_main_permissions, "field 'textMainPermissions'", TextView.class);
    target.textConfirmPermissions = Utils.findRequiredViewAsType(source, R.id.text_confirm_permissions, "field 'textConfirmPermissions'", TextView.class);
    target.termOfUse = Utils.findRequiredViewAsType(source, R.id.term_of_use_label, "field 'termOfUse'", TextView.class);
    view = Utils.findRequiredView(source, R.id.exit, "method 'onExitClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy keeps the target reachable after the field is cleared, and a null field means
    // unbind already ran.
    TermsDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled first, then all five listeners are removed, after which none of these
    // views holds a listener that points at the fragment.
    target.switchDataTypes = null;
    target.switchPermission = null;
    target.switchRegulation = null;
    target.agree = null;
    target.textMainDataTypes = null;
    target.textConfirmDataTypes = null;
    target.textMainPermissions = null;
    target.textConfirmPermissions = null;
    target.termOfUse = null;

    ((CompoundButton) dataTypesSwitchView).setOnCheckedChangeListener(null);
    dataTypesSwitchView = null;
    ((CompoundButton) permissionSwitchView).setOnCheckedChangeListener(null);
    permissionSwitchView = null;
    ((CompoundButton) regulationsSwitchView).setOnCheckedChangeListener(null);
    regulationsSwitchView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
    exitView.setOnClickListener(null);
    exitView = null;
  }
}
