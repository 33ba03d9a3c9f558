/*
 * Connects StartEmenuSettingsFragment's view fields to views looked up by id in the inflated
 * layout: the menu container and scroll view, five colour image views, room and table spinners,
 * the mode description, and the timer, start checkbox, mode spinner, options table and run button.
 * Every lookup is required, so the constructor fails if the layout lacks any of these ids. unbind
 * sets each field back to null and may run only once per binding.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class StartEmenuSettingsFragment_ViewBinding implements Unbinder {
  public StartEmenuSettingsFragment target;

  @UiThread
  public StartEmenuSettingsFragment_ViewBinding(StartEmenuSettingsFragment target, View source) {
    this.target = target;

    // Each typed lookup fails with the quoted field name when the id is missing or the view is not
    // of the given class.
    target.menuContainer = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'menuContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroller, "field 'scrollView'", ScrollView.class);
    target.green = Utils.findRequiredViewAsType(source, R.id.green, "field 'green'", ImageView.class);
    target.blue = Utils.findRequiredViewAsType(source, R.id.blue, "field 'blue'", ImageView.class);
    target.pink = Utils.findRequiredViewAsType(source, R.id.pink, "field 'pink'", ImageView.class);
    target.yellow = Utils.findRequiredViewAsType(source, R.id.yellow, "field 'yellow'", ImageView.class);
    target.red = Utils.findRequiredViewAsType(source, R.id.red, "field 'red'", ImageView.class);
    target.roomSpinner = Utils.findRequiredViewAsType(source, R.id.room_spinner, "field 'roomSpinner'", Spinner.class);
    target.tableSpinner = Utils.findRequiredViewAsType(source, R.id.table_spinner, "field 'tableSpinner'", Spinner.class);
    // Looked up without a type check, so the field receives whatever view carries that id.
    target.tableLayout = Utils.findRequiredView(source, R.id.table_layout, "field 'tableLayout'");
    target.modeDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.mode_description, "field 'modeDescriptionTextView'", TextView.class);
    target.emenuTimer = Utils.findRequiredViewAsType(source, R.id.emenu_timer, "field 'emenuTimer'", Spinner.class);
    target.emenuStart = Utils.findRequiredViewAsType(source, R.id.checkbox_emenu_start, "field 'emenuStart'", CheckBox.class);
    target.emenuStartLabel = Utils.findRequiredViewAsType(source, R.id.emenu_timer_label, "field 'emenuStartLabel'", TextView.class);
    target.emenuModeSpinner = Utils.findRequiredViewAsType(source, R.id.emenu_mode_spinner, "field 'emenuModeSpinner'", Spinner.class);
    target.emenuOptionsLayout = Utils.findRequiredViewAsType(source, R.id.emenu_options_layout, "field 'emenuOptionsLayout'", TableLayout.class);
    target.buttonEmenu = Utils.findRequiredViewAsType(source, R.id.button_setting_run_emenu, "field 'buttonEmenu'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StartEmenuSettingsFragment target = this.target;
    // A second unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference keeps the fragment from holding its old views after they are
    // torn down.
    target.menuContainer = null;
    target.scrollView = null;
    target.green = null;
    target.blue = null;
    target.pink = null;
    target.yellow = null;
    target.red = null;
    target.roomSpinner = null;
    target.tableSpinner = null;
    target.tableLayout = null;
    target.modeDescriptionTextView = null;
    target.emenuTimer = null;
    target.emenuStart = null;
    target.emenuStartLabel = null;
    target.emenuModeSpinner = null;
    target.emenuOptionsLayout = null;
    target.buttonEmenu = null;
  }
}
