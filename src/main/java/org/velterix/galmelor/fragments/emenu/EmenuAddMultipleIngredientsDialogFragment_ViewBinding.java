/*
 * Connects the views of an EmenuAddMultipleIngredientsDialogFragment layout to the fragment's
 * fields and sends taps on the next and cancel views to its next() and close() methods. The
 * constructor looks up each view by id in the given source view. The quoted descriptions name the
 * field and method that Utils reports when a required view is missing or has the wrong type.
 * unbind() reverses the work: it clears the fragment's fields and then removes the two click
 * listeners it kept references to.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuAddMultipleIngredientsDialogFragment_ViewBinding implements Unbinder {
  public EmenuAddMultipleIngredientsDialogFragment target;

  /**
   * Kept apart from the target's fields so unbind() can still remove this view's listener after
   * target.next has been set to null.
   */
  public View nextView;

  public View cancelView;

  @UiThread
  public EmenuAddMultipleIngredientsDialogFragment_ViewBinding(
      final EmenuAddMultipleIngredientsDialogFragment target, View source) {
    this.target = target;

    View view;
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both 'next' and method 'next'.
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    // The debouncing listener stops a quick double tap from calling next() twice for the same
    // gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'close'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // divider, divider2 and separator are bound as plain Views with no cast, so any view type with
    // these ids is accepted.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    // The background field is bound to R.id.layout, not to an id named after the field.
    target.background = Utils.findRequiredView(source, R.id.layout, "field 'background'");
    target.groupName = Utils.findRequiredViewAsType(source, R.id.group_name, "field 'groupName'", TextView.class);
    target.ingredientCount = Utils.findRequiredViewAsType(source, R.id.ingredient_count, "field 'ingredientCount'", TextView.class);
    target.restrictionsLabel = Utils.findRequiredViewAsType(source, R.id.restrictions_label, "field 'restrictionsLabel'", TextView.class);
    target.checkView = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'checkView'", ImageView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuAddMultipleIngredientsDialogFragment target = this.target;
    // Clearing this.target first makes a second unbind() call fail with IllegalStateException
    // instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
    target.title = null;
    target.next = null;
    target.cancel = null;
    target.divider = null;
    target.divider2 = null;
    target.background = null;
    target.groupName = null;
    target.ingredientCount = null;
    target.restrictionsLabel = null;
    target.checkView = null;
    target.separator = null;

    // The listeners are detached through the kept View references because the target's fields were
    // already set to null above.
    nextView.setOnClickListener(null);
    nextView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
