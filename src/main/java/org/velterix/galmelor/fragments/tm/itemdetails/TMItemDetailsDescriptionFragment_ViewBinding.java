/*
 * Connects the fragment's annotated view fields to the views in its inflated layout and later
 * releases them. The constructor looks up each required view by id and assigns it to the fragment,
 * and unbind clears them all. Each binding object can unbind only once.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMItemDetailsDescriptionFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as cleared.
   */
  public TMItemDetailsDescriptionFragment target;

  @UiThread
  public TMItemDetailsDescriptionFragment_ViewBinding(TMItemDetailsDescriptionFragment target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout or
    // has the wrong view type, so a layout change that drops a view shows up as soon as the page
    // is created.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.sizesLayout = Utils.findRequiredViewAsType(source, R.id.sizes_layout, "field 'sizesLayout'", LinearLayout.class);
    target.taxLabel = Utils.findRequiredViewAsType(source, R.id.tax_label, "field 'taxLabel'", TextView.class);
    target.targetLabel = Utils.findRequiredViewAsType(source, R.id.target_label, "field 'targetLabel'", TextView.class);
    target.descriptionLabel = Utils.findRequiredViewAsType(source, R.id.description_label, "field 'descriptionLabel'", TextView.class);
    target.taxLayout = Utils.findRequiredViewAsType(source, R.id.tax_layout, "field 'taxLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and then cleared before the fields are nulled, so a second call finds
    // null and throws instead of running again.
    TMItemDetailsDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding references to views it no longer shows.
    target.imageView = null;
    target.sizesLayout = null;
    target.taxLabel = null;
    target.targetLabel = null;
    target.descriptionLabel = null;
    target.taxLayout = null;
  }
}
