/*
 * Binds the fragment's views: the constructor looks each id up in the inflated layout, stores it
 * in the fragment's field and wires the date, previous-day, next-day and new-client views to the
 * fragment's click methods. unbind reverses this and can run only once per binding.
 */
package org.velterix.galmelor.fragments.vanseller;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class VanSellerClientListFragment_ViewBinding implements Unbinder {
  public VanSellerClientListFragment target;

  /**
   * Kept so unbind can remove the listeners it attached.
   */
  public View dateView;

  public View payToNewClientView;

  public View datePreviousView;

  public View dateNextView;

  @UiThread
  public VanSellerClientListFragment_ViewBinding(final VanSellerClientListFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups fail with the given description if the id is missing from the layout or
    // has the wrong type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.date, "field 'dateTextView' and method 'onDateClick'");
    target.dateTextView = Utils.castView(view, R.id.date, "field 'dateTextView'", TextView.class);
    dateView = view;
    // ButterKnife's debouncing listener ignores a further click that arrives before the first has
    // been handled, so a double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.payToNewClient, "field 'payToNewClient' and method 'onSellToNewClientClick'");
    target.payToNewClient = view;
    payToNewClientView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSellToNewClientClick();
      }
    });
    target.row = Utils.findRequiredView(source, R.id.row, "field 'row'");
    view = Utils.findRequiredView(source, R.id.date_previous, "method 'onPrevDateClick'");
    datePreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrevDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.date_next, "method 'onNextDateClick'");
    dateNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextDateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VanSellerClientListFragment target = this.target;
    // A second unbind throws; target is cleared first so later calls detect it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.dateTextView = null;
    target.progressBar = null;
    target.payToNewClient = null;
    target.row = null;

    // Removing the listeners drops the anonymous classes that still hold the fragment through
    // target.
    dateView.setOnClickListener(null);
    dateView = null;
    payToNewClientView.setOnClickListener(null);
    payToNewClientView = null;
    datePreviousView.setOnClickListener(null);
    datePreviousView = null;
    dateNextView.setOnClickListener(null);
    dateNextView = null;
  }
}
