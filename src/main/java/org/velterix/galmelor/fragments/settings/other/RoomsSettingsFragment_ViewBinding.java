/*
 * Connects RoomsSettingsFragment's default-room spinner and all-rooms checkbox to views in the
 * inflated layout and, when the layout has a back button, routes its clicks to onBackButtonClick.
 * unbind undoes this once and clears the fields.
 */
package org.velterix.galmelor.fragments.settings.other;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class RoomsSettingsFragment_ViewBinding implements Unbinder {
  public RoomsSettingsFragment target;

  public View backButtonView;

  @UiThread
  public RoomsSettingsFragment_ViewBinding(final RoomsSettingsFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with the quoted field name when the id is absent or the view has
    // another type.
    target.defaultRoomSpinner = Utils.findRequiredViewAsType(source, R.id.default_room, "field 'defaultRoomSpinner'", Spinner.class);
    target.allRoomsCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_all_rooms, "field 'allRoomsCheckBox'", CheckBox.class);
    // The back button is optional, matching @Optional on the handler, so layouts without it get no
    // listener.
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButtonView = view;
      // The debouncing listener drops rapid repeat clicks so returnToPreviousFragment is not run
      // twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.onBackButtonClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomsSettingsFragment target = this.target;
    // Target is nulled first, so a second unbind call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.defaultRoomSpinner = null;
    target.allRoomsCheckBox = null;

    if (this.backButtonView != null) {
      this.backButtonView.setOnClickListener(null);
      this.backButtonView = null;
    }
  }
}
