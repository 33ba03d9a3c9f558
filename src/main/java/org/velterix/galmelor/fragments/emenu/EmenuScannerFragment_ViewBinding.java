/*
 * Wires the scanner fragment's fields to views in its inflated layout and routes three button
 * clicks back to it. The constructor looks up every required view by id, casts it to the field's
 * type and stores it on the fragment. The remove-table, find-again and set-table views also get
 * click listeners that call the fragment's handler methods, and these views are kept in this
 * object's own fields. unbind must run once, after the constructor. It nulls the fragment's view
 * fields and detaches those three listeners so nothing keeps holding the old view hierarchy.
 */
package org.velterix.galmelor.fragments.emenu;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ContentViewFlipper;

public class EmenuScannerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, and that is how a second unbind call is
   * detected.
   */
  public EmenuScannerFragment target;

  /**
   * Kept only so unbind can detach the click listener set on this view.
   */
  public View viewRemoveTable;

  public View viewFindAgain;

  public View viewSetTable;

  @UiThread
  public EmenuScannerFragment_ViewBinding(final EmenuScannerFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails, using the quoted description, if the id is missing from source
    // or the view has another type, so the layout must contain all of these ids.
    target.flipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper1, "field 'flipper'", ContentViewFlipper.class);
    target.scannerLayout = Utils.findRequiredViewAsType(source, R.id.scanner_layout, "field 'scannerLayout'", FrameLayout.class);
    target.roomLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_room, "field 'roomLinearLayout'", LinearLayout.class);
    target.tableLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_table, "field 'tableLinearLayout'", LinearLayout.class);
    target.guestLinearLayout = Utils.findRequiredViewAsType(source, R.id.linear_guest, "field 'guestLinearLayout'", LinearLayout.class);
    target.tableTextView = Utils.findRequiredViewAsType(source, R.id.table, "field 'tableTextView'", TextView.class);
    target.roomTextView = Utils.findRequiredViewAsType(source, R.id.room, "field 'roomTextView'", TextView.class);
    target.guestsTextView = Utils.findRequiredViewAsType(source, R.id.guests, "field 'guestsTextView'", TextView.class);
    target.notFoundTextView = Utils.findRequiredViewAsType(source, R.id.not_found, "field 'notFoundTextView'", TextView.class);
    target.roomLabelTextView = Utils.findRequiredViewAsType(source, R.id.room_label, "field 'roomLabelTextView'", TextView.class);
    target.titleLabelTextView = Utils.findRequiredViewAsType(source, R.id.table_label, "field 'titleLabelTextView'", TextView.class);
    target.searchingTextView = Utils.findRequiredViewAsType(source, R.id.text_searching_by_camera, "field 'searchingTextView'", TextView.class);
    target.searchByBeaconTextView = Utils.findRequiredViewAsType(source, R.id.search_by_beacon, "field 'searchByBeaconTextView'", TextView.class);
    // Clickable views are fetched as plain View first so the same instance can both receive the
    // listener and be cast into the fragment field; the description names the field and the method
    // for the error message.
    view = Utils.findRequiredView(source, R.id.button_remove_table, "field 'removeTableTextView' and method 'onRemoveTableButtonClick'");
    target.removeTableTextView = Utils.castView(view, R.id.button_remove_table, "field 'removeTableTextView'", TextView.class);
    viewRemoveTable = view;
    // The debouncing listener ignores taps that follow too closely, so one quick double tap calls
    // the handler once; the clicked view argument is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveTableButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_find_again, "field 'findAgainTextView' and method 'onFindAgainButtonClick'");
    target.findAgainTextView = Utils.castView(view, R.id.button_find_again, "field 'findAgainTextView'", TextView.class);
    viewFindAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindAgainButtonClick();
      }
    });
    target.scanCodeTextView = Utils.findRequiredViewAsType(source, R.id.scan_code, "field 'scanCodeTextView'", TextView.class);
    target.tableLabelTextView = Utils.findRequiredViewAsType(source, R.id.table_label_text, "field 'tableLabelTextView'", TextView.class);
    target.roomSpinner = Utils.findRequiredViewAsType(source, R.id.room_spinner, "field 'roomSpinner'", Spinner.class);
    target.tableSpinner = Utils.findRequiredViewAsType(source, R.id.table_spinner, "field 'tableSpinner'", Spinner.class);
    target.guestSpinner = Utils.findRequiredViewAsType(source, R.id.guest_spinner, "field 'guestSpinner'", Spinner.class);
    // tableLayout is stored as a plain View with no cast, so any view type with this id satisfies
    // it.
    target.tableLayout = Utils.findRequiredView(source, R.id.table_layout, "field 'tableLayout'");
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_set_table, "field 'setTableButton' and method 'onSetTableClick'");
    target.setTableButton = Utils.castView(view, R.id.button_set_table, "field 'setTableButton'", Button.class);
    viewSetTable = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetTableClick();
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'background'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuScannerFragment target = this.target;
    // A second unbind throws here; target is cleared before the fields so the state reads as
    // released from this point on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to views from the layout this binding was
    // built on.
    target.flipper = null;
    target.scannerLayout = null;
    target.roomLinearLayout = null;
    target.tableLinearLayout = null;
    target.guestLinearLayout = null;
    target.tableTextView = null;
    target.roomTextView = null;
    target.guestsTextView = null;
    target.notFoundTextView = null;
    target.roomLabelTextView = null;
    target.titleLabelTextView = null;
    target.searchingTextView = null;
    target.searchByBeaconTextView = null;
    target.removeTableTextView = null;
    target.findAgainTextView = null;
    target.scanCodeTextView = null;
    target.tableLabelTextView = null;
    target.roomSpinner = null;
    target.tableSpinner = null;
    target.guestSpinner = null;
    target.tableLayout = null;
    target.titleTextView = null;
    target.setTableButton = null;
    target.background = null;

    // The anonymous listeners capture the fragment, so removing them from the views breaks that
    // reference as well as stopping clicks.
    viewRemoveTable.setOnClickListener(null);
    viewRemoveTable = null;
    viewFindAgain.setOnClickListener(null);
    viewFindAgain = null;
    viewSetTable.setOnClickListener(null);
    viewSetTable = null;
  }
}
