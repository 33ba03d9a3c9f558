/*
 * Fills eleven view fields of TablesPopupActivity by looking up their ids under a root view, which
 * by default is the activity window's decor view. This includes the table pager, menu,
 * table-number input, the two lockable scroll views, the guest controls and the table-zero button.
 * No click listeners are set here. unbind nulls the same eleven fields and refuses to run twice.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.tables.HorizontalLockableScrollView;
import org.velterix.galmelor.adapters.tables.LockableScrollView;

public class TablesPopupActivity_ViewBinding implements Unbinder {
  public TablesPopupActivity target;

  @UiThread
  public TablesPopupActivity_ViewBinding(TablesPopupActivity target) {
    // The one-argument form searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TablesPopupActivity_ViewBinding(TablesPopupActivity target, View source) {
    this.target = target;

    // Every lookup is required, so a layout missing any of these ids fails at bind time with an
    // error naming the field.
    target.page = Utils.findRequiredViewAsType(source, R.id.tables_pager, "field 'page'", RelativeLayout.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'frameLayout'", FrameLayout.class);
    target.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", RelativeLayout.class);
    target.tableNumberInput = Utils.findRequiredViewAsType(source, R.id.edit_table_number, "field 'tableNumberInput'", EditText.class);
    // The two scroll views must be the project's lockable subclasses; a plain ScrollView under
    // these ids fails the type check.
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalLockableScrollView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", LockableScrollView.class);
    target.guestLayout = Utils.findRequiredViewAsType(source, R.id.guest_layout, "field 'guestLayout'", LinearLayout.class);
    target.guestDown = Utils.findRequiredViewAsType(source, R.id.guest_down, "field 'guestDown'", ImageView.class);
    target.guestUp = Utils.findRequiredViewAsType(source, R.id.guest_up, "field 'guestUp'", ImageView.class);
    target.guests = Utils.findRequiredViewAsType(source, R.id.guests, "field 'guests'", TextView.class);
    target.tableZeroView = Utils.findRequiredViewAsType(source, R.id.table_zero, "field 'tableZeroView'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TablesPopupActivity target = this.target;
    // The target is cleared before the fields, so a repeated call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views after unbinding.
    target.page = null;
    target.frameLayout = null;
    target.menuLayout = null;
    target.tableNumberInput = null;
    target.horizontalScrollView = null;
    target.scrollView = null;
    target.guestLayout = null;
    target.guestDown = null;
    target.guestUp = null;
    target.guests = null;
    target.tableZeroView = null;
  }
}
