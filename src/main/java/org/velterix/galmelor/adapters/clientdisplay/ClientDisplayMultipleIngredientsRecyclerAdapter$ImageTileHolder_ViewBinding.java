/*
 * Binds the image view of an image tile on top of the text, plus, minus and body views that the
 * parent binding looks up, and clears all of them again on unbind.
 */
package org.velterix.galmelor.adapters.clientdisplay;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ClientDisplayMultipleIngredientsRecyclerAdapter$ImageTileHolder_ViewBinding extends ClientDisplayMultipleIngredientsRecyclerAdapter$TileHolder_ViewBinding {
  public ClientDisplayMultipleIngredientsRecyclerAdapter.ImageTileHolder target;

  @UiThread
  public ClientDisplayMultipleIngredientsRecyclerAdapter$ImageTileHolder_ViewBinding(ClientDisplayMultipleIngredientsRecyclerAdapter.ImageTileHolder target,
      View source) {
    // The parent constructor runs first, so the shared tile views are found before the image view.
    // A missing id makes the lookup throw, naming the field in the message.
    super(target, source);

    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ClientDisplayMultipleIngredientsRecyclerAdapter.ImageTileHolder target = this.target;
    // Setting target to null before clearing fields makes a second unbind fail at once with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    // The parent unbind runs after this class has cleared its own field, as CallSuper on the
    // parent method requires.
    super.unbind();
  }
}
