/*
 * Attaches TMMainActivity to its layout with Butter Knife. Views found by id under the source view
 * are stored in the activity's fields, and four clickable views are wired to activity methods
 * through debounced listeners. The users, more and chat views serve both roles: each is cast into
 * an activity field and also kept here for listener cleanup. The three dialog views and their
 * plus, minus, label and OK controls are only looked up, not wired, so any handling for them is up
 * to the activity. unbind must run at most once and undoes both the field assignments and the
 * listeners.
 */
package org.velterix.galmelor.activities.tm;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.velterix.galmelor.R;

public class TMMainActivity_ViewBinding implements Unbinder {
  public TMMainActivity activity;

  /**
   * Holds the same view as activity.cashierImage, but typed as View so unbind can clear its
   * listener after the activity's field has been nulled.
   */
  public View usersButton;

  public View moreButton;

  public View chatButton;

  /**
   * Only reference to the navigation action button, since the activity gets a click callback but
   * no field for it.
   */
  public View hamburgerMenuButton;

  @UiThread
  public TMMainActivity_ViewBinding(TMMainActivity activity) {
    // Uses the decor view as root, so the content view must be set before binding.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TMMainActivity_ViewBinding(final TMMainActivity activity, View source) {
    this.activity = activity;

    activity.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    View view;
    // One lookup serves both the field and the click handler. The description names both, so a
    // missing-view error points at each.
    view = Utils.findRequiredView(source, R.id.users_button, "field 'cashierImage' and method 'onUserClick'");
    // castView throws IllegalStateException if the view under users_button is not a
    // CircularImageView.
    activity.cashierImage = Utils.castView(view, R.id.users_button, "field 'cashierImage'", CircularImageView.class);
    usersButton = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the current
    // one, so a double tap does not call onUserClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onUserClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'moreButton' and method 'onMoreClick'");
    activity.moreButton = Utils.castView(view, R.id.more, "field 'moreButton'", ImageView.class);
    moreButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onMoreClick();
      }
    });
    // Dialog containers are bound as plain View with no cast, so any view type is accepted here.
    activity.quantityDialog = Utils.findRequiredView(source, R.id.dialog_quantity, "field 'quantityDialog'");
    activity.servingOrderDialog = Utils.findRequiredView(source, R.id.dialog_serving_order, "field 'servingOrderDialog'");
    activity.guestNoOrderDialog = Utils.findRequiredView(source, R.id.dialog_guest_no, "field 'guestNoOrderDialog'");
    activity.quantityOkButton = Utils.findRequiredViewAsType(source, R.id.ok_quantity, "field 'quantityOkButton'", Button.class);
    activity.servingOkButton = Utils.findRequiredViewAsType(source, R.id.ok_serving_order, "field 'servingOkButton'", Button.class);
    activity.guestNoOkButton = Utils.findRequiredViewAsType(source, R.id.ok_guest_no, "field 'guestNoOkButton'", Button.class);
    activity.servingPlusButton = Utils.findRequiredViewAsType(source, R.id.plus_button_serving_order, "field 'servingPlusButton'", ImageView.class);
    activity.servingLabel = Utils.findRequiredViewAsType(source, R.id.label_serving_order, "field 'servingLabel'", TextView.class);
    activity.servingMinusButton = Utils.findRequiredViewAsType(source, R.id.minus_button_serving_order, "field 'servingMinusButton'", ImageView.class);
    activity.quantityPlusButton = Utils.findRequiredViewAsType(source, R.id.plus_button_quantity, "field 'quantityPlusButton'", ImageView.class);
    activity.quantityLabel = Utils.findRequiredViewAsType(source, R.id.label_quantity, "field 'quantityLabel'", TextView.class);
    activity.quantityMinusButton = Utils.findRequiredViewAsType(source, R.id.minus_button_quantity, "field 'quantityMinusButton'", ImageView.class);
    activity.guestNoPlusButton = Utils.findRequiredViewAsType(source, R.id.plus_button_guest_no, "field 'guestNoPlusButton'", ImageView.class);
    activity.guestNoLabel = Utils.findRequiredViewAsType(source, R.id.label_guest_no, "field 'guestNoLabel'", TextView.class);
    activity.guestNoMinusButton = Utils.findRequiredViewAsType(source, R.id.minus_button_guest_no, "field 'guestNoMinusButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.button_chat, "field 'chatButton' and method 'openChat'");
    activity.chatButton = Utils.castView(view, R.id.button_chat, "field 'chatButton'", ImageButton.class);
    chatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.openChat();
      }
    });
    // The same navigation_action_button id triggers back in the other activities, but here it
    // opens the hamburger menu.
    view = Utils.findRequiredView(source, R.id.navigation_action_button, "method 'onHamburgerMenuClick'");
    hamburgerMenuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onHamburgerMenuClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMMainActivity activity = this.activity;
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before anything else so that a repeated unbind fails at the check above.
    this.activity = null;

    activity.searchView = null;
    activity.cashierImage = null;
    activity.moreButton = null;
    activity.quantityDialog = null;
    activity.servingOrderDialog = null;
    activity.guestNoOrderDialog = null;
    activity.quantityOkButton = null;
    activity.servingOkButton = null;
    activity.guestNoOkButton = null;
    activity.servingPlusButton = null;
    activity.servingLabel = null;
    activity.servingMinusButton = null;
    activity.quantityPlusButton = null;
    activity.quantityLabel = null;
    activity.quantityMinusButton = null;
    activity.guestNoPlusButton = null;
    activity.guestNoLabel = null;
    activity.guestNoMinusButton = null;
    activity.chatButton = null;

    // Listeners are removed because each one captures the activity, and leaving them would keep
    // the activity reachable from the views.
    usersButton.setOnClickListener(null);
    usersButton = null;
    moreButton.setOnClickListener(null);
    moreButton = null;
    chatButton.setOnClickListener(null);
    chatButton = null;
    hamburgerMenuButton.setOnClickListener(null);
    hamburgerMenuButton = null;
  }
}
