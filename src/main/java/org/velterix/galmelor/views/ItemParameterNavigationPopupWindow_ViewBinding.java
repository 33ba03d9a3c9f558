/*
 * Binds the popup's views and click handlers for ButterKnife. The constructor fills the popup's
 * three bound fields and attaches OnDialogOpen to two views that may be missing. It also attaches
 * onButtonsClick to fifteen number buttons that must all be present, and keeps each of these views
 * in a field. unbind reverses all of this once: it clears the popup's fields and every listener,
 * and refuses a second call.
 */
package org.velterix.galmelor.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ItemParameterNavigationPopupWindow_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, where null marks the bindings as cleared.
   */
  private ItemParameterNavigationPopupWindow target;

  /**
   * Kept only so unbind can detach its listener. Stays null when the layout lacks this view.
   */
  private View buttonOther;

  private View parameterLabelButton;

  /**
   * The fifteen number buttons are required and each is kept for unbind, so all are non-null after
   * the constructor completes.
   */
  private View button1;

  private View button2;

  private View button3;

  private View button4;

  private View button5;

  private View button6;

  private View button7;

  private View button8;

  private View button9;

  private View button10;

  private View button11;

  private View button12;

  private View button13;

  private View button14;

  private View button15;

  @UiThread
  public ItemParameterNavigationPopupWindow_ViewBinding(ItemParameterNavigationPopupWindow target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is missing or the view has the
    // wrong type. A layout change therefore shows up at bind time rather than as a later null.
    target.itemParameterNavigation = Utils.findRequiredViewAsType(source, R.id.item_order_navigation_layout, "field 'itemParameterNavigation'", ItemParameterNavigation.class);
    target.itemParameterLabel = Utils.findRequiredViewAsType(source, R.id.item_order_navigation_label, "field 'itemParameterLabel'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
    // Plain findViewById matches the optional OnDialogOpen binding: a missing view is skipped
    // instead of failing.
    view = source.findViewById(R.id.button_other);
    if (view != null) {
      buttonOther = view;
      // DebouncingOnClickListener lets one click through and drops further clicks until it
      // re-enables itself, so a quick double tap does not call the target twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnDialogOpen();
        }
      });
    }
    // findViewById searches the whole tree, so this can find the label inside the embedded
    // ItemParameterNavigation, making a tap on it open the dialog.
    view = source.findViewById(R.id.parameter_label);
    if (view != null) {
      parameterLabelButton = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnDialogOpen();
        }
      });
    }
    // Buttons 1 to 15 share one handler, which reads the value from the clicked view's tag, so the
    // clicked view p0 is passed through unchanged.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onButtonsClick'");
    button1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onButtonsClick'");
    button2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3, "method 'onButtonsClick'");
    button3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_4, "method 'onButtonsClick'");
    button4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_5, "method 'onButtonsClick'");
    button5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_6, "method 'onButtonsClick'");
    button6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_7, "method 'onButtonsClick'");
    button7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_8, "method 'onButtonsClick'");
    button8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_9, "method 'onButtonsClick'");
    button9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_10, "method 'onButtonsClick'");
    button10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_11, "method 'onButtonsClick'");
    button11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_12, "method 'onButtonsClick'");
    button12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_13, "method 'onButtonsClick'");
    button13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_14, "method 'onButtonsClick'");
    button14 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
    // This is the last number button. Adding another needs its id here, a field, a clearing step
    // in unbind, and an entry in the popup's @OnClick list.
    view = Utils.findRequiredView(source, R.id.button_15, "method 'onButtonsClick'");
    button15 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonsClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemParameterNavigationPopupWindow target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, any later use of these fields in the popup sees null.
    target.itemParameterNavigation = null;
    target.itemParameterLabel = null;
    target.arrow = null;

    // Optional views were stored only when found, which is why they are null-checked here while
    // the required buttons are not.
    if (buttonOther != null) {
      buttonOther.setOnClickListener(null);
      buttonOther = null;
    }
    if (parameterLabelButton != null) {
      parameterLabelButton.setOnClickListener(null);
      parameterLabelButton = null;
    }
    // Detaching the listeners stops clicks from calling back into the popup after unbind.
    button1.setOnClickListener(null);
    button1 = null;
    button2.setOnClickListener(null);
    button2 = null;
    button3.setOnClickListener(null);
    button3 = null;
    button4.setOnClickListener(null);
    button4 = null;
    button5.setOnClickListener(null);
    button5 = null;
    button6.setOnClickListener(null);
    button6 = null;
    button7.setOnClickListener(null);
    button7 = null;
    button8.setOnClickListener(null);
    button8 = null;
    button9.setOnClickListener(null);
    button9 = null;
    button10.setOnClickListener(null);
    button10 = null;
    button11.setOnClickListener(null);
    button11 = null;
    button12.setOnClickListener(null);
    button12 = null;
    button13.setOnClickListener(null);
    button13 = null;
    button14.setOnClickListener(null);
    button14 = null;
    button15.setOnClickListener(null);
    button15 = null;
  }
}
