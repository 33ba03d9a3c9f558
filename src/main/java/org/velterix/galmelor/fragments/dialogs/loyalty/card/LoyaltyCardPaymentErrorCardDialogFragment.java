/*
 * Shown after paying with a loyalty card fails. It offers to cancel, to pay by the card, or to
 * show the card. Both action buttons first remove the loyalty card from the host's current order.
 * If a listener was given, they then refresh the card's client and call payByLoyaltyCard or
 * showLoyaltyCard with objectToPass. The dialog is dismissed in every case. Card, listener,
 * passthrough value and newCard are set only through the factory's setters, so none of them
 * survive recreation. The newCard flag hides the show-card button and changes the pay button's
 * label.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.interfaces.OnLoyaltyCardErrorPayment;

import org.velterix.galmelor.R;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;

public class LoyaltyCardPaymentErrorCardDialogFragment extends BistroDialogFragment implements Constants {

    @BindView(R.id.pay_button) TextView buttonPaid;
    @BindView(R.id.show_card_button) View buttonLoad;

    public LoyaltyCard loyaltyCard;

    /**
     * Value the caller wants back; it is handed to the listener unchanged and never read here.
     */
    public Object objectToPass;

    public OnLoyaltyCardErrorPayment paymentListener;

    /**
     * When true, onCreateView hides the show-card button and uses the "new card" pay label.
     */
    public boolean newCard;

    /**
     * Builds the dialog and sets every field through setters rather than arguments.
     */
    public static LoyaltyCardPaymentErrorCardDialogFragment getInstance(LoyaltyCard loyaltyCard, OnLoyaltyCardErrorPayment onLoyaltyCardErrorPayment, Object objToPass, boolean isNewCard) {
        LoyaltyCardPaymentErrorCardDialogFragment dialogFragment = new LoyaltyCardPaymentErrorCardDialogFragment();
        dialogFragment.setOnLoyaltyCardErrorPayment(onLoyaltyCardErrorPayment);
        dialogFragment.setObjectToPass(objToPass);
        dialogFragment.setCard(loyaltyCard);
        dialogFragment.setNewCard(isNewCard);
        return dialogFragment;
    }

    /**
     * One handler for all three buttons, dispatched by view id.
     */
    @OnClick({R.id.cancel_button, R.id.pay_button, R.id.show_card_button})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.cancel_button:
                dismissAllowingStateLoss();
                break;
            case R.id.pay_button:
                // The card is removed from the current order even when no listener is set.
                getBistroActivity().getCurrentOrder().removeLoyaltyCard();

                if(paymentListener != null) {
                    // The client is refreshed before the card is handed on, so the listener sees
                    // current client data.
                    loyaltyCard.getClient().refresh();
                    paymentListener.payByLoyaltyCard(loyaltyCard, objectToPass);
                }

                dismissAllowingStateLoss();
                break;
            case R.id.show_card_button:
                getBistroActivity().getCurrentOrder().removeLoyaltyCard();

                if(paymentListener != null) {
                    // Same refresh as for the pay path, but only objectToPass is passed; the card
                    // is not.
                    loyaltyCard.getClient().refresh();
                    paymentListener.showLoyaltyCard(objectToPass);
                }

                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && paymentListener == null) {
            // The listener and card are not kept across recreation, so the dialog is closed.
            dismissAllowingStateLoss();
        }

        // The tm variant gets a title-less dialog style here, before the view is created.
        if (getBistroActivity().isTm()) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int resLayout = getBistroActivity().isTm() ? R.layout.dialog_loyaltycard_payment_error_card_tm : R.layout.dialog_loyaltycard_payment_error_card;
        View view =  layoutInflater.inflate(resLayout, viewGroup, false);
        ButterKnife.bind(this, view);

        // Unlike the other dialogs, the window is used here without a null check.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // For a new card only the pay action remains, with its own label.
        if(newCard) {
            buttonLoad.setVisibility(View.GONE);
            buttonPaid.setText(R.string.loyalty_card_payment_error_dialog_pay_card_new);
        }else{
            buttonPaid.setText(R.string.loyalty_card_payment_error_dialog_pay_card);
        }

        return view;
    }

    public void setCard(LoyaltyCard card) {
        this.loyaltyCard = card;
    }

    public void setNewCard(boolean isNewCard){
        newCard = isNewCard;
    }

    public void setObjectToPass(Object objToPass) {
        this.objectToPass = objToPass;
    }

    public void setOnLoyaltyCardErrorPayment(OnLoyaltyCardErrorPayment paymentListener) {
        this.paymentListener = paymentListener;
    }

}
