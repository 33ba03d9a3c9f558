/*
 * Connects the card-reminder dialog's skip and card buttons to the fragment's skipButton and
 * searchCard handlers and can later detach them. Each button is required to exist and gets a
 * debouncing click listener. unbind may run only once: it nulls the target and removes both
 * listeners.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CardRemindDialogFragment_ViewBinding implements Unbinder {
  public CardRemindDialogFragment target;

  public View skipButtonView;

  public View cardButtonView;

  @UiThread
  public CardRemindDialogFragment_ViewBinding(CardRemindDialogFragment target, View source) {
    this.target = target;

    View view;
    // Throws if button_skip is missing; the description names the handler it serves.
    view = Utils.findRequiredView(source, R.id.button_skip, "method 'skipButton'");
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_card, "method 'searchCard'");
    cardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.searchCard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    cardButtonView.setOnClickListener(null);
    cardButtonView = null;
  }
}
