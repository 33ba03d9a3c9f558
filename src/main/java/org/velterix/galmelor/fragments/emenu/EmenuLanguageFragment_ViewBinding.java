/*
 * Connects the language fragment's eighteen view fields to views found by id in its inflated
 * layout, and clears them all on unbind.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuLanguageFragment_ViewBinding implements Unbinder {
  public EmenuLanguageFragment target;

  /**
   * Every lookup here is required: a missing view, or one of the wrong type, fails with the field
   * description passed alongside it, so the layout must contain all eighteen ids.
   */
  @UiThread
  public EmenuLanguageFragment_ViewBinding(EmenuLanguageFragment target, View source) {
    this.target = target;

    // The four clickable rows are bound as plain views with no type check, while each check image
    // and label is checked against ImageView or TextView.
    target.russian = Utils.findRequiredView(source, R.id.russian, "field 'russian'");
    target.russianImageView = Utils.findRequiredViewAsType(source, R.id.check_russian, "field 'russianImageView'", ImageView.class);
    target.russianTextView = Utils.findRequiredViewAsType(source, R.id.text_russian, "field 'russianTextView'", TextView.class);
    target.bulgarian = Utils.findRequiredView(source, R.id.bulgarian, "field 'bulgarian'");
    target.bulgarianImageView = Utils.findRequiredViewAsType(source, R.id.check_bulgarian, "field 'bulgarianImageView'", ImageView.class);
    target.bulgarianTextView = Utils.findRequiredViewAsType(source, R.id.text_bulgarian, "field 'bulgarianTextView'", TextView.class);
    target.polish = Utils.findRequiredView(source, R.id.polish, "field 'polish'");
    target.polishImageView = Utils.findRequiredViewAsType(source, R.id.check_polish, "field 'polishImageView'", ImageView.class);
    target.polishTextView = Utils.findRequiredViewAsType(source, R.id.text_polish, "field 'polishTextView'", TextView.class);
    target.english = Utils.findRequiredView(source, R.id.english, "field 'english'");
    target.englishImageView = Utils.findRequiredViewAsType(source, R.id.check_english, "field 'englishImageView'", ImageView.class);
    target.englishTextView = Utils.findRequiredViewAsType(source, R.id.text_english, "field 'englishTextView'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleTextView'", TextView.class);
    // The root layout must be a RelativeLayout for this typed lookup to succeed.
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", RelativeLayout.class);
    // Dividers are bound as plain views; the fragment only sets their background colour.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider2 = Utils.findRequiredView(source, R.id.divider2, "field 'divider2'");
    target.divider3 = Utils.findRequiredView(source, R.id.divider3, "field 'divider3'");
    target.divider4 = Utils.findRequiredView(source, R.id.divider4, "field 'divider4'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuLanguageFragment target = this.target;
    // A second unbind finds target already cleared and throws IllegalStateException, so unbind can
    // run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls all eighteen fields so the fragment holds no references to the discarded view tree;
    // these fields are unusable until the fragment binds again.
    target.russian = null;
    target.russianImageView = null;
    target.russianTextView = null;
    target.bulgarian = null;
    target.bulgarianImageView = null;
    target.bulgarianTextView = null;
    target.polish = null;
    target.polishImageView = null;
    target.polishTextView = null;
    target.english = null;
    target.englishImageView = null;
    target.englishTextView = null;
    target.titleTextView = null;
    target.layout = null;
    target.divider = null;
    target.divider2 = null;
    target.divider3 = null;
    target.divider4 = null;
  }
}
