package org.velterix.galmelor.fragments.tm.itemdetails;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMItemDetailsDiscountsFragment_ViewBinding implements Unbinder {
  public TMItemDetailsDiscountsFragment target;

  @UiThread
  public TMItemDetailsDiscountsFragment_ViewBinding(TMItemDetailsDiscountsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMItemDetailsDiscountsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}

