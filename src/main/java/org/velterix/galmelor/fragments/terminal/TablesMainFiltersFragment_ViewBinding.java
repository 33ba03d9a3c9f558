/*
 * Assigns all twenty-two view fields of TablesMainFiltersFragment from its inflated layout and
 * nulls them on unbind. No click listeners are set here. The fragment attaches them itself in
 * onViewCreated, which reads these fields and so needs this binding to have run first. Unbinding
 * twice throws.
 */
package org.velterix.galmelor.fragments.terminal;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TablesMainFiltersFragment_ViewBinding implements Unbinder {
  public TablesMainFiltersFragment target;

  @UiThread
  public TablesMainFiltersFragment_ViewBinding(TablesMainFiltersFragment target, View source) {
    // Kept so that unbind can reach the fields; a null here also marks that unbind has already
    // run.
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class, and the quoted
    // text names the field in the error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ListView.class);
    target.editButton = Utils.findRequiredViewAsType(source, R.id.edit_button, "field 'editButton'", LinearLayout.class);
    // The zoom controls are bound as ImageView, since the fragment only sets click listeners on
    // them.
    target.scaleDown = Utils.findRequiredViewAsType(source, R.id.scale_down, "field 'scaleDown'", ImageView.class);
    target.scaleUp = Utils.findRequiredViewAsType(source, R.id.scale_up, "field 'scaleUp'", ImageView.class);
    // These are the containers that the fragment shows and hides in handleEditButton.
    target.tableSettingContainer = Utils.findRequiredViewAsType(source, R.id.table_settings_container, "field 'tableSettingContainer'", LinearLayout.class);
    target.endLayout = Utils.findRequiredViewAsType(source, R.id.end_layout, "field 'endLayout'", RelativeLayout.class);
    // These are the type icons whose images updateTableTypeIcons swaps.
    target.tableSquare = Utils.findRequiredViewAsType(source, R.id.table_square, "field 'tableSquare'", ImageView.class);
    target.tableRound = Utils.findRequiredViewAsType(source, R.id.table_round, "field 'tableRound'", ImageView.class);
    target.tableRomb = Utils.findRequiredViewAsType(source, R.id.table_romb, "field 'tableRomb'", ImageView.class);
    // Typed as Button because the fragment sets text on hideButton.
    target.hideButton = Utils.findRequiredViewAsType(source, R.id.hide_button, "field 'hideButton'", Button.class);
    target.endButton = Utils.findRequiredViewAsType(source, R.id.end_button, "field 'endButton'", Button.class);
    // Width, height and chair controls come as down, up and value triplets; the value views are
    // TextViews so the fragment can write numbers into them.
    target.widthDown = Utils.findRequiredViewAsType(source, R.id.width_down, "field 'widthDown'", ImageView.class);
    target.widthUp = Utils.findRequiredViewAsType(source, R.id.width_up, "field 'widthUp'", ImageView.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.width, "field 'width'", TextView.class);
    // The height label and layout are bound separately because both are hidden for round and romb
    // tables.
    target.heightLabel = Utils.findRequiredViewAsType(source, R.id.height_label, "field 'heightLabel'", TextView.class);
    target.heightLayout = Utils.findRequiredViewAsType(source, R.id.height_layout, "field 'heightLayout'", RelativeLayout.class);
    target.heightDown = Utils.findRequiredViewAsType(source, R.id.height_down, "field 'heightDown'", ImageView.class);
    target.heightUp = Utils.findRequiredViewAsType(source, R.id.height_up, "field 'heightUp'", ImageView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.height, "field 'height'", TextView.class);
    target.chairDown = Utils.findRequiredViewAsType(source, R.id.chair_down, "field 'chairDown'", ImageView.class);
    target.chairUp = Utils.findRequiredViewAsType(source, R.id.chair_up, "field 'chairUp'", ImageView.class);
    target.chair = Utils.findRequiredViewAsType(source, R.id.chair, "field 'chair'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TablesMainFiltersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns a second unbind into the exception above.
    this.target = null;

    // Only the fragment's references are dropped; listeners the fragment set on these views are
    // not removed here.
    target.listView = null;
    target.editButton = null;
    target.scaleDown = null;
    target.scaleUp = null;
    target.tableSettingContainer = null;
    target.endLayout = null;
    target.tableSquare = null;
    target.tableRound = null;
    target.tableRomb = null;
    target.hideButton = null;
    target.endButton = null;
    target.widthDown = null;
    target.widthUp = null;
    target.width = null;
    target.heightLabel = null;
    target.heightLayout = null;
    target.heightDown = null;
    target.heightUp = null;
    target.height = null;
    target.chairDown = null;
    target.chairUp = null;
    target.chair = null;
  }
}
