package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EServiceQuestionDialogFragment_ViewBinding implements Unbinder {
  public EServiceQuestionDialogFragment target;

  public View buttonOkView;
  public View buttonNoView;
  public View buttonCancelView;

  @UiThread
  public EServiceQuestionDialogFragment_ViewBinding(final EServiceQuestionDialogFragment target, View source) {
    this.target = target;

    View view;
    target.questionTextView = Utils.findRequiredViewAsType(source, R.id.textView1, "field 'questionTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_ok, "field 'buttonYes' and method 'yesButton'");
    target.buttonYes = Utils.castView(view, R.id.button_ok, "field 'buttonYes'", Button.class);
    buttonOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.yesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_no, "field 'buttonNo' and method 'noButton'");
    target.buttonNo = Utils.castView(view, R.id.button_no, "field 'buttonNo'", Button.class);
    buttonNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.noButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonBack' and method 'cancelButton'");
    target.buttonBack = Utils.castView(view, R.id.button_cancel, "field 'buttonBack'", Button.class);
    buttonCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EServiceQuestionDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionTextView = null;
    target.buttonYes = null;
    target.buttonNo = null;
    target.buttonBack = null;

    buttonOkView.setOnClickListener(null);
    buttonOkView = null;
    buttonNoView.setOnClickListener(null);
    buttonNoView = null;
    buttonCancelView.setOnClickListener(null);
    buttonCancelView = null;
  }
}

