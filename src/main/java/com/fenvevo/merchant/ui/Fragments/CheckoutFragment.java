package com.fenvevo.merchant.ui.Fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.appcompat.app.AlertDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.events.ClearShoppingBagEvent;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Interfaces.CheckoutScreenTitleChangeListener;
import com.fenvevo.merchant.util.BitmapUtils;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.KeyboardUtils;

import java.util.Map;

/**
 * Base class for checkout steps. It owns at most one dialog at a time and sets the screen title on
 * each resume.
 */
public abstract class CheckoutFragment extends SumUpBaseFragment {
    private Dialog mDialog;

    public abstract String getTitle();

    /**
     * In case a progress dialog is showing, we want the Activity owning this Fragment to dismiss those dialogs when
     * those are not anymore visible to the user.
     * <p/>
     * This also prevents issues like Window leaking due to dialogs not being closed
     */
    private void dismissDialog() {
        // Force dismisses the dialog
        if (mDialog != null) {
            // Only the most recent dialog handed to showDialog is tracked here.
            mDialog.dismiss();
        }
    }

    private void showTotalBar() {
        View totalBar = getActivity().findViewById(R.id.order_total_bar);

        // The total bar is looked up in the host activity's layout and is skipped when that layout
        // has none.
        if (totalBar != null) {
            totalBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order pad is cleared before the activity finishes, so the next order starts empty.
     */
    public void cleanOrderTransactionDataAndFinish() {
        // The transaction has ended, clearing the OrderPad
        OrderModel.Instance().clearOrderPad();
        KeyboardUtils.hideKeyboard(getActivity());

        // Clear shopping bag if feature catalog 2.0 is enabled.
        if (FeatureUtils.isFeatureEnabled("sumup_feature_catalog_2_0")) {
            CoreState.getBus().post(new ClearShoppingBagEvent());
        }

        getActivity().finish();
    }

    // Android Lifecycle

    @CallSuper
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses return false from shouldShowTotalBar to keep the bar hidden; this code only
        // shows it and never hides it.
        if (shouldShowTotalBar()) {
            showTotalBar();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();

        String title = getTitle();

        if (title != null) {
            // With this flag enabled, the host activity must implement
            // CheckoutScreenTitleChangeListener, or the cast throws ClassCastException.
            if (FeatureUtils.isFeatureEnabled("sumup_feature_sumup_2_0")) {
                ((CheckoutScreenTitleChangeListener) getActivity()).onScreenTitleChange(title);
            } else {
                getActivity().setTitle(getTitle());
            }
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        // The dialog is dismissed before the superclass onStop so it never outlives the visible
        // window.
        dismissDialog();
        super.onStop();
    }

    public void sendAffiliateResponseError(int code, String message) {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(), code, message, false);
    }

    public void sendAffiliateResponseSuccessWithReceipt() {
        // Code 1 with a success message; the last argument says whether a receipt was sent.
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(),
                1,
                "Transaction successful.",
                true);
    }

    public void sendAffiliateResponseSuccessWithoutReceipt() {
        LoadSumUpPaymentsActivity.sendAffiliateResponse(getActivity(),
                1,
                "Transaction successful.",
                false);
    }

    /**
     * Looks up the image for ref in the screen's "images" supplementary info and loads it only
     * when the resolved URL starts with "http"; otherwise the view is left unchanged.
     */
    public void setUpImageView(Screen screen, ImageLoader imageLoader, ImageView imageView, String ref) {
        String imageUrl = null;

        Map imagesSuppInfo = screen.getSuppInfo("images", Map.class);

        if (imagesSuppInfo != null) {
            // Each ref maps to a map of variants, from which BitmapUtils picks the one for the
            // current screen configuration.
            Map<String, Map> imageMap = (Map<String, Map>) imagesSuppInfo.get(ref);

            if (imageMap != null) {
                imageUrl = BitmapUtils.getImageUrlForScreenConfiguration(getActivity(), imageMap);
            }
        }

        if (imageUrl != null && imageUrl.startsWith("http")) imageLoader.displayImage(imageUrl, imageView);
    }

    /**
     * Show a confirm dialog for cancelling a pending payment
     * @param posClickListener listener for positive button
     * @param negClickListener listener for negative button
     */
    public void showConfirmCancelPayment(DialogInterface.OnClickListener posClickListener,
                                         DialogInterface.OnClickListener negClickListener) {
        String title = getString(R.string.sumup_cancel_pending_payment_title);
        String message = getString(R.string.sumup_cancel_pending_payment_message);

        Dialog confirmDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.sumup_btn_yes, posClickListener)
                .setNegativeButton(R.string.sumup_btn_no, negClickListener)
                .create();
        showDialog(confirmDialog);
    }

    public void showDialog(Dialog dialog) {
        // The previous dialog is closed first so that at most one dialog is open at a time.
        dismissDialog();
        mDialog = dialog;
        mDialog.show();
    }

    /**
     * Override this method to react to back button event. By default it returns false for all cases.
     *
     * @return {@code true} for fragment will consume the event and so stops the default action.
     */
    public boolean handleOnBackPressed() {
        return false;
    }

    /**
     * The default implementation doesn't do anything. Override it to get notified when host activity onResume method is
     * called.
     */
    public void handleActivityOnResume() {
        // Default implementation does nothing.
    }

    /**
     * The default implementation doesn't do anything. Override it to get notified when host activity onPause method is
     * called.
     */
    public void handleActivityOnPause() {
        // Default implementation does nothing
    }

    public boolean shouldShowTotalBar() {
        return true;
    }
}
