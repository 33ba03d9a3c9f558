/*
 * Binds TMItemDetailsOptionsFragment to its inflated layout. The constructor looks up each
 * spinner, input, label, layout and button by id and stores them in the fragment's fields. It also
 * sets debouncing click listeners on eighteen views that forward to the fragment's handlers: the
 * lock image, price label, food alert button, start and stop buttons, remove-code button and six
 * decrease/increase pairs. unbind nulls every fragment field, then detaches and drops every
 * listener view, and may run only once per binding.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * Returned by ButterKnife.bind as the Unbinder the fragment keeps to release its views.
 */
public class TMItemDetailsOptionsFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind. The click listeners do not read it; they capture the constructor's
   * final parameter instead.
   */
  public TMItemDetailsOptionsFragment target;

  /**
   * Each View field below holds a view that got a click listener and is kept only so unbind can
   * detach it. Views bound without a listener are stored on the fragment alone.
   */
  public View imageLockView;

  public View itemPriceLabelView;

  public View foodAlertButtonView;

  public View startAtView;

  public View stopAtView;

  public View removeCodeView;

  /**
   * Six paired minus and plus controls follow: quantity, serving, guest number, split portion,
   * portion number and plates.
   */
  public View quantityDecreaseView;

  public View quantityIncreaseView;

  public View servingDecreaseView;

  public View servingIncreaseView;

  public View guestNoIncreaseView;

  public View guestNoDecreaseView;

  public View splitPortionDecreaseView;

  public View splitPortionIncreaseView;

  public View portionNumberDecreaseView;

  public View portionNumberIncreaseView;

  public View platesDecreaseView;

  public View platesIncreaseView;

  /**
   * Must run on the main thread. findRequiredView and findRequiredViewAsType throw
   * IllegalStateException naming the field or method when an id is missing from source or the view
   * has the wrong type, so a layout change fails here rather than later.
   */
  @UiThread
  public TMItemDetailsOptionsFragment_ViewBinding(final TMItemDetailsOptionsFragment target,
      View source) {
    this.target = target;

    // Plain fields are looked up and cast in one step, and none of these gets a listener.
    target.progressStatusSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_progress_status, "field 'progressStatusSpinner'", Spinner.class);
    // The two spinners are only stored; this binding sets no adapter or selection on them.
    target.targetSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_target, "field 'targetSpinner'", Spinner.class);
    target.splitItemInput = Utils.findRequiredViewAsType(source, R.id.split_portion, "field 'splitItemInput'", EditText.class);
    target.servingOrderInput = Utils.findRequiredViewAsType(source, R.id.serving, "field 'servingOrderInput'", EditText.class);
    target.guestNoInput = Utils.findRequiredViewAsType(source, R.id.guest_no, "field 'guestNoInput'", EditText.class);
    target.platesItemInput = Utils.findRequiredViewAsType(source, R.id.plates, "field 'platesItemInput'", EditText.class);
    target.portionsItemInput = Utils.findRequiredViewAsType(source, R.id.portion_number, "field 'portionsItemInput'", EditText.class);
    // A view that is both a field and a click target is found once and then cast into the field.
    // The field and the listener therefore refer to the same view, and the error text names both.
    imageLockView = Utils.findRequiredView(source, R.id.image_lock, "field 'imageLock' and method 'onImageLockClick'");
    target.imageLock = Utils.castView(imageLockView, R.id.image_lock, "field 'imageLock'", ImageView.class);
    // The debouncing listener ignores further taps until the main thread has processed the
    // previous one, which guards handlers such as onImageLockClick against a burst of clicks.
    imageLockView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageLockClick();
      }
    });
    // The price label is clickable and forwards to onPriceInputClick; its enclosing layout is
    // bound separately without a listener.
    itemPriceLabelView = Utils.findRequiredView(source, R.id.item_price_label, "field 'itemPriceLabel' and method 'onPriceInputClick'");
    target.itemPriceLabel = Utils.castView(itemPriceLabelView, R.id.item_price_label, "field 'itemPriceLabel'", TextView.class);
    itemPriceLabelView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPriceInputClick();
      }
    });
    target.itemPriceLabelLayout = Utils.findRequiredViewAsType(source, R.id.layout_item_price_label, "field 'itemPriceLabelLayout'", LinearLayout.class);
    target.quantityInput = Utils.findRequiredViewAsType(source, R.id.editext_quantity, "field 'quantityInput'", EditText.class);
    // The food alert button follows the same find, cast and listen pattern, forwarding to
    // foodAlert.
    foodAlertButtonView = Utils.findRequiredView(source, R.id.food_alert_button, "field 'foodAlertButton' and method 'foodAlert'");
    target.foodAlertButton = Utils.castView(foodAlertButtonView, R.id.food_alert_button, "field 'foodAlertButton'", ImageButton.class);
    foodAlertButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.foodAlert();
      }
    });
    // startAtLayout and stopAtLayout stay plain View fields. startAt and stopAt inside them are
    // cast to Button and forward to onStartAtClicked and onStopAtClicked.
    target.startAtLayout = Utils.findRequiredView(source, R.id.start_at_layout, "field 'startAtLayout'");
    target.stopAtLayout = Utils.findRequiredView(source, R.id.stop_at_layout, "field 'stopAtLayout'");
    startAtView = Utils.findRequiredView(source, R.id.start_at, "field 'startAt' and method 'onStartAtClicked'");
    target.startAt = Utils.castView(startAtView, R.id.start_at, "field 'startAt'", Button.class);
    startAtView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartAtClicked();
      }
    });
    stopAtView = Utils.findRequiredView(source, R.id.stop_at, "field 'stopAt' and method 'onStopAtClicked'");
    target.stopAt = Utils.castView(stopAtView, R.id.stop_at, "field 'stopAt'", Button.class);
    stopAtView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopAtClicked();
      }
    });
    // The code layout and code button are only stored. Removal is handled by the separate
    // button_remove_code view bound below.
    target.codeLayout = Utils.findRequiredView(source, R.id.code_assigned_layout, "field 'codeLayout'");
    target.buttonCode = Utils.findRequiredViewAsType(source, R.id.code_assigned, "field 'buttonCode'", Button.class);
    // The settle, order settle and time/price views from here on are display fields with no
    // listeners, so unbind only nulls them.
    target.timeSettlePriceLayout = Utils.findRequiredViewAsType(source, R.id.settle_price_layout, "field 'timeSettlePriceLayout'", LinearLayout.class);
    target.timeSettleValueTextView = Utils.findRequiredViewAsType(source, R.id.time_settle_value, "field 'timeSettleValueTextView'", TextView.class);
    target.priceSettleValueTextView = Utils.findRequiredViewAsType(source, R.id.price_settle_value, "field 'priceSettleValueTextView'", TextView.class);
    target.orderSettleLayout = Utils.findRequiredViewAsType(source, R.id.settle_order_layout, "field 'orderSettleLayout'", LinearLayout.class);
    target.orderSettleNoTextView = Utils.findRequiredViewAsType(source, R.id.order_settle_value, "field 'orderSettleNoTextView'", TextView.class);
    target.timePriceLayout = Utils.findRequiredView(source, R.id.time_price_layout, "field 'timePriceLayout'");
    target.timeValueTextView = Utils.findRequiredViewAsType(source, R.id.time_value, "field 'timeValueTextView'", TextView.class);
    target.priceValueTextView = Utils.findRequiredViewAsType(source, R.id.price_value, "field 'priceValueTextView'", TextView.class);
    // Listener-only views like this one are never stored on the fragment, and the description
    // string names only the method.
    removeCodeView = Utils.findRequiredView(source, R.id.button_remove_code, "method 'onRemoveCodeClicked'");
    removeCodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemoveCodeClicked();
      }
    });
    // The binding passes no value and applies no limit; each stepper button only calls its
    // handler.
    quantityDecreaseView = Utils.findRequiredView(source, R.id.quantity_decrease, "method 'onQuantityDecreased'");
    quantityDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuantityDecreased();
      }
    });
    quantityIncreaseView = Utils.findRequiredView(source, R.id.quantity_increase, "method 'onQuantityIncreased'");
    quantityIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuantityIncreased();
      }
    });
    // Serving, guest number, split portion, portion number and plates repeat the quantity pattern,
    // with each button calling its own minus or plus handler.
    servingDecreaseView = Utils.findRequiredView(source, R.id.serving_decrease, "method 'onServingOrderMinusClicked'");
    servingDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServingOrderMinusClicked();
      }
    });
    servingIncreaseView = Utils.findRequiredView(source, R.id.serving_increase, "method 'onServingOrderPlusClicked'");
    servingIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServingOrderPlusClicked();
      }
    });
    // Guest number binds increase before decrease, unlike the other pairs; this only changes
    // lookup order, not behaviour.
    guestNoIncreaseView = Utils.findRequiredView(source, R.id.guest_no_increase, "method 'onGuestNoPlusClicked'");
    guestNoIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestNoPlusClicked();
      }
    });
    guestNoDecreaseView = Utils.findRequiredView(source, R.id.guest_no_decrease, "method 'onGuestNoMinusClicked'");
    guestNoDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuestNoMinusClicked();
      }
    });
    splitPortionDecreaseView = Utils.findRequiredView(source, R.id.split_portion_decrease, "method 'onSplitMinusClicked'");
    splitPortionDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSplitMinusClicked();
      }
    });
    splitPortionIncreaseView = Utils.findRequiredView(source, R.id.split_portion_increase, "method 'onSplitPlusClicked'");
    splitPortionIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSplitPlusClicked();
      }
    });
    portionNumberDecreaseView = Utils.findRequiredView(source, R.id.portion_number_decrease, "method 'onPortionsMinusClicked'");
    portionNumberDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPortionsMinusClicked();
      }
    });
    portionNumberIncreaseView = Utils.findRequiredView(source, R.id.portion_number_increase, "method 'onPortionsPlusClicked'");
    portionNumberIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPortionsPlusClicked();
      }
    });
    platesDecreaseView = Utils.findRequiredView(source, R.id.plates_decrease, "method 'onPlatesMinusClicked'");
    platesDecreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlatesMinusClicked();
      }
    });
    platesIncreaseView = Utils.findRequiredView(source, R.id.plates_increase, "method 'onPlatesPlusClicked'");
    platesIncreaseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlatesPlusClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local so the field can be cleared before the fragment's fields are
    // nulled through the local.
    TMItemDetailsOptionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these drops the fragment's references to the destroyed layout's views.
    target.progressStatusSpinner = null;
    target.targetSpinner = null;
    target.splitItemInput = null;
    target.servingOrderInput = null;
    target.guestNoInput = null;
    target.platesItemInput = null;
    target.portionsItemInput = null;
    target.imageLock = null;
    target.itemPriceLabel = null;
    target.itemPriceLabelLayout = null;
    target.quantityInput = null;
    target.foodAlertButton = null;
    target.startAtLayout = null;
    target.stopAtLayout = null;
    target.startAt = null;
    target.stopAt = null;
    target.codeLayout = null;
    target.buttonCode = null;
    target.timeSettlePriceLayout = null;
    target.timeSettleValueTextView = null;
    target.priceSettleValueTextView = null;
    target.orderSettleLayout = null;
    target.orderSettleNoTextView = null;
    target.timePriceLayout = null;
    target.timeValueTextView = null;
    target.priceValueTextView = null;

    // Removing each listener before dropping the field stops a late click on a still-attached view
    // from reaching the fragment.
    imageLockView.setOnClickListener(null);
    imageLockView = null;
    itemPriceLabelView.setOnClickListener(null);
    itemPriceLabelView = null;
    foodAlertButtonView.setOnClickListener(null);
    foodAlertButtonView = null;
    startAtView.setOnClickListener(null);
    startAtView = null;
    stopAtView.setOnClickListener(null);
    stopAtView = null;
    removeCodeView.setOnClickListener(null);
    removeCodeView = null;
    quantityDecreaseView.setOnClickListener(null);
    quantityDecreaseView = null;
    quantityIncreaseView.setOnClickListener(null);
    quantityIncreaseView = null;
    servingDecreaseView.setOnClickListener(null);
    servingDecreaseView = null;
    servingIncreaseView.setOnClickListener(null);
    servingIncreaseView = null;
    guestNoIncreaseView.setOnClickListener(null);
    guestNoIncreaseView = null;
    guestNoDecreaseView.setOnClickListener(null);
    guestNoDecreaseView = null;
    splitPortionDecreaseView.setOnClickListener(null);
    splitPortionDecreaseView = null;
    splitPortionIncreaseView.setOnClickListener(null);
    splitPortionIncreaseView = null;
    portionNumberDecreaseView.setOnClickListener(null);
    portionNumberDecreaseView = null;
    portionNumberIncreaseView.setOnClickListener(null);
    portionNumberIncreaseView = null;
    platesDecreaseView.setOnClickListener(null);
    platesDecreaseView = null;
    platesIncreaseView.setOnClickListener(null);
    platesIncreaseView = null;
  }
}
