/*
 * Binds the map view of MapOsmDeliveryFragment: the constructor looks up R.id.map as a MapView and
 * stores it in target.mMap, and unbind clears it.
 */
package org.velterix.galmelor.fragments.deliverysettlement;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.osmdroid.views.MapView;
import org.velterix.galmelor.R;

public class MapOsmDeliveryFragment_ViewBinding implements Unbinder {
  public MapOsmDeliveryFragment target;

  @UiThread
  public MapOsmDeliveryFragment_ViewBinding(MapOsmDeliveryFragment target, View source) {
    this.target = target;

    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapOsmDeliveryFragment target = this.target;
    // A second unbind call throws, because the target reference is cleared after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMap = null;
  }
}
