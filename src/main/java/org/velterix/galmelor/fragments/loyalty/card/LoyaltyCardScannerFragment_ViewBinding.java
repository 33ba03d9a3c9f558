/*
 * Connects LoyaltyCardScannerFragment's annotated fields and handlers to the views of its layout.
 * The constructor looks up each required view, assigns the fragment fields and attaches the
 * card-number focus listener. It also attaches a debounced click handler to the back button when
 * that view exists. unbind reverses this: it nulls the fields and detaches both listeners, and a
 * second call throws.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.views.ContentViewFlipper;

public class LoyaltyCardScannerFragment_ViewBinding implements Unbinder {
  public LoyaltyCardScannerFragment target;

  /**
   * Kept only so unbind can remove the focus listener.
   */
  public View cardNumberView;

  /**
   * Stays null when the layout has no back button, matching the Optional handler.
   */
  public View backButtonView;

  @UiThread
  public LoyaltyCardScannerFragment_ViewBinding(LoyaltyCardScannerFragment libraryFragment, View source) {
    this.target = libraryFragment;
    libraryFragment.flipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper1, "field 'flipper'", ContentViewFlipper.class);
    libraryFragment.newCardButton = Utils.findRequiredViewAsType(source, R.id.button_new_card, "field 'newCardButton'", Button.class);
    libraryFragment.cancelButton = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'cancelButton'", Button.class);
    libraryFragment.findCardButton = Utils.findRequiredViewAsType(source, R.id.button_find, "field 'findCardButton'", Button.class);
    // Required lookups fail with an exception naming the field and method when the view is
    // missing.
    View view = Utils.findRequiredView(source, R.id.edit_card_number_filter, "field 'cardNumberEditText' and method 'onEditCardNumberFocusChange'");
    libraryFragment.cardNumberEditText = Utils.castView(view, R.id.edit_card_number_filter, "field 'cardNumberEditText'", EditText.class);
    cardNumberView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        libraryFragment.onEditCardNumberFocusChange(p1);
      }
    });
    libraryFragment.scannerLayout = Utils.findRequiredViewAsType(source, R.id.scanner_layout, "field 'scannerLayout'", FrameLayout.class);
    // A plain findViewById is used here because the back button is optional.
    View viewRequired = source.findViewById(R.id.loyalty_back_button);
    if (viewRequired != null) {
      backButtonView = viewRequired;
      // Debouncing ignores rapid repeated taps on the back button.
      viewRequired.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          libraryFragment.onBackClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    LoyaltyCardScannerFragment libraryFragment = this.target;
    // A null target means unbind already ran.
    if (libraryFragment == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    libraryFragment.flipper = null;
    libraryFragment.newCardButton = null;
    libraryFragment.cancelButton = null;
    libraryFragment.findCardButton = null;
    libraryFragment.cardNumberEditText = null;
    libraryFragment.scannerLayout = null;

    cardNumberView.setOnFocusChangeListener(null);
    cardNumberView = null;
    View viewUnbind = backButtonView;
    if (viewUnbind != null) {
      viewUnbind.setOnClickListener(null);
      backButtonView = null;
    }
  }
}
