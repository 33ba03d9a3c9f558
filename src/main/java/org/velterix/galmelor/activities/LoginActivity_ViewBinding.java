/*
 * Binds LoginActivity's two view fields: the constructors look up the version text and the logo
 * image by id in the given root, which defaults to the window's decor view, and fail if a view is
 * missing or has the wrong type.
 */
package org.velterix.galmelor.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoginActivity_ViewBinding implements Unbinder {
  public LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.galmelorVersion = Utils.findRequiredViewAsType(source, R.id.galmelor_version, "field 'galmelorVersion'", TextView.class);
    target.galmelorLogoImageView = Utils.findRequiredViewAsType(source, R.id.image_galmelor_logo, "field 'galmelorLogoImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // unbind() clears the fields and the target; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.galmelorVersion = null;
    target.galmelorLogoImageView = null;
  }
}
