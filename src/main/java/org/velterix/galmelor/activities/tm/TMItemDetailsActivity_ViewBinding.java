/*
 * Connects TMItemDetailsActivity to its layout with Butter Knife. The constructor finds each view
 * by id, stores the labels, navigation bar and pager in the activity's fields, and wires the back
 * and remove buttons to the activity's click methods. unbind undoes both steps and may run only
 * once.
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

import org.velterix.galmelor.R;

public class TMItemDetailsActivity_ViewBinding implements Unbinder {
  public TMItemDetailsActivity activity;

  /**
   * Kept so unbind can detach the listener, because the activity has no field for this view.
   */
  public View backButton;

  public View removeOrderItemButton;

  @UiThread
  public TMItemDetailsActivity_ViewBinding(TMItemDetailsActivity activity) {
    // Binds against the window's decor view, so the activity's content view must already be set or
    // the required lookups throw.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public TMItemDetailsActivity_ViewBinding(final TMItemDetailsActivity activity, View source) {
    this.activity = activity;

    // Each required lookup throws IllegalStateException if the id is missing or the view has the
    // wrong type. The quoted string only names the target in that message.
    activity.nameLabel = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'nameLabel'", TextView.class);
    activity.sizeLabel = Utils.findRequiredViewAsType(source, R.id.item_size, "field 'sizeLabel'", TextView.class);
    activity.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", BottomNavigationView.class);
    activity.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager2.class);
    View view;
    view = Utils.findRequiredView(source, R.id.navigation_action_button, "method 'onBackIconClick'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onBackIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remove_orderitem, "method 'onRemoveOrderItemClicked'");
    removeOrderItemButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onRemoveOrderItemClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TMItemDetailsActivity activity = this.activity;
    // this.activity is nulled next, so a second unbind call throws here instead of clearing the
    // views twice.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.nameLabel = null;
    activity.sizeLabel = null;
    activity.tabLayout = null;
    activity.viewPager = null;

    backButton.setOnClickListener(null);
    backButton = null;
    removeOrderItemButton.setOnClickListener(null);
    removeOrderItemButton = null;
  }
}
