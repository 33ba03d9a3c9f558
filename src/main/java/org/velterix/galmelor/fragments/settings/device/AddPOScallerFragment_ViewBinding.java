/*
 * Looks up the required caller list view in the inflated layout and assigns it to the fragment's
 * printerList. unbind clears that field and throws if called a second time, once target is null.
 */
package org.velterix.galmelor.fragments.settings.device;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddPOScallerFragment_ViewBinding implements Unbinder {
  public AddPOScallerFragment target;

  @UiThread
  public AddPOScallerFragment_ViewBinding(AddPOScallerFragment target, View source) {
    this.target = target;

    target.printerList = Utils.findRequiredViewAsType(source, R.id.connected_usb_printer_list, "field 'printerList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddPOScallerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.printerList = null;
  }
}
