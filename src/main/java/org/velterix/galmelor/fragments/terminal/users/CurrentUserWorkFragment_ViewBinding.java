/*
 * Binds the fragment's views for ButterKnife: the constructor finds each required view in the
 * inflated source, assigns it to the fragment's field and wires the three buttons to their handler
 * methods. unbind undoes this by clearing the fields and listeners, and can be called only once
 * per binding.
 */
package org.velterix.galmelor.fragments.terminal.users;

import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.TimeTicker;

public class CurrentUserWorkFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks a binding that has already been cleared.
   */
  public CurrentUserWorkFragment target;

  /**
   * The button views are kept so unbind can remove their click listeners.
   */
  public View posPagerButton;

  public View logoutButton;

  public View startButton;

  @UiThread
  public CurrentUserWorkFragment_ViewBinding(final CurrentUserWorkFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has the wrong type; the
    // quoted text names the field in that error.
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", CircularImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userTimeStart = Utils.findRequiredViewAsType(source, R.id.user_time_start, "field 'userTimeStart'", TextView.class);
    target.timeTicker = Utils.findRequiredViewAsType(source, R.id.user_time_time, "field 'timeTicker'", TimeTicker.class);
    target.workTimesTableLayout = Utils.findRequiredViewAsType(source, R.id.work_times_table_layout, "field 'workTimesTableLayout'", TableLayout.class);
    target.workTypeSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_work_type, "field 'workTypeSpinner'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_pospager, "method 'onPosPagerClick'");
    posPagerButton = view;
    // A debouncing listener ignores repeat taps that arrive while a click is still being handled,
    // so one tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPosPagerClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onUserStopsWork'");
    logoutButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUserStopsWork();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onUserStartsWork'");
    startButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUserStartsWork();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentUserWorkFragment target = this.target;
    // A second call fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userIcon = null;
    target.userName = null;
    target.userTimeStart = null;
    target.timeTicker = null;
    target.workTimesTableLayout = null;
    target.workTypeSpinner = null;

    // Removing the listeners keeps the buttons from calling into the fragment after unbinding.
    posPagerButton.setOnClickListener(null);
    posPagerButton = null;
    logoutButton.setOnClickListener(null);
    logoutButton = null;
    startButton.setOnClickListener(null);
    startButton = null;
  }
}
