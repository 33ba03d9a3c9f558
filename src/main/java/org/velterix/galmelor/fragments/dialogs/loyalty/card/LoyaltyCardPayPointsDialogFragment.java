/*
 * Lets the cashier pay for chosen order items with loyalty card points. The adapter built in
 * onCreateView is handed this fragment, while this class only reads selectedItems. On confirm,
 * refreshPoints totals that selection and the card type's minimum is checked. The selection is
 * then copied into chargedItems, and 250 ms later a LoyaltyCardChangePointsTask is subscribed with
 * a charge request. The task answers through the OnLoyaltyCardPointsChanged callbacks. On success
 * the host activity finishes with a result bundle, after the charged items may get the card
 * discount, a printout is sent and the client is attached. On refusal or error a toast is shown.
 * chargeInProgress keeps a second charge from starting until a callback clears it.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.tasks.LoyaltyCardChangePointsTask;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.adapters.LoyaltyCardPayPointsAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;

public class LoyaltyCardPayPointsDialogFragment extends BistroDialogFragment implements Constants, OnLoyaltyCardPointsChanged  {
    @BindView(R.id.points_count) TextView pointsCount;
    @BindView(R.id.selected_points) TextView selectedPoints;
    @BindView(R.id.minimal_points) TextView minimalPoint;
    @BindView(R.id.list_view) ListView list;

    /**
     * Items picked for payment in points. This class never adds to it; it is only read by
     * refreshPoints, confirm and getSelectedItem.
     */
    public final List selectedItems = new ArrayList<>();

    /**
     * Rounded points total of selectedItems, recomputed by refreshPoints at every confirm.
     * onPointsChanged compares it with order.getPriceInPoints() to choose between the full and the
     * partial payment result.
     */
    public double pointsSum = 0;
    /**
     * Card type's minimal charge, left at 0 when the type sets none or a value not above 0. For
     * example, with a minimum of 50, a selection worth 30 points only shows a toast and charges
     * nothing.
     */
    public double minimalPoints = 0;
    /**
     * Snapshot of selectedItems taken when a charge starts. The discount, the transaction id and
     * the printout in onPointsChanged then apply to the items actually sent, even if the selection
     * changes while the request runs.
     */
    public final List chargedItems = new ArrayList<>();

    public Order order;
    public LoyaltyCard loyaltyCard;
    /**
     * Set when a charge starts and cleared by the task callbacks. While it is set, confirm does
     * nothing, so repeated taps cannot send a second charge.
     */
    public boolean chargeInProgress = false;
    
    public GalmelorApplication app;

    /**
     * Order and card are stored in fields through setters rather than in the fragment arguments.
     */
    public static LoyaltyCardPayPointsDialogFragment instance(Order order, LoyaltyCard loyaltyCard){
        LoyaltyCardPayPointsDialogFragment dialogFragment = new LoyaltyCardPayPointsDialogFragment();
        dialogFragment.setOrder(order);
        dialogFragment.setCard(loyaltyCard);
        return dialogFragment;
    }

    @OnClick(R.id.close_button)
    public void close(){
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.confirm)
    public void confirm(){
        // Recomputed first so the sum and the "selected" label match the current selection. An
        // empty selection gives 0, and then nothing happens at all, not even a toast.
        refreshPoints();
        if(!chargeInProgress && pointsSum != 0){
            if(minimalPoints > pointsSum) {
                showToast(R.string.loyalty_card_remove_points_minimal_value, 2, PBLStringUtils.getMoneyStringWithoutCurrency(minimalPoints));
                return;
            }
            chargeInProgress = true;
            try {
                // The charge only starts for a LoyaltyCardActivity host, which is also the type
                // every callback checks before acting.
                if (hostActivity instanceof LoyaltyCardActivity) {
                    LoyaltyCardChangePointsTask task = new LoyaltyCardChangePointsTask(this, getApp());
                    // The request carries the task's own transaction id and the "payments" tag, so
                    // the charge and the task that reports its result belong together.
                    LoyaltyCardChargeRequest request = new LoyaltyCardChargeRequest(getApp(), loyaltyCard, pointsSum, null, order.getUser(), task.getTransactionId(), "payments");
                    chargedItems.clear();
                    chargedItems.addAll(selectedItems);
                    hostActivity.showLoadingDialog(getString(R.string.please_wait));
                    // Subscribing runs 250 ms later on the host's handler, after the loading
                    // dialog is up. By then the fragment or activity may be gone, which
                    // subscribeTask checks.
                    hostActivity.getHandler().postDelayed(() -> {
                        subscribeTask(task, request);
                    }, 250L);
                }
            }catch(Exception e){
                // Exceptions while building the request or posting are only logged.
                Log.e("GalmeLor", e.toString(), e);
            }
        }
    }

    /**
     * Returns the live list itself, not a copy.
     */
    public List<OrderItem> getSelectedItem(){
        return selectedItems;
    }

    public final void subscribeTask(LoyaltyCardChangePointsTask task, LoyaltyCardChargeRequest request){
        // The task is subscribed only while the fragment is attached and the host is neither
        // finishing nor destroyed.
        if (isAdded() && hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed()) {
            task.subscribe(request);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Orientation stays locked while the dialog is attached; onDetach unlocks it.
        PBDisplayUtils.lockOrientation(getBistroActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int resLayout = getBistroActivity().isTm() ? R.layout.dialog_loyalty_card_pay_points_tm : R.layout.dialog_loyalty_card_pay_points;
        View view =  layoutInflater.inflate(resLayout, viewGroup, false);
        ButterKnife.bind(this, view);

        // The title is removed both by style and by window feature. The transparent window
        // background lets the layout's own background show.
        super.setStyle(STYLE_NO_TITLE,0);
        if(getDialog().getWindow() != null){
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Shows the card's current point balance, formatted as money without a currency.
        pointsCount.setText(getString(R.string.loyalty_card_pay_points_summary, PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints())));

        // The minimum is shown and stored only when the card type sets a positive value.
        if(loyaltyCard.getCardType().getMinimalPoints() != null && loyaltyCard.getCardType().getMinimalPoints() > 0){
            minimalPoint.setVisibility(View.VISIBLE);
            minimalPoint.setText(getString(R.string.loyalty_card_pay_points_minimal, PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getCardType().getMinimalPoints().doubleValue())));
            minimalPoints = loyaltyCard.getCardType().getMinimalPoints();
        }

        // The adapter receives this fragment together with the order and the card.
        LoyaltyCardPayPointsAdapter adapter = new LoyaltyCardPayPointsAdapter(getBistroActivity(), order, loyaltyCard, this);

        list.setAdapter(adapter);

        if(getDialog().getWindow() != null){
            Window window = getDialog().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Cached here because the callbacks show toasts through it, including right after
        // dismissAllowingStateLoss.
        this.app = getApp();

        return view;
    }

    @Override
    public void onDetach() {
        // Releases the orientation lock taken in onAttach.
        PBLDisplayUtils.unlockOrientation(getBistroActivity());
        super.onDetach();
    }

    @Override
    public void onPointsChanged(LoyaltyCard card, UUID transactionId) {
        if(hostActivity instanceof LoyaltyCardActivity){
            // Full payment when the charged points equal the order's price in points: for example
            // 120 of 120. The bundle then reports the order's gross total as paid with full_paid
            // true. Any other sum takes the partial branch.
            if(order.getPriceInPoints() == pointsSum){
                // Here the discount and transaction id are applied only when
                // PaymentMethod.isLoyaltyCardFree() holds; otherwise the order and its totals are
                // left as they are.
                if (PaymentMethod.isLoyaltyCardFree()){
                    for (OrderItem orderItem : (List<OrderItem>) chargedItems) {
                        orderItem.addLoyaltyCardDiscount(hostActivity.getApp(), card, order.getUser());
                        orderItem.setTransactionId(transactionId);
                    }

                    // Recomputes the order totals after the items have received their discounts.
                    Calc.calculateOrder(order);
                }
                dismissAllowingStateLoss();
                app.showToast(R.string.loyalty_card_charge_points_info, 0);
                Bundle bundle = new Bundle();
                bundle.putDouble("bundle_amount_paid", order.getGrossPriceTotal());
                bundle.putSerializable("selected_loyalty_card", card);
                bundle.putBoolean("bundle_full_paid", true);
                bundle.putString("bundle_payment_id", transactionId.toString());

                // Prints the charged items before the host finishes.
                PBLPrinterUtils.sendPrintChargedPoints(hostActivity.getApp(), order, card, chargedItems);

                // The card's client is attached to the host's current order only if that order has
                // no client yet.
                if(!hostActivity.getCurrentOrder().hasOrderClient())
                    PBLDbUtils.addOrderClient(hostActivity.getCurrentOrder(), card.getClient(), OrderClient.OrderClientType.client, getApp());

                hostActivity.finishWithResult(Activity.RESULT_OK, null, bundle);
            }else{
                // Partial payment always applies the card discount and transaction id to each
                // charged item.
                for (OrderItem orderItem : (List<OrderItem>) chargedItems) {
                    orderItem.addLoyaltyCardDiscount(hostActivity.getApp(), card, order.getUser());
                    orderItem.setTransactionId(transactionId);
                }

                Calc.calculateOrder(order);
                dismissAllowingStateLoss();
                app.showToast(R.string.loyalty_card_charge_points_info, 0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("bundle_points_charged", true);
                bundle.putSerializable("selected_loyalty_card", card);
                bundle.putString("bundle_payment_id", transactionId.toString());
                // For partial payment, the amount and the full-paid flag come from the
                // LoyaltyCardActivity's own state rather than the order.
                bundle.putDouble("bundle_amount_paid", ((LoyaltyCardActivity) hostActivity).getAmountToPay());
                bundle.putBoolean("bundle_full_paid", ((LoyaltyCardActivity) hostActivity).isFullPaid());

                PBLPrinterUtils.sendPrintChargedPoints(hostActivity.getApp(), order, card, chargedItems);

                if(!hostActivity.getCurrentOrder().hasOrderClient())
                    PBLDbUtils.addOrderClient(hostActivity.getCurrentOrder(), card.getClient(), OrderClient.OrderClientType.client, getApp());

                hostActivity.finishWithResult(Activity.RESULT_OK, null, bundle);
            }

            ((LoyaltyCardActivity) hostActivity).hideLoadingDialog();
        }

        // Cleared whatever the host type, so confirm works again.
        chargeInProgress = false;
    }

    @Override
    public void onPointsChangedError() {
        if(hostActivity instanceof LoyaltyCardActivity){
            ((LoyaltyCardActivity) hostActivity).hideLoadingDialog();
            app.showToast(R.string.loyalty_card_change_points_error, 2);
            // Unlike the other two callbacks, this one clears the flag only when the host is a
            // LoyaltyCardActivity.
            chargeInProgress = false;
        }
    }

    @Override
    public void onPointsNotChanged(String error, double availablePoints) {
        if(hostActivity instanceof LoyaltyCardActivity){
            // Known refusal codes from the charge get their own message; any other code, null
            // included, falls to the generic error toast.
            if("month_limit_exceeded".equals(error)){
                app.showToast(R.string.client_card_month_limit_exceeded, 2);
            }else if("day_limit_exceeded".equals(error)){
                app.showToast(R.string.client_card_day_limit_exceeded, 2);
            }else if("card_expired".equals(error)){
                app.showToast(R.string.client_card_expired, 2);
            }else {
                app.showToast(R.string.loyalty_card_remove_points_error_value, 2);
            }
            ((LoyaltyCardActivity) hostActivity).hideLoadingDialog();
        }
        chargeInProgress = false;
    }

    /**
     * Sums the points of selectedItems, rounds with PBLUtils.round and updates the label. For
     * example, items of 12.5 and 7.25 give 19.75, and an empty selection gives 0.
     */
    public void refreshPoints(){
        pointsSum = 0.0;

        for (OrderItem orderItem : (List<OrderItem>) selectedItems){
            pointsSum += orderItem.getPoints();
        }

        pointsSum = PBLUtils.round(pointsSum);
        selectedPoints.setText(getString(R.string.loyalty_card_pay_points_selected, PBLStringUtils.getMoneyStringWithoutCurrency(pointsSum)));
    }

    public void setCard(LoyaltyCard loyaltyCard) {
        this.loyaltyCard = loyaltyCard;
    }

    @Override
    public void setOrder(Order order) {
        this.order = order;
    }
}
