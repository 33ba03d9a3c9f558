/*
 * Connects a CustomizeOrderItemOptionsFragment to its inflated layout. The constructor looks up
 * each required view in the source hierarchy by resource id, assigns it to the matching fragment
 * field, and attaches debounced click listeners that forward to the fragment's handler methods.
 * Views that carry a click handler are also kept in this object's own fields, because unbind needs
 * them to detach those listeners. The intended order is one construction, on the UI thread, then
 * exactly one unbind; a second unbind throws IllegalStateException because the target reference is
 * already null.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class CustomizeOrderItemOptionsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  public CustomizeOrderItemOptionsFragment target;

  /**
   * This and the following View fields hold the same objects that received listeners in the
   * constructor, so unbind can call setOnClickListener(null) on each of them.
   */
  public View foodAlertButtonView;

  public View startAtView;

  public View stopAtView;

  public View servingOrderMinusView;

  public View servingOrderPlusView;

  public View splitMinusView;

  public View splitPlusView;

  public View portionsMinusView;

  public View portionsPlusView;

  public View platesMinusView;

  public View platesPlusView;

  public View guestNoMinusView;

  public View guestNoPlusView;

  public View removeCodeView;

  public View removeOrderItemView;

  /**
   * Every listed id must exist in source; a missing view or a wrong type makes the lookup fail
   * with an exception whose message uses the quoted description string, so the fragment is never
   * left half-bound without notice.
   */
  @UiThread
  public CustomizeOrderItemOptionsFragment_ViewBinding(CustomizeOrderItemOptionsFragment target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a click listener and a stored reference; it is
    // reassigned before every use.
    View view;
    target.targetSpinner = Utils.findRequiredViewAsType(source, R.id.place_type_options, "field 'targetSpinner'", Spinner.class);
    target.servingOrderInput = Utils.findRequiredViewAsType(source, R.id.edit_serve_queue_edittext, "field 'servingOrderInput'", TextView.class);
    target.splitItemInput = Utils.findRequiredViewAsType(source, R.id.edit_split, "field 'splitItemInput'", TextView.class);
    target.platesItemInput = Utils.findRequiredViewAsType(source, R.id.edit_plates, "field 'platesItemInput'", TextView.class);
    target.guesNoItemInput = Utils.findRequiredViewAsType(source, R.id.edit_guest_no, "field 'guesNoItemInput'", TextView.class);
    target.portionsItemInput = Utils.findRequiredViewAsType(source, R.id.edit_portions, "field 'portionsItemInput'", TextView.class);
    target.splitItemLayout = Utils.findRequiredViewAsType(source, R.id.split_item_layout, "field 'splitItemLayout'", LinearLayout.class);
    target.servingOrderLayout = Utils.findRequiredViewAsType(source, R.id.serving_order_layout, "field 'servingOrderLayout'", LinearLayout.class);
    target.targetLayout = Utils.findRequiredViewAsType(source, R.id.target_layout, "field 'targetLayout'", LinearLayout.class);
    target.progressStatusLayout = Utils.findRequiredViewAsType(source, R.id.progress_status_layout, "field 'progressStatusLayout'", LinearLayout.class);
    target.platesLayout = Utils.findRequiredViewAsType(source, R.id.number_of_plates_layout, "field 'platesLayout'", LinearLayout.class);
    target.portionLayout = Utils.findRequiredViewAsType(source, R.id.number_of_portions_layout, "field 'portionLayout'", LinearLayout.class);
    target.guestNoLayout = Utils.findRequiredViewAsType(source, R.id.number_of_guest_no_layout, "field 'guestNoLayout'", LinearLayout.class);
    target.progressStatusSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_progress_status, "field 'progressStatusSpinner'", Spinner.class);
    target.buttonRemoveLayout = Utils.findRequiredViewAsType(source, R.id.layout_button_remove, "field 'buttonRemoveLayout'", TableRow.class);
    // Looked up as a plain View first so the same object can get the click listener, then cast to
    // ImageButton for the fragment field; a view of another type fails in castView.
    view = Utils.findRequiredView(source, R.id.food_alert_button, "field 'foodAlertButton' and method 'foodAlert'");
    target.foodAlertButton = Utils.castView(view, R.id.food_alert_button, "field 'foodAlertButton'", ImageButton.class);
    foodAlertButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread runs the re-enable it
    // posts, so a fast double tap reaches foodAlert only once; the anonymous listener captures
    // target, which is why unbind later removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.foodAlert();
      }
    });
    // These three are bound as plain View with no cast, so any view type with these ids is
    // accepted.
    target.startAtLayout = Utils.findRequiredView(source, R.id.start_at_layout, "field 'startAtLayout'");
    target.stopAtLayout = Utils.findRequiredView(source, R.id.stop_at_layout, "field 'stopAtLayout'");
    target.timePriceLayout = Utils.findRequiredView(source, R.id.time_price_layout, "field 'timePriceLayout'");
    target.timeValueTextView = Utils.findRequiredViewAsType(source, R.id.time_value, "field 'timeValueTextView'", TextView.class);
    target.priceValueTextView = Utils.findRequiredViewAsType(source, R.id.price_value, "field 'priceValueTextView'", TextView.class);
    // Same pattern as the food alert button: find, cast to Button, remember for unbind, then route
    // clicks to onStartAtClicked.
    view = Utils.findRequiredView(source, R.id.start_at, "field 'startAt' and method 'onStartAtClicked'");
    target.startAt = Utils.castView(view, R.id.start_at, "field 'startAt'", Button.class);
    startAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartAtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.stop_at, "field 'stopAt' and method 'onStopAtClicked'");
    target.stopAt = Utils.castView(view, R.id.stop_at, "field 'stopAt'", Button.class);
    stopAtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStopAtClicked();
      }
    });
    // buttonCode is bound without a listener here; only the separate remove-code button further
    // down gets a click handler.
    target.codeLayout = Utils.findRequiredView(source, R.id.code_assigned_layout, "field 'codeLayout'");
    target.buttonCode = Utils.findRequiredViewAsType(source, R.id.code_assigned, "field 'buttonCode'", Button.class);
    target.timeSettlePriceLayout = Utils.findRequiredViewAsType(source, R.id.settle_price_layout, "field 'timeSettlePriceLayout'", LinearLayout.class);
    target.timeSettleValueTextView = Utils.findRequiredViewAsType(source, R.id.time_settle_value, "field 'timeSettleValueTextView'", TextView.class);
    target.priceSettleValueTextView = Utils.findRequiredViewAsType(source, R.id.price_settle_value, "field 'priceSettleValueTextView'", TextView.class);
    target.orderSettleLayout = Utils.findRequiredViewAsType(source, R.id.settle_order_layout, "field 'orderSettleLayout'", LinearLayout.class);
    target.orderSettleNoTextView = Utils.findRequiredViewAsType(source, R.id.order_settle_value, "field 'orderSettleNoTextView'", TextView.class);
    // From here on, each button is bound only for its click handler: the fragment gets no field
    // for it, and the reference lives solely in this object until unbind.
    view = Utils.findRequiredView(source, R.id.button_serve_queue_minus, "method 'onServingOrderMinusClicked'");
    servingOrderMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onServingOrderMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_serve_queue_plus, "method 'onServingOrderPlusClicked'");
    servingOrderPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onServingOrderPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_split_minus, "method 'onSplitMinusClicked'");
    splitMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSplitMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_split_plus, "method 'onSplitPlusClicked'");
    splitPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSplitPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_portions_minus, "method 'onPortionsMinusClicked'");
    portionsMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPortionsMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_portions_plus, "method 'onPortionsPlusClicked'");
    portionsPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPortionsPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_plates_minus, "method 'onPlatesMinusClicked'");
    platesMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlatesMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_plates_plus, "method 'onPlatesPlusClicked'");
    platesPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPlatesPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_quest_no_minus, "method 'onGuestNoMinusClicked'");
    guestNoMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGuestNoMinusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_guest_no_plus, "method 'onGuestNoPlusClicked'");
    guestNoPlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGuestNoPlusClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remove_code, "method 'onRemoveCodeClicked'");
    removeCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveCodeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_remove_orderitem, "method 'onRemoveOrderItemClicked'");
    removeOrderItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveOrderItemClicked();
      }
    });
  }

  /**
   * Clears state in a fixed order: take the target, reject a second call, drop this.target, null
   * the fragment's view fields, then detach every listener.
   */
  @Override
  @CallSuper
  public void unbind() {
    CustomizeOrderItemOptionsFragment target = this.target;
    // On a second call this.target is already null, so the call throws here before touching any
    // view field; the listener fields are never reached twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these releases the fragment's references to the old view hierarchy, so the views can
    // be freed once the fragment's view is destroyed.
    target.targetSpinner = null;
    target.servingOrderInput = null;
    target.splitItemInput = null;
    target.platesItemInput = null;
    target.guesNoItemInput = null;
    target.portionsItemInput = null;
    target.splitItemLayout = null;
    target.servingOrderLayout = null;
    target.targetLayout = null;
    target.progressStatusLayout = null;
    target.platesLayout = null;
    target.portionLayout = null;
    target.guestNoLayout = null;
    target.progressStatusSpinner = null;
    target.buttonRemoveLayout = null;
    target.foodAlertButton = null;
    target.startAtLayout = null;
    target.stopAtLayout = null;
    target.timePriceLayout = null;
    target.timeValueTextView = null;
    target.priceValueTextView = null;
    target.startAt = null;
    target.stopAt = null;
    target.codeLayout = null;
    target.buttonCode = null;
    target.timeSettlePriceLayout = null;
    target.timeSettleValueTextView = null;
    target.priceSettleValueTextView = null;
    target.orderSettleLayout = null;
    target.orderSettleNoTextView = null;

    // Removing each listener breaks the view-to-fragment link held by the anonymous listener, so a
    // late click can no longer call into the unbound fragment.
    foodAlertButtonView.setOnClickListener(null);
    foodAlertButtonView = null;
    startAtView.setOnClickListener(null);
    startAtView = null;
    stopAtView.setOnClickListener(null);
    stopAtView = null;
    servingOrderMinusView.setOnClickListener(null);
    servingOrderMinusView = null;
    servingOrderPlusView.setOnClickListener(null);
    servingOrderPlusView = null;
    splitMinusView.setOnClickListener(null);
    splitMinusView = null;
    splitPlusView.setOnClickListener(null);
    splitPlusView = null;
    portionsMinusView.setOnClickListener(null);
    portionsMinusView = null;
    portionsPlusView.setOnClickListener(null);
    portionsPlusView = null;
    platesMinusView.setOnClickListener(null);
    platesMinusView = null;
    platesPlusView.setOnClickListener(null);
    platesPlusView = null;
    guestNoMinusView.setOnClickListener(null);
    guestNoMinusView = null;
    guestNoPlusView.setOnClickListener(null);
    guestNoPlusView = null;
    removeCodeView.setOnClickListener(null);
    removeCodeView = null;
    removeOrderItemView.setOnClickListener(null);
    removeOrderItemView = null;
  }
}
