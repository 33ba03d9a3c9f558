/*
 * Shows a loyalty card's client details, point balance, discount preview and order history inside
 * LoyaltyCardActivity. From this screen the cashier can charge the current order to the card,
 * attach the card to the order or detach it, edit or remove the card, or browse the client's
 * orders. onCreateView inflates one of two layouts and reads the card and timer flag from the
 * arguments. It then fills the views through setFields, picks which button panel the flipper
 * shows, and starts findData on the app executor to enable buttons from the client's stored
 * orders. A charge runs from payOrder through LoyaltyCardChangePointsTask, whose callbacks
 * onPointsChanged, onPointsChangedError and onPointsNotChanged close the screen or report the
 * outcome, while paymentPending blocks a second charge meanwhile. An optional countdown in
 * timerRunnable presses the pay button by itself unless it is cancelled first.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.calc.Calc;
import com.galmelor.poslib.calc.LoyaltyCardDiscountContainer;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderClient;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.PaymentMethod;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.helpers.LoyaltyCardCalc;
import com.galmelor.poslib.interfaces.OnAddInvoiceLoyaltyCard;
import com.galmelor.poslib.interfaces.OnLoyaltyCardPointsChanged;
import com.galmelor.poslib.sync.requests.card.LoyaltyCardChargeRequest;
import com.galmelor.poslib.tasks.LoyaltyCardChangePointsTask;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLPrinterUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPayOrderByPointsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardPayPointsDialogFragment;
import org.velterix.galmelor.fragments.dialogs.loyalty.card.LoyaltyCardRemoveCardDialogFragment;
import org.velterix.galmelor.interfaces.loyalty.card.OnOrdersHistoryListener;
import org.velterix.galmelor.tasks.loyalty.card.LoyaltyCardOrdersHistoryAsyncTask;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardMostOrderedItem;
import org.velterix.galmelor.utils.helpers.loyalty.card.LoyaltyCardOrdersHistoryContainer;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.OrderClientTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;

public class LoyaltyCardInfoFragment extends BistroFragment implements OnLoyaltyCardPointsChanged, OnOrdersHistoryListener, OnAddInvoiceLoyaltyCard {

  /**
   * Set in onCreate by casting getBistroActivity(), so this fragment can only be hosted by
   * LoyaltyCardActivity; any other host makes the cast throw.
   */
  public LoyaltyCardActivity activity;
  public View rootView;
  /**
   * Read from the arguments in onCreateView, then replaced by setFields or setCard; most handlers
   * dereference it without a null check, so it must be set before the views are used.
   */
  public LoyaltyCard card;

  /**
   * The history loader currently subscribed to this fragment; setFields swaps it for a new one and
   * onDestroy unsubscribes the last one.
   */
  public LoyaltyCardOrdersHistoryAsyncTask ordersHistoryTask;

  /**
   * When the argument turns this on, the auto-pay countdown runs; payOrder and the first
   * cancel-timer press turn it off, and setNewCard ignores new cards while it is on.
   */
  public boolean timerEnabled = false;
  /**
   * Once true, timerRunnable stops at its next tick and the cancel-timer button closes the screen
   * instead of just stopping the countdown.
   */
  public boolean paymentInProgress = false;
  /**
   * Ticks counted by timerRunnable; the pay button shows 3 minus this value.
   */
  public int timerTicks = 0;

  /**
   * Child 0 is the payment panel, child 1 is shown when the current order already carries this
   * card, and child 2 offers to assign the card; the close button in the alternate layout reports
   * RESULT_OK only for child 1.
   */
  @BindView(R.id.flipperView_buttons)
  ViewFlipper flipperButtonsView;
  @BindView(R.id.linearLayout_buttons_assign_card_to_order)
  LinearLayout addCardLayout;
  @BindView(R.id.linearLayout_buttons_remove_card_from_order)
  LinearLayout removeCardLayout;

  @Nullable
  @BindView(R.id.button_delete_card)
  ImageButton deleteCardButton;
  @Nullable
  @BindView(R.id.remove_card)
  ImageView deleteCardButtonTM;
  @Nullable
  @BindView(R.id.button_edit_card)
  ImageButton editCardButton;
  @Nullable
  @BindView(R.id.button_pay_card_order)
  Button payCardButton;
  @Nullable
  @BindView(R.id.button_card_orders_price)
  Button ordersPriceButton;
  @Nullable
  @BindView(R.id.show_in_open_orders)
  Button showOpenButton;
  @Nullable
  @BindView(R.id.button_edit1)
  Button edit1CardButtonTM;
  @Nullable
  @BindView(R.id.button_edit2)
  Button edit2CardButtonTM;

  @BindView(R.id.text_client_name)
  TextView clientNameText;
  @BindView(R.id.text_nip)
  TextView nipText;
  @BindView(R.id.text_card_number)
  TextView cardNumberText;
  @BindView(R.id.text_point_amount)
  TextView pointAmountText;
  @BindView(R.id.text_last_order_items)
  TextView lastOrderItemsText;
  @BindView(R.id.text_last_order_price)
  TextView lastOrderPriceText;
  @BindView(R.id.table_layout_most_ordered_items)
  TableLayout mostOrderedItemsTableLayout;
  @BindView(R.id.button_card_orders_count)
  Button ordersCountButton;
  @BindView(R.id.text_phone_number)
  TextView phoneNumberText;
  @BindView(R.id.text_email)
  TextView emailText;
  @BindView(R.id.text_note)
  TextView noteText;
  @BindView(R.id.text_card_type)
  TextView cardTypeText;
  @BindView(R.id.text_address)
  TextView addressText;

  /**
   * True from the moment a charge request is built until an error callback clears it; while true,
   * payOrder, cancel and cancel-timer do nothing.
   */
  public boolean paymentPending = false;
  /**
   * Copied from the card in setFields; onPointsNotChanged uses it as the upper bound of any
   * partial payment it offers.
   */
  public double pointsAmount = 0.0;


  /**
   * Kept from onCreateView so onOrdersHistorySuccess can inflate table rows later, after the
   * history task answers.
   */
  public LayoutInflater inflater;

  /**
   * Taken from the activity in onCreateView; when null, actions that need an acting user show the
   * no-cashier toast instead.
   */
  public User cashier;

  public LoyaltyCardInfoFragment() {
  }

  /**
   * Same as the two-argument factory with the auto-pay countdown off.
   */
  public static LoyaltyCardInfoFragment newInstance(LoyaltyCard loyaltyCard) {
    return newInstance(loyaltyCard, false);
  }

  /**
   * The card and timer flag travel in the arguments Bundle so they survive fragment re-creation;
   * the keys must match those read back in onCreateView, and the card must be Serializable.
   */
  public static LoyaltyCardInfoFragment newInstance(LoyaltyCard loyaltyCard, boolean timerEnabled) {
    LoyaltyCardInfoFragment f = new LoyaltyCardInfoFragment();

    Bundle args = new Bundle();

    args.putSerializable("bundle_object1", loyaltyCard);
    args.putBoolean("bundle_object2", timerEnabled);
    f.setArguments(args);

    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Bound here rather than in onCreateView because onCreateView uses the activity before
    // anything else.
    activity = (LoyaltyCardActivity) getBistroActivity();
    activity.disableFilterSelected();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.inflater = inflater;
    // The alternate layout forces sensor portrait and brings its own close button, wired below
    // instead of through the @OnClick list.
    if (activity.isTm()) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      rootView = inflater.inflate(R.layout.fragment_loyalty_card_info_tm, container, false);
      rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.setResultCodeToFinish(flipperButtonsView.getDisplayedChild() == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
          activity.onCloseClicked();
        }
      });
    } else {
      rootView = inflater.inflate(R.layout.fragment_loyalty_card_info, container, false);
    }

    // Binding must come after inflation and before setFields, which writes to the bound views.
    ButterKnife.bind(this, rootView);
    initializeProgressLayout(rootView);
    Bundle args = getArguments();
    if (args != null) {
      card = (LoyaltyCard) args.getSerializable("bundle_object1");
      timerEnabled = args.getBoolean("bundle_object2");
    }
    cashier = activity.getCurrentCashier();
    // Besides filling the views, setFields also starts the order-history task for the card's
    // client.
    setFields(card);
    // In payment mode the panel shows how many points the amount still to pay costs. If the order
    // already carries this same card, the removal panel is shown; otherwise the assignment panel
    // is.
    if (activity.isPayment()) {
      flipperButtonsView.setDisplayedChild(0);
      ((TextView) rootView.findViewById(R.id.textView_points_to_pay)).setText(PBLStringUtils
        .getMoneyStringWithoutCurrency(activity.getCurrentOrder().getPriceInPointsWithMultiPayments(activity.getAmountToPay())));
    } else if (activity.getCurrentOrder().isLoyaltyCard() && activity.getCurrentOrder().getOrderClient().getCard().equals(card)) {
      flipperButtonsView.setDisplayedChild(1);
    } else {
      flipperButtonsView.setDisplayedChild(2);
    }
    // The balance row stays visible only for card types that count points or are subscription,
    // credit or gift cards; all others hide both the value and its label.
    if (!card.getCardType().isCountPoints() && !card.getCardType().isSubscription() && !card.getCardType().isCredit()
      && !card.getCardType().isGift()) {
      pointAmountText.setVisibility(View.GONE);
      rootView.findViewById(R.id.text_point_amount_text).setVisibility(View.GONE);
    }

    // With the countdown on, the cancel-timer button appears, timerRunnable is posted at once so
    // its first tick runs right away, and the edit and delete controls are hidden. Without it, the
    // pay-by-points button is shown instead.
    if (timerEnabled) {
      rootView.findViewById(R.id.button_cancel_timer).setVisibility(View.VISIBLE);
      activity.getHandler().post(timerRunnable);
      if (editCardButton != null) {
        editCardButton.setVisibility(View.INVISIBLE);
      }
      if (deleteCardButton != null) {
        deleteCardButton.setVisibility(View.INVISIBLE);
      }
      if (deleteCardButtonTM != null) {
        deleteCardButtonTM.setVisibility(View.INVISIBLE);
      }
      if (edit1CardButtonTM != null) {
        edit1CardButtonTM.setVisibility(View.INVISIBLE);
      }
      if (edit2CardButtonTM != null) {
        edit2CardButtonTM.setVisibility(View.INVISIBLE);
      }
    } else {
      rootView.findViewById(R.id.button_payment_points).setVisibility(View.VISIBLE);
    }

    // At this point paymentInProgress is still false, so in practice the history buttons are
    // clickable only when no countdown runs; payOrder and cancel-timer make them clickable later.
    ordersPriceButton.setClickable(!timerEnabled || paymentInProgress);
    ordersCountButton.setClickable(!timerEnabled || paymentInProgress);

    // Paying by points is offered only when the activity reports the order as fully paid and the
    // order has no active payments yet.
    if (!activity.isFullPaid() || !activity.getCurrentOrder().getActivePayments().isEmpty()) {
      rootView.findViewById(R.id.button_payment_points).setEnabled(false);
    }
    // An inactive card type hides the same edit and delete controls as the countdown does, so the
    // card cannot be changed from here.
    if (!card.getCardType().isActive()) {
      if (editCardButton != null) {
        editCardButton.setVisibility(View.INVISIBLE);
      }
      if (deleteCardButton != null) {
        deleteCardButton.setVisibility(View.INVISIBLE);
      }
      if (deleteCardButtonTM != null) {
        deleteCardButtonTM.setVisibility(View.INVISIBLE);
      }
      if (edit1CardButtonTM != null) {
        edit1CardButtonTM.setVisibility(View.INVISIBLE);
      }
      if (edit2CardButtonTM != null) {
        edit2CardButtonTM.setVisibility(View.INVISIBLE);
      }
    }
    // Runs the database checks off the UI thread; they run after binding because their results are
    // posted back to bound buttons.
    findLocalData();
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Unsubscribes so the history callback does not touch views after the fragment is gone.
    if (ordersHistoryTask != null) {
      ordersHistoryTask.unsubscribe();
    }
    super.onDestroy();
  }

  /**
   * Starts a charge of the current order against the card. Works only with a cashier, while
   * attached and with no charge pending; otherwise it shows a toast or does nothing.
   */
  public void payOrder() {
    // Marking the payment as started stops the countdown at its next tick and lets the history
    // buttons work again.
    paymentInProgress = true;
    timerEnabled = false;
    ordersPriceButton.setClickable(true);
    ordersCountButton.setClickable(true);

    try {
      if (cashier != null && isAdded()) {
        // A charge already in flight turns repeated presses, including the countdown's own press,
        // into no-ops.
        if (!paymentPending) {
          double minimalPoints = 0.0;

          // A null or non-positive minimum means no minimum. Example: with a minimum of 50, an
          // order costing 40 points only shows the toast, while one costing exactly 50 goes ahead
          // because the comparison is strict.
          if (card.getCardType().getMinimalPoints() != null && card.getCardType().getMinimalPoints() > 0.0) {
            minimalPoints = card.getCardType().getMinimalPoints();
          }
          if (minimalPoints > activity.getCurrentOrder().getPriceInPointsWithMultiPayments(activity.getAmountToPay())) {
            showToast(R.string.loyalty_card_remove_points_minimal_value, 2, PBLStringUtils.getMoneyStringWithoutCurrency(minimalPoints));
          } else {
            final LoyaltyCardChangePointsTask loyaltyCardChangePointsTask = new LoyaltyCardChangePointsTask(this, getApp());
            // The charge uses the same point price as the minimum check, and its transaction id
            // comes from the task, so the request and the later callbacks share one id.
            final LoyaltyCardChargeRequest chargeRequest = new LoyaltyCardChargeRequest(getApp(), card,
              activity.getCurrentOrder().getPriceInPointsWithMultiPayments(activity.getAmountToPay()), activity.getCurrentOrder().getOrderClient(),
              cashier, loyaltyCardChangePointsTask.getTransactionId(), "payments");
            // Set before the delayed subscribe so a second tap during the 250 ms wait is already
            // blocked.
            paymentPending = true;
            activity.showLoadingDialog(getString(R.string.please_wait));
            // The orientation stays locked until one of the three task callbacks unlocks it.
            PBDisplayUtils.lockOrientation(getBistroActivity());
            // The subscribe is delayed and runs only if the fragment is still attached and its
            // activity is neither finishing nor destroyed.
            activity.getHandler().postDelayed(() ->
            {
              if (isAdded() && getBistroActivity() != null && !getBistroActivity().isFinishing() && !getBistroActivity().isDestroyed()) {
                loyaltyCardChangePointsTask.subscribe(chargeRequest);
              }
            }, 250L);
          }
        }
      } else {
        showToast(R.string.bistro_toast_no_cashier, 2);
      }
    } catch (Exception e) {
      // Any exception here is only logged; the screen stays open and no message is shown.
      Log.e("GalmeLor", e.toString(), e);
    }
  }

  /**
   * Success callback of the charge. It records which items to print, makes sure the order has a
   * client, applies free-sale discounts when that mode is on, and closes the activity with
   * RESULT_OK and a result bundle that carries the card, the transaction id and the amount paid.
   */
  @Override
  public void onPointsChanged(LoyaltyCard card, UUID transactionId) {
    if (getBistroActivity() != null) {
      Bundle b = new Bundle();
      showToast(R.string.loyalty_card_charge_points_info, 0);
      b.putBoolean("bundle_full_paid", activity.isFullPaid());
      List<OrderItem> discountItemList = new ArrayList<>();

      // Collected before any discount is added below, so the print lists items that earn points
      // and had no loyalty-points discount before this charge.
      for (OrderItem o : activity.getCurrentOrder().getOrderItems(true)) {
        if (o.getPoints() > 0.0 && !o.hasLoyaltyCardPointsDiscount()) {
          discountItemList.add(o);
        }
      }
      if (!activity.getCurrentOrder().hasOrderClient()) {
        // Links the card's client to the order when the order has no client yet.
        PBLDbUtils.addOrderClient(activity.getCurrentOrder(), card.getClient(), OrderClient.OrderClientType.client, getApp());
      }
      // When loyalty-card payments are free, every item gets the card discount tagged with this
      // transaction id and the order is recalculated, so the amount paid is recorded as 0.
      // Otherwise the full amount still to pay is recorded.
      if (PaymentMethod.isLoyaltyCardFree()) {
        for (OrderItem o : activity.getCurrentOrder().getOrderItems(true)) {
          o.addLoyaltyCardDiscount(getApp(), card, activity.getCurrentOrder().getUser());
          o.setTransactionId(transactionId);
        }
        Calc.calculateOrder(activity.getCurrentOrder());
        b.putDouble("bundle_amount_paid", 0.0);
      } else {
        b.putDouble("bundle_amount_paid", activity.getAmountToPay());
      }
      b.putSerializable("selected_loyalty_card", card);
      // The UUID is stored as text under the payment-id key.
      b.putString("bundle_payment_id", transactionId.toString());
      prepareOrderToPassAsCurrentOrder(b, activity.getCurrentOrder());
      PBLPrinterUtils.sendPrintChargedPoints(getApp(), activity.getCurrentOrder(), card, discountItemList);
      // Releases the lock taken in payOrder before the activity finishes.
      PBLDisplayUtils.unlockOrientation(getBistroActivity());
      finishWithResult(Activity.RESULT_OK, null, b);
    }
  }

  /**
   * Generic failure of the charge: the message and dialog cleanup run only while attached to a
   * LoyaltyCardActivity, but paymentPending is cleared in every case so another attempt is
   * possible.
   */
  @Override
  public void onPointsChangedError() {
    if (isAdded() && getBistroActivity() instanceof LoyaltyCardActivity) {
      showToast(R.string.loyalty_card_change_points_error, 2);
      ((LoyaltyCardActivity) getBistroActivity()).hideLoadingDialog();
      PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }
    paymentPending = false;
  }

  /**
   * The charge was refused; errorMessage is a code that decides the reaction. A month or day limit
   * may lead to a partial payment of what the limit still allows, an expired card only gets a
   * toast, and any other code offers to pay with the whole balance.
   */
  @Override
  public void onPointsNotChanged(final String errorMessage, final double amount) {
    if (isAdded() && getBistroActivity() instanceof LoyaltyCardActivity) {
      PaymentMethod paymentMethod = PaymentMethod.getPaymentMethodForPaymentType(PaymentType.loyalty_card.name());
      if ("month_limit_exceeded".equals(errorMessage)) {
        // A partial payment is offered only outside free sale, with a positive balance and a
        // positive remaining monthly allowance. Example: limit 200, amount 150 and balance 80 give
        // min(80, 200-150) = 50, which is offered; with amount 200 the remainder is 0 and only the
        // toast appears.
        if (!paymentMethod.isFreeSale() && pointsAmount > 0.0 && card != null && card.getCardType() != null
          && card.getCardType().getMonthlyPaymentLimit() > 0.0 && amount >= 0.0 && card.getCardType().getMonthlyPaymentLimit() - amount > 0.0) {
          showPayPartDialog(PBLUtils
              .round(Math.min(pointsAmount, card.getCardType().getMonthlyPaymentLimit() - amount)),
            getString(R.string.order_pay_part_loyalty_card_limit_monthly));
        } else {
          showToast(R.string.client_card_month_limit_exceeded, 2);
        }
      } else if ("day_limit_exceeded".equals(errorMessage)) {
        // Same rule as the monthly case, using the daily limit; e.g. limit 100, amount 30 and
        // balance 120 give min(120, 70) = 70.
        if (!paymentMethod.isFreeSale() && pointsAmount > 0.0 && card != null && card.getCardType() != null
          && card.getCardType().getDailyPaymentLimit() > 0.0 && amount >= 0.0 && card.getCardType().getDailyPaymentLimit() - amount > 0.0) {
          showPayPartDialog(PBLUtils
              .round(Math.min(pointsAmount, card.getCardType().getDailyPaymentLimit() - amount)),
            getString(R.string.order_pay_part_loyalty_card_limit_daily));
        } else {
          showToast(R.string.client_card_day_limit_exceeded, 2);
        }
      } else if ("card_expired".equals(errorMessage)) {
        showToast(R.string.client_card_expired, 2);
      } else {
        // For any other code the whole balance is offered as a partial payment, unless the balance
        // is zero or the method is free sale.
        if (pointsAmount > 0.0 && !paymentMethod.isFreeSale()) {
          showPayPartDialog(pointsAmount, getString(R.string.order_pay_part_loyalty_card));
        } else {
          showToast(R.string.loyalty_card_remove_points_error_value, 2);
        }
      }
      ((LoyaltyCardActivity) getBistroActivity()).hideLoadingDialog();
      PBLDisplayUtils.unlockOrientation(getBistroActivity());
    }
    // Cleared outside the attach check so a detached fragment is not left blocked.
    paymentPending = false;
  }

  // Counts down on the payment button and presses it after three ticks.
  public final Runnable timerRunnable = new Runnable() {
    @Override
    public void run() {
      // When the payment has started or the fragment is gone, the runnable just returns without
      // reposting, which ends the chain.
      if (!isDetached() && isAdded() && !paymentInProgress) {
        // Trace: the first run sets ticks to 1 and shows "(2)", a second later "(1)", and a second
        // after that "(0)" and presses the button, about two seconds after the post in
        // onCreateView.
        timerTicks++;
        Button paymentButton = rootView.findViewById(R.id.button_payment);
        if (paymentButton != null) {
          paymentButton.setText(getString(R.string.pay) + " (" + (3 - timerTicks) + ")");
          if (timerTicks == 3) {
            // Pressing the button goes through click() to payOrder, which sets paymentInProgress
            // so later ticks stop.
            paymentButton.callOnClick();
          } else {
            // Reposts itself on the activity handler one second later until the third tick.
            activity.getHandler().postDelayed(this, 1000);
          }
        }
      }
    }
  };

  @OnClick({
      R.id.button_ok,
      R.id.button_cancel,
      R.id.show_in_open_orders,
      R.id.button_pay_card_order,
      R.id.button_edit_card,
      R.id.button_delete_card,
      R.id.button_payment,
      R.id.button_payment_points,
      R.id.button_cancel_timer,
      R.id.button_card_orders_price,
      R.id.button_card_orders_count,
      R.id.button_edit1,
      R.id.button_edit2,
      R.id.button_assign_card_to_order,
      R.id.button_remove_card_from_order,
      R.id.remove_card
  })
  @Optional
  public void click(View v) {

    switch (v.getId()) {

      case R.id.button_assign_card_to_order:
        // If this operation needs authorization, the card is assigned under the user returned by
        // the lock-pattern screen; otherwise under the current cashier.
        if (shouldAskForPermission("add_loyalty_card_to_order", "Order",
          card.getNumberTrimmedToDisplay())) {
          openActivityForResult(
            LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_assign_loyalty_card_to_order),
                                                 null, "add_loyalty_card_to_order",
                                                 "Order", card.getNumberTrimmedToDisplay()), LockPatternActivity.class,
            data -> {
              User user = (User) data.getSerializableExtra("user");
              activity.assignCardToOrder(user, card);
            });
        } else {
          activity.assignCardToOrder(cashier, card);
        }
        break;

      // When no card is on the order it falls through to the cancel handling below.
      case R.id.button_remove_card_from_order:
        if (activity.getCurrentOrder().isLoyaltyCard()) {
          // The card is removed before the order is packed, so the caller receives the order
          // without it.
          activity.getCurrentOrder().removeLoyaltyCard();
          Bundle b = new Bundle();
          activity.prepareCurrentOrderToPass(b);
          activity.finishWithResult(Activity.RESULT_OK, "action_activity_loyalty_card", b);
          break;
        }
        // falls through to the cancel handling
      case R.id.button_cancel:
        // Closing is refused while a charge is in flight, so the screen cannot go away before its
        // callback arrives.
        if (!paymentPending) {
          Bundle b = new Bundle();
          activity.prepareCurrentOrderToPass(b);
          activity.finishWithResult(Activity.RESULT_CANCELED, "action_activity_loyalty_card", b);
        }
        break;
      // The first press during a countdown only stops it and re-enables the history buttons; a
      // press after that closes the screen as cancelled unless a charge is pending.
      case R.id.button_cancel_timer: {
        if (!paymentInProgress && !paymentPending) {
          // Setting paymentInProgress is what halts timerRunnable at its next tick, and it also
          // turns the next press of this button into a close.
          paymentInProgress = true;
          timerEnabled = false;
          Button paymentButton = rootView.findViewById(R.id.button_payment);
          if (paymentButton != null) {
            paymentButton.setText(getString(R.string.pay));
          }
          ordersPriceButton.setClickable(true);
          ordersCountButton.setClickable(true);
          break;
        }
        if (!paymentPending) {
          Bundle bundle = new Bundle();
          activity.prepareCurrentOrderToPass(bundle);
          activity.finishWithResult(Activity.RESULT_CANCELED, "action_activity_loyalty_card", bundle);
        }
        break;
      }
      case R.id.remove_card:
      case R.id.button_delete_card:
        // Both delete controls lead to the same removal dialog; when authorization is needed, the
        // dialog opens only after the lock-pattern screen returns.
        if (shouldAskForPermission("remove_loyalty_card", "LoyaltyCard", card.getNumberTrimmedToDisplay())) {
          openActivityForResult(
            LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_remove_loyalty_card), null,
                                                 "remove_loyalty_card",
                                                 "LoyaltyCard", card.getNumberTrimmedToDisplay()), LockPatternActivity.class,
            data -> {

              LoyaltyCardRemoveCardDialogFragment loyaltyRemoveCardDialogLoyaltyCardFragment = new LoyaltyCardRemoveCardDialogFragment();
              Bundle b = new Bundle();
              // The card reaches the dialog through prepareBeanToPass under a key built from the
              // card id.
              prepareBeanToPass(b, card, "selected_loyalty_card", PBLCommunicationUtils.getPassLoyaltyCard(card.getId()));
              loyaltyRemoveCardDialogLoyaltyCardFragment.setArguments(b);
              loyaltyRemoveCardDialogLoyaltyCardFragment
                .show(getFragmentManager(), LoyaltyCardRemoveCardDialogFragment.class.getSimpleName());

            });
        } else {
          LoyaltyCardRemoveCardDialogFragment loyaltyRemoveCardDialogLoyaltyCardFragment = new LoyaltyCardRemoveCardDialogFragment();
          Bundle b = new Bundle();
          prepareBeanToPass(b, card, "selected_loyalty_card", PBLCommunicationUtils.getPassLoyaltyCard(card.getId()));
          loyaltyRemoveCardDialogLoyaltyCardFragment.setArguments(b);
          loyaltyRemoveCardDialogLoyaltyCardFragment.show(getFragmentManager(), LoyaltyCardRemoveCardDialogFragment.class.getSimpleName());
        }
        break;
      case R.id.button_ok:
        // Confirms and returns the current order with RESULT_OK.
        Bundle b = new Bundle();
        activity.prepareCurrentOrderToPass(b);
        activity.finishWithResult(Activity.RESULT_OK, "action_activity_loyalty_card", b);
        break;
      case R.id.show_in_open_orders: {
        // Opens the open-orders list filtered to this card's client, with the client's name as a
        // label; the result goes to the activity's handlePrevOrders.
        Intent intent = new Intent(getBistroActivity(), OpenOrdersActivity.class);
        intent.putExtra("bundle_filter_client", card.getClient().getId().toString());
        intent.putExtra("bundle_client_name", card.getClient().getNameOrEmailOrStreetOrNoteOrPhoneOrCity(getBistroActivity()));
        intent.setAction("action_activity_previous_orders");
        intent.putExtra("bundle_open_orders", true);
        getBistroActivity().prepareCurrentOrderToPass(intent);

        BistroActivity bistroActivity = getBistroActivity();
        // The activity is launched only when the host is a LoyaltyCardActivity.
        if (bistroActivity instanceof LoyaltyCardActivity) {
          LoyaltyCardActivity loyaltyCardActivity = (LoyaltyCardActivity) bistroActivity;
          loyaltyCardActivity
            .openActivityForResult(intent, OpenOrdersActivity.class, data ->
              loyaltyCardActivity.handlePrevOrders(data));
        }
        break;
      }

      case R.id.button_card_orders_count:
      case R.id.button_card_orders_price:
        // Opens the order-history part of SettingsActivity only when the app's pool holds no
        // SettingsActivity yet and a card is set; the client is passed along when the card has
        // one.
        if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class) && card != null) {
          Intent intent = new Intent(activity, SettingsActivity.class);
          activity.prepareCurrentOrderToPass(intent);
          if (card.getClient() != null) {
            prepareBeanToPass(intent, card.getClient(), "tag_fragment_settings_order_history_clients",
                              PBLCommunicationUtils.getPassBetweenActivitiesKey(card.getClient().getId(), activity.getClass().getSimpleName()));
          }
          intent.putExtra("tag_fragment_order_history_main", true);
          // The window animation is suppressed by the flag and replaced by the slide transition
          // set right after the start.
          intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          startActivity(intent);
          activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
        break;
      case R.id.button_edit1:
      case R.id.button_edit2:
      case R.id.button_edit_card:
        // All three edit controls open the edit screen, under the authorizing user from the
        // lock-pattern screen if needed, else under the cashier, else with a toast.
        if (shouldAskForPermission("edit_loyalty_card", "LoyaltyCard", card.getNumberTrimmedToDisplay())) {
          openActivityForResult(
            LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_edit_loyalty_card), null,
                                                 "edit_loyalty_card",
                                                 "LoyaltyCard", card.getNumberTrimmedToDisplay()), LockPatternActivity.class,
            data -> {
              User user = (User) data.getSerializableExtra("user");
              edit(user);
            });
        } else {
          if (cashier != null) {
            edit(cashier);
          } else {
            showToast(R.string.bistro_toast_no_cashier, 2);
          }
        }
        break;
      case R.id.button_payment:
        payOrder();
        break;
      case R.id.button_payment_points:
        // Pay-by-points dialog for the current order and this card.
        showDialogFragment(LoyaltyCardPayPointsDialogFragment.instance(activity.getCurrentOrder(), card), null);
        break;
      case R.id.button_pay_card_order:
        // Loads the client's open orders so they can be paid with the card. The database work runs
        // before the refresh thread starts, so only the refresh runs in the background.
        if (cashier != null) {
          showProgressLayout(getString(R.string.loading_dialog_title));
          // Every active order link of the client, found with a raw where string built from the
          // client id.
          List<OrderClient> orderClientList = OrderClientTableWelroRia.get(
            "active=1 AND client_id='" + card.getClient().getId().toString() + "'", null);
          WelroRiaWhereBuilder whereBuilder = new WelroRiaWhereBuilder();
          whereBuilder.eq("is_history", false);
          whereBuilder.eq("active", true);
          whereBuilder.eq("status", Status.open);
          // The numbers passed to and/or match the conditions added just before them. Example with
          // three links: is_history, active and status are joined by and(3), the three id matches
          // by or(3), and and(2) joins the two groups.
          whereBuilder.and(3);

          if (orderClientList.size() > 0) {
            for (OrderClient orderClient : orderClientList) {
              whereBuilder.eq("id", orderClient.getOrder().getId());
            }
            if (orderClientList.size() > 1) {
              whereBuilder.or(orderClientList.size());
            }
            whereBuilder.and(2);
            // Newest orders first.
            List<Order> orderList = OrderTableWelroRia.getOrderForUserActivity(whereBuilder.build(),
                                                                               "created_at DESC", 0, 0);

            if (orderList.isEmpty()) {
              hideProgressLayout();
              showToast(R.string.bistro_toast_no_orders, 2);
            } else {
              // Refreshing the orders and their cards runs on a new thread; the dialog is shown
              // back on the handler, and only if the fragment is still attached by then.
              Thread thread = new Thread(() -> {
                for (Order order : orderList) {
                  order.refresh();
                  if (order.getOrderClient() != null && order.getOrderClient().getCard() != null) {
                    order.getOrderClient().getCard().refreshCard(getApp(), order);
                  }
                }
                activity.getHandler().post(() -> {
                  if (isAdded()) {
                    hideProgressLayout();
                    showDialogFragment(LoyaltyCardPayOrderByPointsDialogFragment.instance(orderList, card), null);
                  }
                });
              });
              thread.start();
            }

          } else {
            // No linked orders at all gives the same toast as an empty result.
            showToast(R.string.bistro_toast_no_orders, 2);
            hideProgressLayout();
          }
        } else {
          showToast(R.string.bistro_toast_no_cashier, 2);
        }
        break;

    }
  }

  /**
   * Replaces the content area with the edit screen, handing it the card, the acting user and this
   * fragment.
   */
  public final void edit(User user) {
    LoyaltyCardEditFragment loyaltyCardEditFragment = new LoyaltyCardEditFragment();
    loyaltyCardEditFragment.setCard(card);
    loyaltyCardEditFragment.setUser(user);
    loyaltyCardEditFragment.setLoyaltyCardInfoFragment(this);
    activity.injectFragment(loyaltyCardEditFragment, R.id.content, -1, -1, true, true);
  }

  /**
   * Called with a newly chosen card; ignored while the countdown is on. If the current order
   * already carries a loyalty card, the new card is assigned to the order, with authorization if
   * needed; otherwise only the display switches to it.
   */
  public void setNewCard(LoyaltyCard card) {
    if (!timerEnabled) {
      if (activity.getCurrentOrder().isLoyaltyCard()) {
        if (shouldAskForPermission("add_loyalty_card_to_order", "Order", card.getNumberTrimmedToDisplay())) {
          Intent intent =
            LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_assign_loyalty_card_to_order), null,
                                                 "add_loyalty_card_to_order",
                                                 "Order",
                                                 card.getNumberTrimmedToDisplay());
          // The card rides along in the lock-pattern intent and is read back from the result data
          // under the same key.
          intent.putExtra("bundle_object_to_return", card);
          openActivityForResult(intent, LockPatternActivity.class, data -> {
            LoyaltyCard loyaltyCard = (LoyaltyCard) data.getSerializableExtra("bundle_object_to_return");
            User user = (User) data.getSerializableExtra("user");
            addCard(loyaltyCard, user);
          });

        } else {
          addCard(card, cashier);
        }
      } else {
        setFields(card);
        findLocalData();
      }
    }
  }

  /**
   * acceptAssignLoyaltyCardToOrder decides whether the assignment went through; only then does
   * onAddInvoiceLoyaltyCard redraw and close with RESULT_OK.
   */
  public final void addCard(LoyaltyCard card, User cashier) {
    if (card.acceptAssignLoyaltyCardToOrder(getApp(), cashier, activity.getCurrentOrder(), this, false, activity)) {
      onAddInvoiceLoyaltyCard();
    }
  }

  public void setCard(LoyaltyCard card) {
    this.card = card;
  }

  /**
   * Runs findData on the application's executor; the results come back through the activity
   * handler because views may only be touched on the UI thread.
   */
  public final void findLocalData() {
    getApp().getExecutorService().execute(this::findData);
  }

  /**
   * Enables "show in open orders" when the client has any active, non-history order, and the
   * pay-card-order button when such an order is also open. Without a card or client, both are
   * disabled.
   */
  public final void findData() {

    if (card != null && card.getClient() != null) {
      WelroRiaWhereBuilder whereBuilder = new WelroRiaWhereBuilder();
      whereBuilder.eq("is_history", false);
      whereBuilder.eq("active", true);
      // This first query has no status condition, so any active order, open or not, enables the
      // open-orders button.
      whereBuilder.and(2);
      List<OrderClient> orderClientList = OrderClientTableWelroRia.get(
        "active=1 AND client_id='" + card.getClient().getId() + "'", null);

      if (!orderClientList.isEmpty()) {
        for (OrderClient orderClient : orderClientList) {
          whereBuilder.eq("id", orderClient.getOrder().getId());
        }
        int orderClientListSize = orderClientList.size();
        if (orderClientListSize > 1) {
          whereBuilder.or(orderClientListSize);
        }

        whereBuilder.and(2);
        // Only whether the result is empty matters here.
        List<Order> orderList = OrderTableWelroRia.getEmpty(whereBuilder.build(), null, 1, 0);
        getBistroActivity().getHandler().post(() -> {
          if (showOpenButton != null) {
            showOpenButton.setEnabled(!orderList.isEmpty());
          }
        });
      } else {
        getBistroActivity().getHandler().post(() -> {
          if (showOpenButton != null) {
            showOpenButton.setEnabled(false);
          }
        });
      }
      // Loads the links again for the second check, which adds the open status.
      orderClientList = OrderClientTableWelroRia.get("active=1 AND client_id='" + card.getClient().getId().toString() + "'", null);

      whereBuilder = new WelroRiaWhereBuilder();
      whereBuilder.eq("is_history", false);
      whereBuilder.eq("active", true);
      whereBuilder.eq("status", Status.open);
      whereBuilder.and(3);

      // A single link needs no or(); with more than one, or(n) groups the id matches as in the
      // click handler.
      if (orderClientList.size() == 1) {
        for (OrderClient orderClient : orderClientList) {
          whereBuilder.eq("id", orderClient.getOrder().getId());
        }
        whereBuilder.and(2);
        List<Order> orderList = OrderTableWelroRia.getOrderForUserActivity(whereBuilder.build(),
                                                                           null, 1, 0);
        getBistroActivity().getHandler().post(() -> {
          if (payCardButton != null) {
            payCardButton.setEnabled(!orderList.isEmpty());
          }
        });
      } else if (orderClientList.size() > 1) {
        for (OrderClient orderClient : orderClientList) {
          whereBuilder.eq("id", orderClient.getOrder().getId());
        }
        whereBuilder.or(orderClientList.size());
        whereBuilder.and(2);
        List<Order> orderList = OrderTableWelroRia.getOrderForUserActivity(whereBuilder.build(),
                                                                           null, 1, 0);
        getBistroActivity().getHandler().post(() -> {
          if (payCardButton != null) {
            payCardButton.setEnabled(!orderList.isEmpty());
          }
        });

      } else {
        getBistroActivity().getHandler().post(() -> {
          if (payCardButton != null) {
            payCardButton.setEnabled(false);
          }
        });
      }

    } else {
      getBistroActivity().getHandler().post(() -> {
        if (payCardButton != null) {
          payCardButton.setEnabled(false);
        }
        if (showOpenButton != null) {
          showOpenButton.setEnabled(false);
        }
      });
    }
  }

  private double getContainerValues(LoyaltyCardDiscountContainer container) {
    // A null container yields 0.0, which is the case for card types without a discount.
    double pointsDiscount = 0.0;
    if (container != null) {
      pointsDiscount = container.getDiscountValue();
    }
    return pointsDiscount;
  }

  private void setSupportPointsValuesFrame(LoyaltyCard card, LoyaltyCardDiscountContainer container) {
    // For cards that support points, both panels show the points the current order would earn,
    // given the discount value; other cards hide the points row.
    if (card.getCardType().isSupportPoints()) {
      String text = Double.toString(LoyaltyCardCalc
                                      .getAddedPoints(activity.getCurrentOrder(), card, getContainerValues(container)));
      ((TextView) removeCardLayout.findViewById(R.id.added_points_value)).setText(text);
      ((TextView) addCardLayout.findViewById(R.id.added_points_value)).setText(text);
    } else {
      removeCardLayout.findViewById(R.id.points_row).setVisibility(View.GONE);
      addCardLayout.findViewById(R.id.points_row).setVisibility(View.GONE);
    }
  }

  private void setGlobalFrame(LoyaltyCardDiscountContainer container) {
    // Two decimals in the default locale, e.g. 12.5 shows as "12.50%" or "12,50%"; the money
    // amount follows in parentheses.
    String discountText = String.format(Locale.getDefault(), "%.2f", container.getDiscountValue()) + "%";
    ((TextView) removeCardLayout.findViewById(R.id.avaliable_discount_percent)).setText(discountText);
    ((TextView) addCardLayout.findViewById(R.id.avaliable_discount_percent)).setText(discountText);
    discountText = "(" + PBLStringUtils.getMoneyString(container.getDiscountAmount(), getApp(), true) + ")";
    ((TextView) removeCardLayout.findViewById(R.id.avaliable_discount_value)).setText(discountText);
    ((TextView) addCardLayout.findViewById(R.id.avaliable_discount_value)).setText(discountText);
  }


  public final void setDiscountValuesFrames(LoyaltyCard card) {
    LoyaltyCardDiscountContainer container = null;
    // Only global-points and order-discount cards compute a current discount; for the rest the
    // discount rows are hidden and the container stays null.
    if (card.getCardType().isGlobalPoints() || card.getCardType().isOrderDiscount()) {
      container = LoyaltyCardCalc.getCurrentDiscount(activity.getCurrentOrder(), card);
      setGlobalFrame(container);
    } else {
      removeCardLayout.findViewById(R.id.discounts_row).setVisibility(View.GONE);
      addCardLayout.findViewById(R.id.discounts_row).setVisibility(View.GONE);
    }
    setSupportPointsValuesFrame(card, container);
  }

  /**
   * Needs a card whose client is not null, because the client id is used for the history task.
   * Null client fields show as empty text.
   */
  public final void setFields(LoyaltyCard card) {
    this.card = card;
    // Refreshed first so the type flags and discount figures below reflect stored values.
    card.getCardType().refresh();
    // Unsubscribes the earlier task before replacing it, so onDestroy only needs to unsubscribe
    // the latest one.
    if (ordersHistoryTask != null) {
      ordersHistoryTask.unsubscribe();
    }
    ordersHistoryTask = new LoyaltyCardOrdersHistoryAsyncTask(getApp(), card.getClient().getId().toString());
    ordersHistoryTask.subscribe(this);

    Client client = card.getClient();
    clientNameText.setText(client.getName() == null ? "" : client.getName());
    phoneNumberText.setText(client.getPhone() == null ? "" : client.getPhone());
    nipText.setText(client.getNip() == null ? "" : client.getNip());
    emailText.setText(client.getEmail() == null ? "" : client.getEmail());
    noteText.setText(client.getNote() == null ? "" : client.getNote());

    String address = client.getAddressInOneLine(getActivity());
    addressText.setText(address != null ? address : "");

    cardTypeText.setText(card.getCardType().getName());
    cardNumberText.setText(card.getNumberTrimmedToDisplay());
    pointAmountText.setText(String.valueOf(card.getPoints()));
    // The balance kept here is the cap used by onPointsNotChanged.
    pointsAmount = card.getPoints();
    // The card's own totals are shown first and are replaced by the history task's figures when it
    // answers.
    ordersPriceButton.setText(PBLStringUtils.getMoneyString(card.getPurchaseValueTotal(), getApp(), true));
    ordersCountButton.setText(String.valueOf(card.getOrderCount()));

    setDiscountValuesFrames(card);
  }

  /**
   * Offers a partial payment through BistroErrorDialog as a payment alert, carrying the proposed
   * amount and explanatory text.
   */
  public final void showPayPartDialog(double value, String messageText) {
    BistroErrorDialog bistroErrorDialog = new BistroErrorDialog();

    Bundle b = new Bundle();
    b.putString("dialog_title", getString(R.string.order_pay_part_title));
    b.putString("dialog_message", messageText);
    b.putBoolean("bundle_deposit", false);
    b.putDouble("dialog_amount", value);
    b.putSerializable("dialog_alert", AlertType.paymentAlert);
    showDialogFragment(bistroErrorDialog, b);
  }

  @Override
  public void onAddInvoiceLoyaltyCard() {
    if (card.getClient() != null) {
      card.getClient().refresh();
    }
    setFields(card);
    activity.setResultCodeToFinish(Activity.RESULT_OK);
    activity.onCloseClicked();
  }

  @Override
  @SuppressLint("NewApi")
  public void onOrdersHistorySuccess(LoyaltyCardOrdersHistoryContainer container, GalmelorApplication app) {
    StringBuilder orderItems = new StringBuilder();
    List<String> lastOrderItemsString = container.getLastOrderItemsString();
    if (lastOrderItemsString != null) {
      Iterator<String> it = lastOrderItemsString.iterator();
      while (it.hasNext()) {
        orderItems.append(it.next());
        if (it.hasNext()) {
          orderItems.append(", ");
        }
      }
    }
    // Views are touched only while the activity exists and is not destroyed, since the task
    // answers asynchronously.
    if (activity != null && !activity.isDestroyed()) {
      if (!orderItems.toString().isEmpty()) {
        lastOrderItemsText.setText(orderItems.toString());
        lastOrderPriceText.setText(PBLStringUtils.getMoneyString(container.getLastOrderValue(), app, true));
      } else {
        lastOrderItemsText.setText(getText(R.string.setting_info_none));
        lastOrderPriceText.setText("");
      }

      List<LoyaltyCardMostOrderedItem> mostOrderedItemsList = container.getMostOrderedItemsList();

      // Cleared first because setFields can start a new task whose answer would otherwise add rows
      // on top of the old ones.
      mostOrderedItemsTableLayout.removeAllViews();

      if (mostOrderedItemsList.isEmpty()) {
        View v = inflater.inflate(R.layout.most_ordered_items_view, mostOrderedItemsTableLayout, false);
        TextView t = v.findViewById(R.id.text_most_often_ordered_item);
        t.setText(getText(R.string.setting_info_none));
        mostOrderedItemsTableLayout.addView(v);
      } else {
        for (LoyaltyCardMostOrderedItem loyaltyCardMostOrderedItem : mostOrderedItemsList) {
          addMostOrderedItem(loyaltyCardMostOrderedItem.getItemName(), loyaltyCardMostOrderedItem.getCount());
        }
      }

      // The history figures replace the card totals written by setFields.
      ordersPriceButton.setText(PBLStringUtils.getMoneyString(container.getPurchaseValueTotal(), getApp(), true));
      ordersCountButton.setText(String.valueOf(container.getOrderCount()));
    }
  }


  /**
   * Adds one table row with the item name and its count, e.g. a count of 4 shows as "x4".
   */
  private void addMostOrderedItem(String name, int count) {
    View v = inflater.inflate(R.layout.most_ordered_items_view, mostOrderedItemsTableLayout, false);
    TextView itemNameText = v.findViewById(R.id.text_most_often_ordered_item);
    itemNameText.setText(name);

    TextView itemCountText = v.findViewById(R.id.text_most_often_ordered_count);
    itemCountText.setText(String.format(Locale.getDefault(), "x%d", count));

    mostOrderedItemsTableLayout.addView(v);
  }

  @Override
  public void onUpdateOrderAfterAddInvoice() {
    if (card.getClient() != null) {
      card.getClient().refresh();
    }
    setFields(card);
    activity.setResultCodeToFinish(Activity.RESULT_OK);
    activity.onCloseClicked();
  }

}
