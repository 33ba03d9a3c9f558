/*
 * Connects TMClientListFragment to its layout: the constructor finds the required clients_list
 * view and stores it in clientsList, and unbind clears that field.
 */
package org.velterix.galmelor.fragments.tm.clients;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fortysevendeg.swipelistview.ExpandableSwipeListView;

import org.velterix.galmelor.R;

public class TMClientListFragment_ViewBinding implements Unbinder {
  public TMClientListFragment target;

  @UiThread
  public TMClientListFragment_ViewBinding(TMClientListFragment target, View source) {
    this.target = target;

    target.clientsList = Utils.findRequiredViewAsType(source, R.id.clients_list, "field 'clientsList'", ExpandableSwipeListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMClientListFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clientsList = null;
  }
}
