/*
 * Ties the annotated view fields of OpenOrderDetailsFragment to the views with matching ids in the
 * given layout, and sets them back to null on unbind.
 */
package org.velterix.galmelor.fragments.terminal.orders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class OpenOrderDetailsFragment_ViewBinding implements Unbinder {
  public OpenOrderDetailsFragment target;

  @UiThread
  public OpenOrderDetailsFragment_ViewBinding(OpenOrderDetailsFragment target, View source) {
    this.target = target;

    // Missing views or views of the wrong type make this throw, and the message names the field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.current_order_items, "field 'recyclerView'", RecyclerView.class);
    target.noteInput = Utils.findRequiredViewAsType(source, R.id.current_order_note, "field 'noteInput'", TextView.class);
    target.noteBlock = Utils.findRequiredViewAsType(source, R.id.current_order_note_block, "field 'noteBlock'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenOrderDetailsFragment target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.noteInput = null;
    target.noteBlock = null;
  }
}
