package org.velterix.galmelor.fragments.tm.itemdetails;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMItemDetailsIngredientsFragment_ViewBinding implements Unbinder {
  public TMItemDetailsIngredientsFragment target;

  @UiThread
  public TMItemDetailsIngredientsFragment_ViewBinding(TMItemDetailsIngredientsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMItemDetailsIngredientsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}

