package org.velterix.galmelor.fragments.dialogs.vanseller;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class DriverStatusDialogFragment_ViewBinding implements Unbinder {
  public DriverStatusDialogFragment target;

  @UiThread
  public DriverStatusDialogFragment_ViewBinding(DriverStatusDialogFragment target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DriverStatusDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}

