/*
 * Binds the views of one open-reservation row to the fields of an
 * OpenReservationsAdapter.ViewHolder, and wires the row's close, remove and edit buttons to the
 * holder's handlers. The constructor looks up each required view inside the row's source view. It
 * keeps the three button views so that unbind can later detach their listeners. unbind may run
 * only once per binding; it clears the holder's view fields and the button listeners, so the row
 * stops sending clicks to the holder.
 */
package org.velterix.galmelor.adapters.booking;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class OpenReservationsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled; set to null by unbind, which uses that null to detect a second call.
   */
  public OpenReservationsAdapter.ViewHolder target;

  /**
   * The button views are kept only so unbind can remove their click listeners.
   */
  public View closeButtonView;

  public View removeButtonView;

  public View editButtonView;

  @UiThread
  public OpenReservationsAdapter$ViewHolder_ViewBinding(
      final OpenReservationsAdapter.ViewHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails at once, with a message naming the field, if the row layout
    // lacks the id or the view has another type.
    target.alertIcon = Utils.findRequiredViewAsType(source, R.id.alert_icon, "field 'alertIcon'", ImageView.class);
    target.clientLabel = Utils.findRequiredViewAsType(source, R.id.client_label, "field 'clientLabel'", TextView.class);
    target.commentsLabel = Utils.findRequiredViewAsType(source, R.id.name_label, "field 'commentsLabel'", TextView.class);
    target.startsAtLabel = Utils.findRequiredViewAsType(source, R.id.starts_at_label, "field 'startsAtLabel'", TextView.class);
    target.roomAndTableLabel = Utils.findRequiredViewAsType(source, R.id.room_and_table_label, "field 'roomAndTableLabel'", TextView.class);
    target.peopleCountLabel = Utils.findRequiredViewAsType(source, R.id.people_count_label, "field 'peopleCountLabel'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircularImageView.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'statusIcon'", ImageView.class);
    target.frontView = Utils.findRequiredViewAsType(source, R.id.swipe_front_view, "field 'frontView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onCloseClicked'");
    closeButtonView = view;
    // A debouncing listener ignores a second click that arrives before the first has been handled,
    // so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler uses whatever reservation the holder holds at click time, so a recycled row
        // acts on the reservation most recently set on it.
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_button, "method 'onRemoveClicked'");
    removeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_button, "method 'onEditClicked'");
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenReservationsAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.alertIcon = null;
    target.clientLabel = null;
    target.commentsLabel = null;
    target.startsAtLabel = null;
    target.roomAndTableLabel = null;
    target.peopleCountLabel = null;
    target.avatar = null;
    target.statusIcon = null;
    target.frontView = null;

    // Removing the listeners drops the anonymous listeners, which hold the old target, so the row
    // no longer reaches the holder.
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
  }
}
