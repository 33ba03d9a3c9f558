/*
 * Binds the image view of an image tile holder on top of the shared tile binding. The constructor
 * first lets the parent binding fill the name, plus, minus and body fields, then looks up
 * image_view. unbind clears the image field and then hands on to the parent unbind.
 */
package org.velterix.galmelor.adapters.itemmenu;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class MultipleIngredientsRecyclerAdapter$ImageTileHolder_ViewBinding extends MultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding {
  public MultipleIngredientsRecyclerAdapter.ImageTileHolder target;

  @UiThread
  public MultipleIngredientsRecyclerAdapter$ImageTileHolder_ViewBinding(MultipleIngredientsRecyclerAdapter.ImageTileHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    MultipleIngredientsRecyclerAdapter.ImageTileHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    super.unbind();
  }
}
