/*
 * Binds the location name label into InitialSyncFragment by id, failing if the view is missing or
 * is not a TextView. It clears the label on unbind, and the nulled target makes a second unbind
 * throw.
 */
package org.velterix.galmelor.fragments.loginactivity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class InitialSyncFragment_ViewBinding implements Unbinder {
  public InitialSyncFragment target;

  @UiThread
  public InitialSyncFragment_ViewBinding(InitialSyncFragment target, View source) {
    this.target = target;

    target.locationNameLabel = Utils.findRequiredViewAsType(source, R.id.location_name_label, "field 'locationNameLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InitialSyncFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationNameLabel = null;
  }
}
