/*
 * Confirmation dialog that deactivates a loyalty card. On first creation the card is fetched from
 * the app by the pass key in the arguments; after recreation it comes from the saved state. OK
 * resolves a cashier and starts a LoyaltyCardRemoveAsyncTask with this fragment as the listener.
 * On success the card is marked inactive and persisted, the dialog is dismissed, and then the host
 * either finishes with the order result or closes. On failure only a toast is shown before
 * dismissing. onDestroy unsubscribes from the task.
 */
package org.velterix.galmelor.fragments.dialogs.loyalty.card;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.User;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.fragments.dialogs.BistroDialogFragment;
import org.velterix.galmelor.interfaces.loyalty.card.OnRemoveCardListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardRemoveAsyncTask;
import org.welroria.generated.UserTableWelroRia;

public class LoyaltyCardRemoveCardDialogFragment extends BistroDialogFragment implements Constants, OnRemoveCardListener {

    public LoyaltyCard loyaltyCard;

    @BindView(R.id.cancel_button) View buttonCancel;
    @BindView(R.id.ok_button) View  buttonOk;

    /**
     * Kept so onDestroy can unsubscribe from it.
     */
    public LoyaltyCardRemoveAsyncTask removeTask;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tm variant gets a title-less dialog style before the view is created.
        if (getBistroActivity().isTm()) {
            setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        int resLayout = getBistroActivity().isTm() ? R.layout.dialog_loyaltycard_remove_card_tm : R.layout.dialog_loyaltycard_remove_card;
        View view =  layoutInflater.inflate(resLayout, viewGroup, false);
        ButterKnife.bind(this, view);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Stays null after a restore or when there are no arguments, so getPassableBean is then
        // skipped.
        String info = null;

        // The card is only read from the arguments on the first creation (its pass key is used
        // up then). After a restore, loyaltyCard comes back from the saved state.
        if (savedInstanceState == null && getArguments() != null) {
            info = getArguments().getString("selected_loyalty_card");
        } else if (savedInstanceState != null) {
            loyaltyCard = (LoyaltyCard) savedInstanceState.getSerializable("selected_loyalty_card");
        }

        // Resolves the pass key stored in the arguments into the card object held by the app.
        if (info != null)
            loyaltyCard = (LoyaltyCard) getApp().getPassableBean(info);

        // Both buttons share one listener, which picks the action by view id.
        buttonCancel.setOnClickListener(clickListener);
        buttonOk.setOnClickListener(clickListener);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key that the restore branch in onCreateView reads back.
        outState.putSerializable("selected_loyalty_card", loyaltyCard);
    }

    @Override
    public void onDestroy() {
        // Stops the task's callbacks from reaching the fragment after it is destroyed.
        if(removeTask != null)
            removeTask.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final View.OnClickListener clickListener = view -> handleClick(view);

    private void handleClick(View view) {
        switch (view.getId()) {
            case R.id.ok_button:
                removeCard();
                break;
            case R.id.cancel_button:
                // Cancel uses dismiss, unlike the result callbacks, which use
                // dismissAllowingStateLoss.
                dismiss();
                break;
        }
    }

    public final void removeCard(){
        // Falls back to the first user record whose email matches the logged-in user from
        // Preferences.
        User cashier = getApp().getCurrentCashier();
        if(cashier == null)
            cashier = UserTableWelroRia.getFirst("email='"+ Preferences.getPreferences().getLoggedUser()+"'", null);

        if(cashier == null) {
            // Without any cashier no request is made; the dialog stays open with a toast.
            getApp().showToast(R.string.bistro_toast_no_cashier, 2);
            return;

        }

        // The request identifies the card by its number and acts on behalf of the resolved
        // cashier.
        removeTask = new LoyaltyCardRemoveAsyncTask(getApp(), loyaltyCard.getNumber(), cashier);
        removeTask.subscribe(this);
    }

    @Override
    public void onRemoveCardSuccess() {
        // The result may arrive after the fragment is detached; it is then ignored, and the card
        // is neither updated nor persisted.
        if(getBistroActivity() == null) return;

        showToast(R.string.loyalty_card_remove_success, 0);

        // Marks the card inactive and persists it only after the server has confirmed the removal.
        loyaltyCard.setActive(false);

        loyaltyCard.persist();

        dismissAllowingStateLoss();

        // When the current order uses a loyalty card, that card is removed and the order is passed
        // back in the result bundle. Otherwise a LoyaltyCardActivity host simply closes.
        if (getBistroActivity().getCurrentOrder().isLoyaltyCard()) {
            getBistroActivity().getCurrentOrder().removeLoyaltyCard();
            Bundle bundle = new Bundle();
            getBistroActivity().prepareCurrentOrderToPass(bundle);
            getBistroActivity().finishWithResult(Activity.RESULT_OK, "action_activity_loyalty_card", bundle);
        } else {
            if (getBistroActivity() instanceof LoyaltyCardActivity) {
                ((LoyaltyCardActivity) getBistroActivity()).onCloseClicked();
            }
        }
    }

    @Override
    public void onRemoveCardFailure() {
        // A late result after detach is ignored, just as on success.
        if(getBistroActivity() == null) return;

        showToast(R.string.loyalty_card_remove_failure, 2);

        dismissAllowingStateLoss();
    }
}
