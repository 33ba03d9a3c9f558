/*
 * Binds the image view of an image tile holder on top of the base tile bindings, and on unbind
 * clears it before the base class clears the shared fields and click listeners.
 */
package org.velterix.galmelor.adapters.emenu;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AddMultipleIngredientsAdapter$ImageTileHolder_ViewBinding extends AddMultipleIngredientsAdapter$TileHolder_ViewBinding {
  public AddMultipleIngredientsAdapter.ImageTileHolder imageTarget;

  @UiThread
  public AddMultipleIngredientsAdapter$ImageTileHolder_ViewBinding(
      AddMultipleIngredientsAdapter.ImageTileHolder target, View source) {
    super(target, source);

    imageTarget = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddMultipleIngredientsAdapter.ImageTileHolder target = imageTarget;
    // A null imageTarget means unbind already ran for this binding, so a second call throws
    // instead of clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    imageTarget = null;

    target.imageView = null;

    super.unbind();
  }
}
