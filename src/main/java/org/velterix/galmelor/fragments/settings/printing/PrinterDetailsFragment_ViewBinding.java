/*
 * Binds a printer-settings fragment to its inflated layout in the ButterKnife style. The
 * constructor looks up each view by id in the source view and stores it in a field of the
 * fragment. It hooks thirteen buttons to the fragment's handlePrinterButton and a long click on
 * the sound checkbox to playSound. unbind later nulls those fields and detaches the listeners. The
 * expected order is one construction followed by one unbind, since a second unbind throws.
 */
package org.velterix.galmelor.fragments.settings.printing;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class PrinterDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here as its "already cleared" marker.
   */
  public PrinterDetailsFragment target;

  /**
   * These view fields exist only so unbind can find each view again and remove the listener it was
   * given. Most of these buttons have no matching field in the fragment.
   */
  public View viewPrinterSearch;

  public View viewReportDaily;

  public View viewReportMonthly;

  public View viewReportCustom;

  public View viewCommandTest;

  public View viewSetHeader;

  public View viewCommandCancel;

  public View viewSetVat;

  public View viewCommandStatus;

  public View viewReportDailyData;

  public View viewLoginCashier;

  public View viewLogoutCashier;

  public View viewPrinterTest;

  /**
   * Unlike the other thirteen, this view carries a long-click listener, so unbind clears that
   * listener instead of a click listener.
   */
  public View viewModeSound;

  /**
   * Marked UiThread because it reads views and sets listeners on them, which Android expects on
   * the main thread.
   */
  @UiThread
  public PrinterDetailsFragment_ViewBinding(final PrinterDetailsFragment target, View source) {
    this.target = target;

    // A single local is reused for every view that gets a listener, and it is reassigned before
    // each use.
    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type. The quoted text only names the field in that error message.
    target.textViewFrom = Utils.findRequiredViewAsType(source, R.id.from, "field 'textViewFrom'", TextView.class);
    target.textViewTo = Utils.findRequiredViewAsType(source, R.id.to, "field 'textViewTo'", TextView.class);
    target.printerNameAndStatus = Utils.findRequiredViewAsType(source, R.id.printer_status, "field 'printerNameAndStatus'", TextView.class);
    target.deletePrinter = Utils.findRequiredView(source, R.id.button_printer_delete, "field 'deletePrinter'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.printer_details_scroll_view, "field 'scrollView'", ScrollView.class);
    target.confirmBlock = Utils.findRequiredView(source, R.id.confirm_block, "field 'confirmBlock'");
    target.allRoomsCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_all_rooms, "field 'allRoomsCheckBox'", CheckBox.class);
    target.allTargetsCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_all_targets, "field 'allTargetsCheckBox'", CheckBox.class);
    target.modeBlockLayout = Utils.findRequiredView(source, R.id.mode_block, "field 'modeBlockLayout'");
    // Optional lookups leave the field null when this layout has no such id, so the fragment must
    // null-check these fields before using them.
    target.modeEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.mode_enable_checkbox, "field 'modeEnableCheckbox'", ImageView.class);
    target.modeItemPlacesEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.mode_item_places_enable_checkbox, "field 'modeItemPlacesEnableCheckbox'", ImageView.class);
    target.modeOnlineDeliveriesEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.mode_online_deliveries_enable_checkbox, "field 'modeOnlineDeliveriesEnableCheckbox'", ImageView.class);
    target.modePrinterOptionsEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.mode_printer_options_enable_checkbox, "field 'modePrinterOptionsEnableCheckbox'", ImageView.class);
    // Plain findViewById also yields null when the id is absent, but it does no type check and
    // gives no description.
    target.modeItemPlacesBlockLayout = source.findViewById(R.id.mode_item_places_block);
    target.modeOnlineDeliveriesBlockLayout = source.findViewById(R.id.mode_online_deliveries_block);
    target.modePrinterOptionsBlockLayout = source.findViewById(R.id.mode_printer_options_block);
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    // Optional like the mode blocks above: null when the inflated layout has no separator.
    target.deletePrinterLayoutSeparator = source.findViewById(R.id.button_printer_delete_separator);
    target.roomsEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.rooms_enable_checkbox, "field 'roomsEnableCheckbox'", ImageView.class);
    target.targetsEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.targets_enable_checkbox, "field 'targetsEnableCheckbox'", ImageView.class);
    target.roomsListLayout = Utils.findRequiredViewAsType(source, R.id.rooms_list_layout, "field 'roomsListLayout'", LinearLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.textview_setting_title, "field 'titleTextView'", TextView.class);
    // Optional, unlike titleTextView above, which must exist.
    target.titleTMTextView = Utils.findOptionalViewAsType(source, R.id.textview_title, "field 'titleTMTextView'", TextView.class);
    target.allPlacesCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox_always, "field 'allPlacesCheckBox'", CheckBox.class);
    target.placesListLayout = Utils.findRequiredViewAsType(source, R.id.places_list_layout, "field 'placesListLayout'", LinearLayout.class);
    target.placeEnableCheckbox = Utils.findOptionalViewAsType(source, R.id.place_enable_checkbox, "field 'placeEnableCheckbox'", ImageView.class);
    target.targetsListLayout = Utils.findRequiredViewAsType(source, R.id.targets_list_layout, "field 'targetsListLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.search_progress, "field 'progressBar'", ProgressBar.class);
    // Only the search button is both stored in the fragment and wired to a handler. Its
    // description names the field and the method for the error text.
    view = Utils.findRequiredView(source, R.id.button_printer_search, "field 'buttonPrinterSearch' and method 'handlePrinterButton'");
    target.buttonPrinterSearch = view;
    viewPrinterSearch = view;
    // The debouncing listener filters rapid repeat clicks before calling doClick. All thirteen
    // buttons share handlePrinterButton, which has to tell them apart by the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    // From here on each button gets only a listener and no fragment field, so the fragment reaches
    // it only through the v passed to handlePrinterButton.
    view = Utils.findRequiredView(source, R.id.printer_command_report_daily, "method 'handlePrinterButton'");
    viewReportDaily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_report_monthly, "method 'handlePrinterButton'");
    viewReportMonthly = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_report_custom, "method 'handlePrinterButton'");
    viewReportCustom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    // This printer_command_test button is a different view from the printer_test button wired
    // further down, even though both go to the same handler.
    view = Utils.findRequiredView(source, R.id.printer_command_test, "method 'handlePrinterButton'");
    viewCommandTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_set_header, "method 'handlePrinterButton'");
    viewSetHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_cancel, "method 'handlePrinterButton'");
    viewCommandCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_set_vat, "method 'handlePrinterButton'");
    viewSetVat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_status, "method 'handlePrinterButton'");
    viewCommandStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_command_report_daily_data, "method 'handlePrinterButton'");
    viewReportDailyData = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    // The cashier login and logout buttons are wired exactly like the report commands, so
    // handlePrinterButton covers them too.
    view = Utils.findRequiredView(source, R.id.printer_login_cashier, "method 'handlePrinterButton'");
    viewLoginCashier = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_logout_cashier, "method 'handlePrinterButton'");
    viewLogoutCashier = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.printer_test, "method 'handlePrinterButton'");
    viewPrinterTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handlePrinterButton(v);
      }
    });
    // The sound checkbox gets only a long-click listener, so its ordinary tap keeps the checkbox's
    // own behaviour.
    view = Utils.findRequiredView(source, R.id.checkbox_mode_sound, "method 'playSound'");
    viewModeSound = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // playSound's boolean becomes the long-click result. True consumes the event, and false
        // lets Android treat the press as a click as well.
        return target.playSound();
      }
    });
  }

  /**
   * CallSuper: a subclass that overrides unbind must still call this one, or the views and
   * listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first, so the field can be cleared at once while the local
    // is used to null the fragment's fields.
    PrinterDetailsFragment target = this.target;
    // A second unbind, or one after a failed construction left target null, ends here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets a destroyed view hierarchy be collected while the
    // fragment object itself lives on.
    target.textViewFrom = null;
    target.textViewTo = null;
    target.printerNameAndStatus = null;
    target.deletePrinter = null;
    target.scrollView = null;
    target.confirmBlock = null;
    target.allRoomsCheckBox = null;
    target.allTargetsCheckBox = null;
    target.modeBlockLayout = null;
    target.modeEnableCheckbox = null;
    target.modeItemPlacesEnableCheckbox = null;
    target.modeOnlineDeliveriesEnableCheckbox = null;
    target.modePrinterOptionsEnableCheckbox = null;
    target.modeItemPlacesBlockLayout = null;
    target.modeOnlineDeliveriesBlockLayout = null;
    target.modePrinterOptionsBlockLayout = null;
    target.viewFlipper = null;
    target.deletePrinterLayoutSeparator = null;
    target.roomsEnableCheckbox = null;
    target.targetsEnableCheckbox = null;
    target.roomsListLayout = null;
    target.titleTextView = null;
    target.titleTMTextView = null;
    target.allPlacesCheckBox = null;
    target.placesListLayout = null;
    target.placeEnableCheckbox = null;
    target.targetsListLayout = null;
    target.progressBar = null;
    // Only the fragment's reference is cleared here. The search button's listener is removed below
    // through viewPrinterSearch.
    target.buttonPrinterSearch = null;

    // Each anonymous listener holds the target, so removing the listeners drops that reference
    // from views that may outlive the fragment.
    viewPrinterSearch.setOnClickListener(null);
    viewPrinterSearch = null;
    viewReportDaily.setOnClickListener(null);
    viewReportDaily = null;
    viewReportMonthly.setOnClickListener(null);
    viewReportMonthly = null;
    viewReportCustom.setOnClickListener(null);
    viewReportCustom = null;
    viewCommandTest.setOnClickListener(null);
    viewCommandTest = null;
    viewSetHeader.setOnClickListener(null);
    viewSetHeader = null;
    viewCommandCancel.setOnClickListener(null);
    viewCommandCancel = null;
    viewSetVat.setOnClickListener(null);
    viewSetVat = null;
    viewCommandStatus.setOnClickListener(null);
    viewCommandStatus = null;
    viewReportDailyData.setOnClickListener(null);
    viewReportDailyData = null;
    viewLoginCashier.setOnClickListener(null);
    viewLoginCashier = null;
    viewLogoutCashier.setOnClickListener(null);
    viewLogoutCashier = null;
    viewPrinterTest.setOnClickListener(null);
    viewPrinterTest = null;
    // Cleared with setOnLongClickListener to match how this view was wired. Setting a null click
    // listener would leave the long-click listener and its reference to the target in place.
    viewModeSound.setOnLongClickListener(null);
    viewModeSound = null;
  }
}
