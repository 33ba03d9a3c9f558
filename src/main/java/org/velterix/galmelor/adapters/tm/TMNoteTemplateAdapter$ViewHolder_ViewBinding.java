/*
 * Wires a note cell's name label, body layout and check image to child views through ButterKnife's
 * required lookups, which throw when an id is missing or has another type. unbind nulls these
 * fields and drops the holder.
 */
package org.velterix.galmelor.adapters.tm;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMNoteTemplateAdapter$ViewHolder_ViewBinding implements Unbinder {
  public TMNoteTemplateAdapter.ViewHolder target;

  @UiThread
  public TMNoteTemplateAdapter$ViewHolder_ViewBinding(TMNoteTemplateAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'nameLabel'", TextView.class);
    target.bodyLayout = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyLayout'", RelativeLayout.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TMNoteTemplateAdapter.ViewHolder target = this.target;
    // Calling unbind again after the target is cleared throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameLabel = null;
    target.bodyLayout = null;
    target.check = null;
  }
}
