/*
 * Connects a PingDeviceFragment to its layout. The constructor looks up each required view by id
 * and assigns it to the fragment's matching field, and unbind clears those fields again. A missing
 * or wrong-typed view makes the lookup throw, with the field named in the message. The start
 * button's click is routed to startPing through a listener that drops clicks arriving in quick
 * succession.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PingDeviceFragment_ViewBinding implements Unbinder {
  private PingDeviceFragment target;

  private View startView;

  /**
   * Runs on the UI thread when the fragment's onCreateView calls ButterKnife.bind(this, view),
   * which is why the fragment's fields must not be private.
   */
  @UiThread
  public PingDeviceFragment_ViewBinding(final PingDeviceFragment target, View source) {
    this.target = target;

    View view;
    target.ip1 = Utils.findRequiredViewAsType(source, R.id.edittext_printer_ip1, "field 'ip1'", EditText.class);
    target.ip2 = Utils.findRequiredViewAsType(source, R.id.edittext_printer_ip2, "field 'ip2'", EditText.class);
    target.ip3 = Utils.findRequiredViewAsType(source, R.id.edittext_printer_ip3, "field 'ip3'", EditText.class);
    target.ip4 = Utils.findRequiredViewAsType(source, R.id.edittext_printer_ip4, "field 'ip4'", EditText.class);
    view = Utils.findRequiredView(source, R.id.start, "field 'start' and method 'startPing'");
    target.start = Utils.castView(view, R.id.start, "field 'start'", Button.class);
    // Kept so unbind can remove the click listener later.
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.startPing();
      }
    });
    target.logs = Utils.findRequiredViewAsType(source, R.id.logs, "field 'logs'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.networkTest = Utils.findRequiredViewAsType(source, R.id.test_connection, "field 'networkTest'", CheckBox.class);
    target.devicesIp = Utils.findRequiredViewAsType(source, R.id.devices_ip, "field 'devicesIp'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PingDeviceFragment target = this.target;
    // Unbinding a second time throws, because the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ip1 = null;
    target.ip2 = null;
    target.ip3 = null;
    target.ip4 = null;
    target.start = null;
    target.logs = null;
    target.scrollView = null;
    target.networkTest = null;
    target.devicesIp = null;

    // Removing the listener drops the button's reference to the fragment through the click
    // callback.
    startView.setOnClickListener(null);
    startView = null;
  }
}
