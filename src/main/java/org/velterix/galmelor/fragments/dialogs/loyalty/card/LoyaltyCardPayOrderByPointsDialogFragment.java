package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.tasks.LoyaltyCardChangePointsTask;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.LoyaltyCardPayOrderByPointsAdapter;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

import java.util.List;
import java.util.UUID;

/**
 * Pays one of the card holder's orders with the card's points: the order picked in the list
 * (LoyaltyCardPayOrderByPointsAdapter) is charged its price in points, as the item-wise
 * LoyaltyCardPayPointsDialogFragment does, on the same layout; the charge is printed.
 */
public class LoyaltyCardPayOrderByPointsDialogFragment extends BistroDialogFragment implements OnLoyaltyCardPointsChanged {

    public List<Order> orders;
    public LoyaltyCard loyaltyCard;
    public Order selectedOrder;
    public double pointsSum;
    public double minimalPoints;
    public boolean chargeInProgress;
    public TextView selectedPoints;

    public static LoyaltyCardPayOrderByPointsDialogFragment instance(List<Order> orders, LoyaltyCard loyaltyCard) {
        LoyaltyCardPayOrderByPointsDialogFragment dialogFragment = new LoyaltyCardPayOrderByPointsDialogFragment();
        dialogFragment.orders = orders;
        dialogFragment.loyaltyCard = loyaltyCard;
        return dialogFragment;
    }

    public Order getSelectedOrder() {
        return selectedOrder;
    }

    public void setSelectedOrder(Order selectedOrder) {
        this.selectedOrder = selectedOrder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getBistroActivity().isTm() ? R.layout.dialog_loyalty_card_pay_points_tm : R.layout.dialog_loyalty_card_pay_points, container, false);
        ((TextView) view.findViewById(R.id.points_count)).setText(getString(R.string.loyalty_card_pay_points_summary,
                PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getPoints())));
        TextView minimalPoint = view.findViewById(R.id.minimal_points);
        if (loyaltyCard.getCardType().getMinimalPoints() != null && loyaltyCard.getCardType().getMinimalPoints() > 0) {
            minimalPoint.setVisibility(View.VISIBLE);
            minimalPoint.setText(getString(R.string.loyalty_card_pay_points_minimal,
                    PBLStringUtils.getMoneyStringWithoutCurrency(loyaltyCard.getCardType().getMinimalPoints().doubleValue())));
            minimalPoints = loyaltyCard.getCardType().getMinimalPoints();
        }
        selectedPoints = view.findViewById(R.id.selected_points);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(
                new LoyaltyCardPayOrderByPointsAdapter(getBistroActivity(), orders, loyaltyCard, this));
        view.findViewById(R.id.close_button).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.confirm).setOnClickListener(v -> confirm());
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        refreshPoints();
        return view;
    }

    /** Shows the points the selected order costs (0 with none selected). */
    public void refreshPoints() {
        pointsSum = selectedOrder != null ? PBLUtils.round(selectedOrder.getPriceInPoints()) : 0;
        if (selectedPoints != null) {
            selectedPoints.setText(getString(R.string.loyalty_card_pay_points_selected, PBLStringUtils.getMoneyStringWithoutCurrency(pointsSum)));
        }
    }

    public void confirm() {
        refreshPoints();
        if (!chargeInProgress && pointsSum != 0) {
            if (minimalPoints > pointsSum) {
                showToast(R.string.loyalty_card_remove_points_minimal_value, 2, PBLStringUtils.getMoneyStringWithoutCurrency(minimalPoints));
                return;
            }
            chargeInProgress = true;
            LoyaltyCardChangePointsTask task = new LoyaltyCardChangePointsTask(this, getApp());
            task.subscribe(new LoyaltyCardChargeRequest(getApp(), loyaltyCard, pointsSum, null, selectedOrder.getUser(),
                    task.getTransactionId(), "payments"));
        }
    }

    @Override
    public void onPointsChanged(LoyaltyCard card, UUID transactionId) {
        chargeInProgress = false;
        if (hostActivity != null) {
            PBLPrinterUtils.sendPrintChargedPoints(getApp(), selectedOrder, card, selectedOrder.getOrderItems());
            getApp().showToast(R.string.loyalty_card_charge_points_info, 0);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPointsChangedError() {
        chargeInProgress = false;
        getApp().showToast(R.string.loyalty_card_change_points_error, 2);
    }

    @Override
    public void onPointsNotChanged(String error, double availablePoints) {
        chargeInProgress = false;
        if ("month_limit_exceeded".equals(error)) {
            getApp().showToast(R.string.client_card_month_limit_exceeded, 2);
        } else if ("day_limit_exceeded".equals(error)) {
            getApp().showToast(R.string.client_card_day_limit_exceeded, 2);
        } else if ("card_expired".equals(error)) {
            getApp().showToast(R.string.client_card_expired, 2);
        } else {
            getApp().showToast(R.string.loyalty_card_remove_points_error_value, 2);
        }
    }
}
