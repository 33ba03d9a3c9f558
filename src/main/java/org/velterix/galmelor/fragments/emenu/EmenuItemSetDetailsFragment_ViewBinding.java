/*
 * Connects an EmenuItemSetDetailsFragment to the views of its inflated layout and releases them
 * again. The constructor finds each view in the given root by resource id and writes it into the
 * matching fragment field. unbind forgets the fragment and sets all those fields back to null.
 * Between the two calls the fragment's view fields are filled, and an instance supports a single
 * unbind.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuItemSetDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, so a repeated unbind can be told apart and
   * rejected.
   */
  public EmenuItemSetDetailsFragment target;

  @UiThread
  public EmenuItemSetDetailsFragment_ViewBinding(EmenuItemSetDetailsFragment target, View source) {
    this.target = target;

    // ButterKnife checks each lookup, failing here when the id is absent from the layout or the
    // view is not of the requested class; the quoted label names the field in that failure.
    target.categoryName = Utils.findRequiredViewAsType(source, R.id.category_name, "field 'categoryName'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.textAdd = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'textAdd'", TextView.class);
    target.textItemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'textItemName'", TextView.class);
    target.textItemDescription = Utils.findRequiredViewAsType(source, R.id.item_description, "field 'textItemDescription'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.return_arrow, "field 'arrow'", ImageView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.textViewReturn = Utils.findRequiredViewAsType(source, R.id.settings_return, "field 'textViewReturn'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
    // header is a plain View, so no class check applies to it.
    target.header = Utils.findRequiredView(source, R.id.emenu_header, "field 'header'");
    target.prevText = Utils.findRequiredViewAsType(source, R.id.prev_text, "field 'prevText'", TextView.class);
    target.prevArrow = Utils.findRequiredViewAsType(source, R.id.prev_arrow, "field 'prevArrow'", ImageView.class);
    target.nextText = Utils.findRequiredViewAsType(source, R.id.next_text, "field 'nextText'", TextView.class);
    target.nextArrow = Utils.findRequiredViewAsType(source, R.id.next_arrow, "field 'nextArrow'", ImageView.class);
    target.next = Utils.findRequiredViewAsType(source, R.id.next, "field 'next'", LinearLayout.class);
    target.prev = Utils.findRequiredViewAsType(source, R.id.prev, "field 'prev'", LinearLayout.class);
  }

  /**
   * CallSuper requires any override to still run this method's clearing.
   */
  @Override
  @CallSuper
  public void unbind() {
    EmenuItemSetDetailsFragment target = this.target;
    // Fails on a second call rather than clearing the fields of a fragment that is no longer
    // bound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the old view tree, so the fragment
    // must not touch these views after unbind.
    target.categoryName = null;
    target.image = null;
    target.textAdd = null;
    target.textItemName = null;
    target.textItemDescription = null;
    target.arrow = null;
    target.container = null;
    target.scrollView = null;
    target.textViewReturn = null;
    target.background = null;
    target.header = null;
    target.prevText = null;
    target.prevArrow = null;
    target.nextText = null;
    target.nextArrow = null;
    target.next = null;
    target.prev = null;
  }
}
