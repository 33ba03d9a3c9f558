/*
 * Connects the six controls of the presentation role layout to a PresentationRoleFragment and
 * releases them on unbind. All six are looked up in every mode; the fragment itself decides which
 * ones are visible. unbind must follow construction and can run only once.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PresentationRoleFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A later unbind checks this to refuse clearing twice.
   */
  public PresentationRoleFragment target;

  @UiThread
  public PresentationRoleFragment_ViewBinding(PresentationRoleFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the id is missing or the view has the wrong
    // type. The layout must therefore contain every one of these ids.
    target.buttonStart = Utils.findRequiredViewAsType(source, R.id.button_kds_start, "field 'buttonStart'", Button.class);
    target.buttonKDSSettings = Utils.findRequiredViewAsType(source, R.id.button_kds_settings, "field 'buttonKDSSettings'", Button.class);
    target.channel = Utils.findRequiredViewAsType(source, R.id.channel, "field 'channel'", Spinner.class);
    target.emenuTimer = Utils.findRequiredViewAsType(source, R.id.emenu_timer, "field 'emenuTimer'", Spinner.class);
    target.emenuStart = Utils.findRequiredViewAsType(source, R.id.checkbox_emenu_start, "field 'emenuStart'", CheckBox.class);
    target.emenuStartLabel = Utils.findRequiredViewAsType(source, R.id.emenu_timer_label, "field 'emenuStartLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PresentationRoleFragment target = this.target;
    // Reached on a second unbind, which fails instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonStart = null;
    target.buttonKDSSettings = null;
    target.channel = null;
    target.emenuTimer = null;
    target.emenuStart = null;
    target.emenuStartLabel = null;
  }
}
