/*
 * Binds ChatMainFilterFragment's annotated fields to views under a given root and routes clicks on
 * the start and end buttons to onStartAtClick and onEndAtClick. The constructor looks up each
 * required view by id and throws if it is missing or has the wrong type. unbind clears the fields
 * and click listeners and may run once only.
 */
package org.velterix.galmelor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ChatMainFilterFragment_ViewBinding implements Unbinder {
  private ChatMainFilterFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View endAtView;

  private View startAtView;

  @UiThread
  public ChatMainFilterFragment_ViewBinding(final ChatMainFilterFragment target, View source) {
    this.target = target;

    View view;
    target.senderUserSpinner = Utils.findRequiredViewAsType(source, R.id.sender_user_spinner, "field 'senderUserSpinner'", Spinner.class);
    target.cashierSpinner = Utils.findRequiredViewAsType(source, R.id.cashier_spinner, "field 'cashierSpinner'", Spinner.class);
    target.typeSpinner = Utils.findRequiredViewAsType(source, R.id.type_spinner, "field 'typeSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.start_at, "field 'startAtButton' and method 'onStartAtClick'");
    target.startAtButton = Utils.castView(view, R.id.start_at, "field 'startAtButton'", Button.class);
    startAtView = view;
    // The debouncing listener drops clicks that arrive too quickly after an earlier one, so a
    // double tap opens one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartAtClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_at, "field 'endAtButton' and method 'onEndAtClick'");
    target.endAtButton = Utils.castView(view, R.id.end_at, "field 'endAtButton'", Button.class);
    endAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndAtClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatMainFilterFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.senderUserSpinner = null;
    target.cashierSpinner = null;
    target.typeSpinner = null;
    target.startAtButton = null;
    target.endAtButton = null;

    startAtView.setOnClickListener(null);
    startAtView = null;
    endAtView.setOnClickListener(null);
    endAtView = null;
  }
}
