/*
 * Runs the loyalty card screen inside the right filter drawer frame and picks, on first creation,
 * which fragment fills R.id.content from the launching intent: card info (optionally in payment
 * mode), the scanner, or the scanner with an edit form injected after it. Scans arrive either as
 * "action_scanned_object" broadcasts routed through onDeviceResult or as key events handed to
 * ScanBarcodeContainer. Either way they end in onRetrievedObject or onNotRetrievedObject, which
 * update or replace the current fragment. Payment state (amountToPay, fullPaid, payment,
 * buttonType) is exposed to fragments through getters and carried across recreation by
 * onSaveInstanceState. Every exit goes through finishWithResult with a bundle that holds the
 * current order, a scanned object id, or nothing.
 */
package org.velterix.galmelor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.tasks.ScanBarcodeContainer;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.util.Arrays;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.viewmodels.LoyaltyCardViewModel;
import org.velterix.galmelor.enums.ButtonType;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.booking.RoomsFiltersFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardEditFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardInfoFragment;
import org.velterix.galmelor.fragments.loyalty.card.LoyaltyCardScannerFragment;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;
import org.velterix.galmelor.interfaces.OnRetrieveObjectByCodeFromScannerListener;

public class LoyaltyCardActivity extends RightFilterDrawerActivity implements OnMainFiltersAdapterListener, OnRetrieveObjectByCodeFromScannerListener {

    /**
     * Handed to the drawer by getMainFiltersFragmentInstance and cleared in onDestroy after
     * super.onDestroy.
     */
    public MainFiltersFragment mainFiltersFragment = new RoomsFiltersFragment();
    /**
     * Payment state written on creation from intent extras or from saved state, and changed by
     * onMultiplePaymentConfirmed. It is only persisted when a current order exists.
     */
    public double amountToPay = 0.0;
    public boolean fullPaid = false;
    public boolean payment = false;
    public ButtonType buttonType;
    /**
     * Result code used when the screen is closed by back or close. It stays 0, which equals
     * RESULT_CANCELED, unless setResultCodeToFinish changes it.
     */
    public int resultCode = 0;

    @Override
    public int getContentResId() {
        if (isTm()) {
            return R.layout.activity_tm_loyalty_card;
        } else {
            return R.layout.activity_loyalty_card;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonClose.setVisibility(View.VISIBLE);
        buttonSettings.setVisibility(View.GONE);
        // In TM mode the screen is locked to sensor portrait and the side menu is hidden, in
        // addition to the TM layout chosen in getContentResId.
        if (isTm()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            setTheme(R.style.AppActivityTMTheme);
        }

        // On recreation the keys read here mirror those written in onSaveInstanceState. Missing
        // keys give 0.0, false and a null buttonType. The fragment the FragmentManager already
        // restored is re-injected instead of building a new one.
        if (savedInstanceState != null) {
            this.amountToPay = savedInstanceState.getDouble("bundle_price_selected");
            this.fullPaid = savedInstanceState.getBoolean("bundle_full_paid");
            this.payment = savedInstanceState.getBoolean("payment");
            String buttonType = savedInstanceState.getString("selected_loyalty_card_type");
            if (buttonType != null) {
                // The type is stored by enum name. ButtonType.valueOf throws
                // IllegalArgumentException if the name matches no constant.
                this.buttonType = ButtonType.valueOf(buttonType);
            }

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
            if (fragment != null) {
                injectFragment(fragment, R.id.content, -1, -1, false, true);
            }
        } else {
            LoyaltyCard loyaltyCard = null;
            String number = null;
            // A card passed by passable bean id takes precedence over the current order's card.
            // The order's card and its client are refreshed so the info fragment shows current
            // data.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("selected_loyalty_card")) {
                loyaltyCard = (LoyaltyCard) getApp().getPassableBean(getIntent().getStringExtra("selected_loyalty_card"));
            } else if (this.getCurrentOrder().isLoyaltyCard()) {
                loyaltyCard = this.getCurrentOrder().getOrderClient().getCard();
                if (loyaltyCard != null) {
                    loyaltyCard.refresh();
                    loyaltyCard.getClient().refresh();
                }
            }
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("selected_loyalty_card_type")) {
                buttonType = ButtonType.valueOf(getIntent().getExtras().getString("selected_loyalty_card_type"));
            }

            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("bundle_number")) {
                number = getIntent().getExtras().getString("bundle_number");
            }

            // Branches are tested in order: payment with a card opens info in payment mode;
            // payment without a card opens the scanner; a card alone opens info; a number alone
            // injects the scanner and then an edit fragment carrying that number. For example,
            // extras holding only bundle_number "123" take the fourth branch.
            if ("action_activity_payment_loyalty_card".equals(getIntent().getAction()) && getIntent().getExtras() != null && loyaltyCard != null) {
                this.payment = true;
                setAmountToPay(getIntent().getExtras().getDouble("bundle_price_selected"));
                setFullPaid(getIntent().getExtras().getBoolean("bundle_full_paid"));
                injectFragment(LoyaltyCardInfoFragment.newInstance(loyaltyCard, true), R.id.content, -1, -1, false, true);
            } else if ("action_activity_payment_loyalty_card".equals(getIntent().getAction()) && getIntent().getExtras() != null) {
                this.payment = true;
                setAmountToPay(getIntent().getExtras().getDouble("bundle_price_selected"));
                setFullPaid(getIntent().getExtras().getBoolean("bundle_full_paid"));
                injectFragment(new LoyaltyCardScannerFragment(), R.id.content, -1, -1, false, true);
            } else if (loyaltyCard != null) {
                injectFragment(LoyaltyCardInfoFragment.newInstance(loyaltyCard), R.id.content, -1, -1, false, true);
            } else if (number != null) {
                injectFragment(new LoyaltyCardScannerFragment(), R.id.content, -1, -1, false, true);
                Fragment editCardFragment = new LoyaltyCardEditFragment();
                Bundle editCardArgs = new Bundle();
                editCardArgs.putString("bundle_loyalty_card_number", number);
                editCardFragment.setArguments(editCardArgs);
                injectFragment(editCardFragment, R.id.content, -1, -1, false, true);
            } else {
                injectFragment(new LoyaltyCardScannerFragment(), R.id.content, -1, -1, false, true);
            }
        }

        if (this.receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_scanned_object");
            ContextCompat.registerReceiver(this, this.receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // globalReceiver is registered twice with separate filters. The single unregisterReceiver
        // call in onDestroy removes both registrations.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_get_screenshot");
        ContextCompat.registerReceiver(this, this.globalReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter scannerIntentFilter = new IntentFilter();
        scannerIntentFilter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        // This action is registered as exported so broadcasts sent from outside the app can reach
        // the receiver. The other two are limited to this app.
        ContextCompat.registerReceiver(this, this.globalReceiver, scannerIntentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Unregisters what onCreate registered before the activity is torn down.
        unregisterReceiver(receiver);
        unregisterReceiver(globalReceiver);

        super.onDestroy();
        mainFiltersFragment = null;
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Scans are ignored while the app's activity pool holds a LockPatternActivity.
            if ("action_scanned_object".equals(action) && !getApp().bistroActivityPoolContainsBistroActivity(LockPatternActivity.class)) {
                onDeviceResult(action, intent);
            }
        }
    };

    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    @Override
    public void onDeviceResult(String action, Intent intent) {
        // The finishing and destroyed checks keep a late broadcast from starting fragment
        // transactions on a dead activity. The scanned container is fetched from the app's
        // passable bean store by the id in the intent.
        if ("action_scanned_object".equals(action) && !isFinishing() && !isDestroyed() && intent.getExtras() != null && intent.getExtras().containsKey("bundle_scanned_object_id")) {
            ScannedBarcodeTypeContainer container = (ScannedBarcodeTypeContainer) getApp().getPassableBean(intent.getExtras().getString("bundle_scanned_object_id"));

            if (container != null) {
                // Any barcode type other than a loyalty card is handled as an unknown code, which
                // sends its raw number to the scanner fragment's search.
                if (container.getType() != ScannedBarcodeType.loyaltyCard) {
                    onNotRetrievedObject(container.getNumber());
                    return;
                }

                if (container.getType() == ScannedBarcodeType.loyaltyCard) {
                    onRetrievedObject(container.getType(), container.getObject(), container.getNumber());
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackPressed is overridden empty, so the back key's effect comes from this onClose
        // call. The event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClose();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Only one secondary filter exists. Index 0 reopens the scanner in
        // onSecondaryFilterSelected.
        return new int[]{R.drawable.emenu_search_white};
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        return Arrays.asList(getResources().getStringArray(R.array.loyalty_card_secondary_filters));
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFiltersFragment;
    }

    @Override
    public int getMainFiltersIconResId() {
        return 0;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return null;
    }

    @Override
    public void onFiltersChanged() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCloseClicked() {
        onClose();
    }

    private void onClose() {
        Bundle bundle = new Bundle();
        // Finishes with resultCode and an empty bundle, so the caller gets no order or scanned
        // object on this path.
        this.finishWithResult(resultCode, "action_activity_loyalty_card", bundle);
    }

    @Override
    public void onSecondaryFilterSelected(int filter) {
        super.onSecondaryFilterSelected(filter);

        // Reinjects the scanner only when it is not already the content fragment, so repeated taps
        // do not stack scanners.
        if (filter == 0 && !(getSupportFragmentManager().findFragmentById(R.id.content) instanceof LoyaltyCardScannerFragment)) {
            injectFragment(new LoyaltyCardScannerFragment(), R.id.content, -1, -1, false, true);
        }
    }

    @Override
    public void onRetrievedObject(ScannedBarcodeType scannedBarcodeType, Object object, String rawBarcode) {
        // An inactive or expired card only shows a toast and leaves the current fragment in place.
        // A valid card replaces the card in an already shown info fragment, or otherwise pauses
        // the scanner, unlocks orientation and injects a new info fragment.
        if (scannedBarcodeType == ScannedBarcodeType.loyaltyCard) {
            LoyaltyCard loyaltyCard = (LoyaltyCard) object;

            if (!loyaltyCard.isActive()) {
                showToast(R.string.loyalty_card_disabled, 2, loyaltyCard.getNumber());
                return;
            }
            if (loyaltyCard.isExpired()) {
                showToast(loyaltyCard.getExpiredMessage(this), 2);
                return;
            }

            Fragment currentFragment = this.getCurrentFragment();
            if (currentFragment instanceof LoyaltyCardInfoFragment) {
                ((LoyaltyCardInfoFragment) currentFragment).setNewCard(loyaltyCard);
            } else {
                if (currentFragment instanceof LoyaltyCardScannerFragment) {
                    currentFragment.onPause();
                }
                PBLDisplayUtils.unlockOrientation(this);
                injectFragment(LoyaltyCardInfoFragment.newInstance(loyaltyCard), R.id.content, -1, -1, false, true);
            }
        }
    }

    @Override
    public void onNotRetrievedObject(String rawBarcode) {
        // Fills the shown scanner's field and searches for the raw code. With any other fragment
        // shown, it injects a scanner seeded with that code instead.
        final Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment instanceof LoyaltyCardScannerFragment) {
            LoyaltyCardScannerFragment fragment = (LoyaltyCardScannerFragment) currentFragment;
            fragment.getCardNumberEditText().setText(rawBarcode);
            fragment.findLoyaltyCard(rawBarcode);
        } else {
            injectFragment(LoyaltyCardScannerFragment.newInstance(rawBarcode), R.id.content, -1, -1, false, true);
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public LoyaltyCardViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same instance on every call and
        // across configuration changes.
        return new ViewModelProvider(this).get(LoyaltyCardViewModel.class);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // State is written only while a current order exists. Otherwise recreation falls back to
        // the defaults read in onCreate.
        if (this.getCurrentOrder() != null) {
            outState.putBoolean("bundle_full_paid", this.fullPaid);
            outState.putDouble("bundle_price_selected", this.amountToPay);
            outState.putBoolean("payment", this.payment);
            if (this.buttonType != null) {
                outState.putString("selected_loyalty_card_type", this.buttonType.name());
            }
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Stores the container in the app's passable object store under a new id and returns only that
     * id. The caller reads it back from bundle_scanned_object_id.
     */
    public void closeWithScannedObject(ScannedBarcodeTypeContainer container) {
        Bundle bundle = new Bundle();
        final String objectId = PBLCommunicationUtils.getScannedObject();
        bundle.putString("bundle_scanned_object_id", objectId);
        getApp().addPassableObject(objectId, container);
        this.finishWithResult(RESULT_OK, "action_activity_loyalty_card", bundle);
    }

    /**
     * Sets the partial amount and clears fullPaid before asking the info fragment to pay. With
     * another fragment shown, the state still changes but nothing is paid.
     */
    public void onMultiplePaymentConfirmed(double amount) {
        this.amountToPay = amount;
        this.fullPaid = false;
        Fragment currentFragment = this.getCurrentFragment();
        if (currentFragment instanceof LoyaltyCardInfoFragment) {
            ((LoyaltyCardInfoFragment) currentFragment).payOrder();
        }
    }

    public void assignCardToOrder(User user, LoyaltyCard loyaltyCard) {
        // The activity is passed as two listener arguments. A true result finishes at once through
        // onAddInvoiceLoyaltyCard, which is also an override and so can be reached as a callback.
        if (loyaltyCard != null && loyaltyCard.acceptAssignLoyaltyCardToOrder(getApp(), user, this.getCurrentOrder(), this, false, this)) {
            onAddInvoiceLoyaltyCard();
        }
    }

    @Override
    public void onAddInvoiceLoyaltyCard() {
        // Broadcasts action_update_order, then puts the current order into the result bundle and
        // finishes with RESULT_OK.
        sendBroadcast(new Intent("action_update_order"));
        Bundle bundle = new Bundle();
        this.prepareCurrentOrderToPass(bundle);
        this.finishWithResult(RESULT_OK, "action_activity_loyalty_card", bundle);
    }

    public double getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(double amount) {
        this.amountToPay = amount;
    }

    public void setFullPaid(boolean fullPaid) {
        this.fullPaid = fullPaid;
    }

    public boolean isFullPaid() {
        return fullPaid;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setResultCodeToFinish(int resultCode) {
        this.resultCode = resultCode;
    }

    public void disableFilterSelected() {
        // -1 matches no filter row, so no secondary filter shows as selected.
        this.setSelectedSecondaryFilter(-1);
    }

    @Override
    public void prevOrders(Intent data) {
        // The order is looked up by id in the passable store. If the id or order is missing, the
        // activity still finishes OK with an empty bundle and a null action.
        if (data == null) {
            return;
        }

        Order ord = null;
        String orderId = data.getStringExtra("bundle_order_id");
        if (orderId != null) {
            ord = this.getApp().getPassableOrder(orderId);
        }

        Bundle bundle = new Bundle();
        if (ord != null) {
            prepareOrderToPassAsCurrentOrder(bundle, ord);
        }

        finishWithResult(RESULT_OK, null, bundle);
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A device id of -1 is KeyCharacterMap.VIRTUAL_KEYBOARD. For it, Enter runs a search with
        // the text typed in the scanner fragment.
        if (event.getDeviceId() == -1) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                Fragment currentFragment = this.getCurrentFragment();
                if (currentFragment instanceof LoyaltyCardScannerFragment) {
                    LoyaltyCardScannerFragment fr = (LoyaltyCardScannerFragment) currentFragment;
                    fr.findLoyaltyCard(fr.getCardNumberEditText().getText().toString());
                }
            }
        } else {
            // For keys from physical devices, focus is cleared from any non-EditText view and
            // every event is fed to ScanBarcodeContainer to build up a scanned code. Super still
            // receives the event in all cases.
            View currentFocus = this.getCurrentFocus();

            if (currentFocus != null && !(currentFocus instanceof EditText)) {
                currentFocus.clearFocus();
            }

            ScanBarcodeContainer.addKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
}
