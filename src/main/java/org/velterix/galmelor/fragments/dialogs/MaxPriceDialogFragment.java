/*
 * Lets the operator set or clear a maximum price on the current order of the hosting
 * ComposeOrderActivity. The activity reference is taken in onAttach and dropped in onDetach, so
 * the view code and click handlers rely on the fragment being attached. The view is filled from
 * the order's existing cap. The save button checks the typed value against the order's gross total
 * before storing it, and the remove button clears the cap. On dismissal the order summary
 * fragment, if found, re-evaluates its buttons so they match the new cap.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.fragments.terminal.OrderSummaryFragment;

public class MaxPriceDialogFragment extends BistroDialogFragment implements Constants {

  public EditText maxPriceInput;

  public ComposeOrderActivity composeOrderActivity;

  @Override
  public void onAttach(@NonNull Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException for any other host, so this dialog works only inside
    // ComposeOrderActivity.
    composeOrderActivity = (ComposeOrderActivity) activity;
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull final LayoutInflater inflater,
      final ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.dialog_max_price, container, false);
    ButterKnife.bind(this, view);
    if ((getDialog() != null) && (getDialog().getWindow() != null)) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    setStyle(STYLE_NO_TITLE, 0);
    setRetainInstance(true);
    this.maxPriceInput = view.findViewById(R.id.edit_max_price);

    Double maxPrice = composeOrderActivity.getCurrentOrder().getMaxPrice();
    // A missing or zero cap leaves the field empty; otherwise the cap is shown with its fraction
    // cut off, e.g. 12.75 becomes "12".
    if (maxPrice != null && maxPrice != 0)
      maxPriceInput.setText(String.valueOf(maxPrice.longValue()));

    if (getDialog() != null && getDialog().getWindow() != null)
      getDialog().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);

    return view;
  }

  @Override
  public void onDetach() {
    composeOrderActivity = null;
    super.onDetach();
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    if (getFragmentManager() != null) {
      // The summary fragment is looked up by its container id in the same fragment manager; if it
      // is absent, nothing is refreshed.
      OrderSummaryFragment orderSummaryFragment =
          (OrderSummaryFragment) getFragmentManager()
              .findFragmentById(R.id.fragment_order_summary);

      if (orderSummaryFragment != null)
        orderSummaryFragment.refreshButtonState();
    }

    super.onDismiss(dialog);
  }

  @OnClick(R.id.remove_max_price_button)
  public void onRemoveMaxPriceClicked() {
    // Null removes the cap rather than storing zero; the pre-fill above treats both the same way.
    composeOrderActivity.getCurrentOrder().setMaxPrice(null);

    dismiss();
  }

  @OnClick(R.id.save_max_price_button)
  public void onSetMaxPriceClicked() {
    if (!maxPriceInput.getText().toString().isEmpty()) {
      // Non-numeric text is treated as 0, so it is rejected by the check below.
      double maxPrice;
      try {
        maxPrice = PBLUtils.round(Double.valueOf(maxPriceInput.getText().toString()));
      } catch (NumberFormatException e) {
        maxPrice = 0;
      }
      // A value is accepted only if it is at least 1 and strictly above the gross total. For
      // example, with a gross total of 25.0 a rounded value of 30 is saved and the dialog closes,
      // while 25 or 0.5 shows the error toast and keeps it open.
      if (maxPrice >= 1 && maxPrice > composeOrderActivity.getCurrentOrder().getGrossPriceTotal()) {
        composeOrderActivity.getCurrentOrder().setMaxPrice(maxPrice);
        dismiss();
      } else {
        getApp().showToast(R.string.max_price_input_error_price, 2);
      }
    } else {
      // Empty input gets its own toast, and the dialog stays open.
      getApp().showToast(R.string.max_price_input_do_not_enter, 2);
    }
  }
}
