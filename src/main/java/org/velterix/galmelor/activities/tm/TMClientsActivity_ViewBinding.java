/*
 * Binds a TMClientsActivity to its layout: the constructor fills four view fields and routes the
 * action button's clicks to onBackIconClick, and unbind clears them, once only.
 */
package org.velterix.galmelor.activities.tm;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView;

import org.osmdroid.views.MapView;
import org.velterix.galmelor.R;

public class TMClientsActivity_ViewBinding implements Unbinder {
  public TMClientsActivity target;

  public View navigationActionButtonView;

  @UiThread
  public TMClientsActivity_ViewBinding(TMClientsActivity target) {
    // The window's decor view is the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TMClientsActivity_ViewBinding(final TMClientsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the string names the
    // field in that error.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", BottomNavigationView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager2.class);
    target.navigationTitle = Utils.findRequiredViewAsType(source, R.id.navigation_title, "field 'navigationTitle'", TextView.class);
    target.mMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'mMap'", MapView.class);
    view = Utils.findRequiredView(source, R.id.navigation_action_button, "method 'onBackIconClick'");
    // Kept here so unbind can remove the listener.
    navigationActionButtonView = view;
    // Clicks in quick succession are dropped, so a double tap calls onBackIconClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackIconClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMClientsActivity target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.navigationTitle = null;
    target.mMap = null;

    navigationActionButtonView.setOnClickListener(null);
    navigationActionButtonView = null;
  }
}
