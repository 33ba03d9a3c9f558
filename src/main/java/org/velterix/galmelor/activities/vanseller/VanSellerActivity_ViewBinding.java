/*
 * Binds the views of a VanSellerActivity's layout to that activity's fields and sends clicks on
 * eight of them to its handler methods. The constructor looks up each view by id under a source
 * view, writes it into the target, and keeps the clickable ones in this object's own fields.
 * Utils.findRequiredView and findRequiredViewAsType throw if an id is absent or has the wrong
 * type. The description string passed with each lookup names the field and method in that error.
 * unbind reverses the work and may run only once; a second call throws IllegalStateException.
 */
package org.velterix.galmelor.activities.vanseller;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;

import org.osmdroid.views.MapView;
import org.velterix.galmelor.R;

public class VanSellerActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity, or null once unbind has run; unbind uses null to mean the bindings are
   * already cleared.
   */
  public VanSellerActivity target;

  /**
   * Each clickable view is kept here as well as on the target, so unbind can detach its listener
   * after the target's fields have been nulled.
   */
  public View navigationActionButtonView;

  public View navigationBackButtonView;

  public View mapIconView;

  public View previousView;

  public View nextView;

  public View navigationView;

  public View usersButtonView;

  public View moreView;

  @UiThread
  public VanSellerActivity_ViewBinding(VanSellerActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VanSellerActivity_ViewBinding(final VanSellerActivity target, View source) {
    this.target = target;

    View view;
    // The description text appears only in the exception thrown when the navigation_action_button
    // id cannot be found.
    view = Utils.findRequiredView(source, R.id.navigation_action_button, "field 'navigationActionButtonView' and method 'onHamburgerMenuClick'");
    target.navigationActionButtonView = view;
    navigationActionButtonView = view;
    // A DebouncingOnClickListener ignores a second click that arrives before ButterKnife
    // re-enables clicks, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHamburgerMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation_back_button, "field 'navigationBackButtonView' and method 'onBackClick'");
    target.navigationBackButtonView = view;
    navigationBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    // Bound without a click listener, so no field in this object keeps this view.
    target.navigationTitleTextView = Utils.findRequiredViewAsType(source, R.id.navigation_title, "field 'navigationTitleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.map_icon, "field 'mapIcon' and method 'onMapClick'");
    // The field and the id differ in name here: the map_icon view goes to target.mapIcon, and its
    // click calls onMapClick.
    target.mapIcon = view;
    mapIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapClick();
      }
    });
    target.additionalInfoLayout = Utils.findRequiredViewAsType(source, R.id.additional_info_layout, "field 'additionalInfoLayout'", RelativeLayout.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressTextView'", TextView.class);
    target.clientTextView = Utils.findRequiredViewAsType(source, R.id.client, "field 'clientTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.previous, "field 'previousImageView' and method 'onPreviousClick'");
    // The view is found once and then cast for the typed field, while the untyped reference is
    // kept for removing the listener later.
    target.previousImageView = Utils.castView(view, R.id.previous, "field 'previousImageView'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextImageView' and method 'onNextClick'");
    target.nextImageView = Utils.castView(view, R.id.next, "field 'nextImageView'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navigation, "field 'navigationImageView' and method 'onNavigationClick'");
    target.navigationImageView = Utils.castView(view, R.id.navigation, "field 'navigationImageView'", ImageView.class);
    navigationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavigationClick();
      }
    });
    // The users_button view is stored in the target's cashierImage field as a CircularImageView,
    // and its click calls onUserClick.
    view = Utils.findRequiredView(source, R.id.users_button, "field 'cashierImage' and method 'onUserClick'");
    target.cashierImage = Utils.castView(view, R.id.users_button, "field 'cashierImage'", CircularImageView.class);
    usersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.more, "field 'clientButton' and method 'onMoreClick'");
    // The view with id more goes into the target's clientButton field, but its click calls
    // onMoreClick.
    target.clientButton = view;
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreClick();
      }
    });
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    // The map is an osmdroid MapView, looked up the same way as the other views and not configured
    // here.
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VanSellerActivity target = this.target;
    // Guards against a double unbind; target is read into a local first so the fields below can
    // still be cleared through it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so a repeated call stops at the guard above.
    this.target = null;

    // Drops every view reference the binding placed on the activity, including the fields that
    // have no listener.
    target.navigationActionButtonView = null;
    target.navigationBackButtonView = null;
    target.navigationTitleTextView = null;
    target.mapIcon = null;
    target.additionalInfoLayout = null;
    target.addressTextView = null;
    target.clientTextView = null;
    target.previousImageView = null;
    target.nextImageView = null;
    target.navigationImageView = null;
    target.cashierImage = null;
    target.progressBar = null;
    target.clientButton = null;
    target.searchView = null;
    target.mMap = null;

    // Each anonymous listener captures the target, so detaching it removes the view's reference
    // back to the activity.
    navigationActionButtonView.setOnClickListener(null);
    navigationActionButtonView = null;
    navigationBackButtonView.setOnClickListener(null);
    navigationBackButtonView = null;
    mapIconView.setOnClickListener(null);
    mapIconView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    navigationView.setOnClickListener(null);
    navigationView = null;
    usersButtonView.setOnClickListener(null);
    usersButtonView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
