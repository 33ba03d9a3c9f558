/*
 * Assigns the eight annotated view fields of a CustomizeSetDescriptionFragment from its inflated
 * layout and later clears them. The constructor needs every id to be present with a matching type,
 * or the lookup fails with an exception. Since no click listeners are attached, unbind only nulls
 * the fragment fields. After one unbind, any further call throws IllegalStateException.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeSetDescriptionFragment_ViewBinding implements Unbinder {
  public CustomizeSetDescriptionFragment target;

  /**
   * Each lookup both finds and casts the view, so a view of the wrong class fails at bind time
   * rather than at first use.
   */
  @UiThread
  public CustomizeSetDescriptionFragment_ViewBinding(
      CustomizeSetDescriptionFragment target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
    target.sizesLayoutLabel = Utils.findRequiredViewAsType(source, R.id.sizes_layout_label, "field 'sizesLayoutLabel'", TextView.class);
    target.sizesLayout = Utils.findRequiredViewAsType(source, R.id.sizes_layout, "field 'sizesLayout'", LinearLayout.class);
    target.taxLabelLabel = Utils.findRequiredViewAsType(source, R.id.tax_label_label, "field 'taxLabelLabel'", TextView.class);
    target.taxLabel = Utils.findRequiredViewAsType(source, R.id.tax_label, "field 'taxLabel'", TextView.class);
    target.targetLabelLabel = Utils.findRequiredViewAsType(source, R.id.target_label_label, "field 'targetLabelLabel'", TextView.class);
    target.targetLabel = Utils.findRequiredViewAsType(source, R.id.target_label, "field 'targetLabel'", TextView.class);
    target.descriptionLabel = Utils.findRequiredViewAsType(source, R.id.description_label, "field 'descriptionLabel'", TextView.class);
  }

  /**
   * Nulls the fragment's view fields so it stops referencing a destroyed view hierarchy.
   */
  @Override
  @CallSuper
  public void unbind() {
    CustomizeSetDescriptionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated call fail at the null check above instead
    // of silently running again.
    this.target = null;

    target.imageView = null;
    target.sizesLayoutLabel = null;
    target.sizesLayout = null;
    target.taxLabelLabel = null;
    target.taxLabel = null;
    target.targetLabelLabel = null;
    target.targetLabel = null;
    target.descriptionLabel = null;
  }
}
