/*
 * Connects a LoyaltyCardInfoFragment to the widgets of its inflated layout through ButterKnife,
 * and later disconnects it. The constructor looks up each widget under source, stores most of them
 * in fragment fields, and sends every tappable button to the fragment's single click(View) method
 * through a debouncing listener. Widgets found with the findRequired helpers must exist or binding
 * fails. Widgets found with findViewById are optional and get a listener only when the layout
 * contains them. Each view that received a listener is also kept here, so unbind, called once
 * after construction, can detach the listeners and null the fragment's fields.
 */
package org.velterix.galmelor.fragments.loyalty.card;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class LoyaltyCardInfoFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It is non-null from construction until the first unbind call, which sets
     * it to null and relies on that null to reject a second call.
     */
    public LoyaltyCardInfoFragment fragment;
    /**
     * Each View field below holds one button that received a click listener, so unbind can remove
     * it. It stays null when the layout lacked that optional button.
     */
    public View editCardButtonView;
    public View deleteCardButtonView;
    public View edit1CardButtonView;
    public View edit2CardButtonView;
    public View removeCardView;
    public View ordersPriceButtonView;
    public View ordersCountButtonView;
    public View payCardButtonView;
    public View showOpenButtonView;
    public View assignCardButtonView;
    public View removeCardFromOrderButtonView;
    public View cancelButtonView;
    public View okButtonView;
    public View paymentButtonView;
    public View paymentPointsButtonView;
    public View cancelTimerButtonView;

    /**
     * Must run on the main thread because it reads and changes views. The listeners created below
     * capture the fragment parameter, not the field, so clearing the field alone would not release
     * the fragment from them.
     */
    @UiThread
    public LoyaltyCardInfoFragment_ViewBinding(final LoyaltyCardInfoFragment fragment, View source) {
        this.fragment = fragment;

        // The required lookups throw IllegalStateException with the quoted field description if
        // the id is absent under source or the view has another type. A layout missing any of
        // these ids therefore cannot be bound.
        fragment.flipperButtonsView = Utils.findRequiredViewAsType(source, R.id.flipperView_buttons, "field 'flipperButtonsView'", ViewFlipper.class);
        fragment.cardNumberText = Utils.findRequiredViewAsType(source, R.id.text_card_number, "field 'cardNumberText'", TextView.class);
        fragment.cardTypeText = Utils.findRequiredViewAsType(source, R.id.text_card_type, "field 'cardTypeText'", TextView.class);
        fragment.pointAmountText = Utils.findRequiredViewAsType(source, R.id.text_point_amount, "field 'pointAmountText'", TextView.class);
        fragment.clientNameText = Utils.findRequiredViewAsType(source, R.id.text_client_name, "field 'clientNameText'", TextView.class);
        fragment.nipText = Utils.findRequiredViewAsType(source, R.id.text_nip, "field 'nipText'", TextView.class);
        fragment.phoneNumberText = Utils.findRequiredViewAsType(source, R.id.text_phone_number, "field 'phoneNumberText'", TextView.class);
        fragment.emailText = Utils.findRequiredViewAsType(source, R.id.text_email, "field 'emailText'", TextView.class);
        fragment.addressText = Utils.findRequiredViewAsType(source, R.id.text_address, "field 'addressText'", TextView.class);
        fragment.noteText = Utils.findRequiredViewAsType(source, R.id.text_note, "field 'noteText'", TextView.class);
        // Optional button: findViewById may return null. The fragment field is assigned before the
        // null check, but the listener and the unbind field are set only when the view exists.
        View editCardBtn = source.findViewById(R.id.button_edit_card);
        fragment.editCardButton = Utils.castView(editCardBtn, R.id.button_edit_card, "field 'editCardButton'", ImageButton.class);
        if (editCardBtn != null) {
            editCardButtonView = editCardBtn;
            // DebouncingOnClickListener ignores further clicks until the previous one has been
            // handled, so a fast double tap does not run click twice in a row.
            editCardBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    // The tapped view is passed on unchanged, so one click method serves every
                    // button here and has to branch on that view's id.
                    fragment.click(clickedView);
                }
            });
        }

        View deleteCardBtn = source.findViewById(R.id.button_delete_card);
        fragment.deleteCardButton = Utils.castView(deleteCardBtn, R.id.button_delete_card, "field 'deleteCardButton'", ImageButton.class);
        if (deleteCardBtn != null) { {
            deleteCardButtonView = deleteCardBtn;
            deleteCardBtn.setOnClickListener ( new DebouncingOnClickListener () {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // The TM-suffixed fields come from their own ids and are typed as Button or ImageView, not
        // ImageButton. castView throws if the layout puts a view of another class under that id.
        View edit1Btn = source.findViewById(R.id.button_edit1);
        fragment.edit1CardButtonTM = Utils.castView(edit1Btn, R.id.button_edit1, "field 'edit1CardButtonTM'", Button.class);
        if (edit1Btn != null) {
            edit1CardButtonView = edit1Btn;
            edit1Btn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        View edit2Btn = source.findViewById(R.id.button_edit2);
        fragment.edit2CardButtonTM = Utils.castView(edit2Btn, R.id.button_edit2, "field 'edit2CardButtonTM'", Button.class);
        if (edit2Btn != null) {{
            edit2CardButtonView = edit2Btn;
            edit2Btn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // An ImageView, not a button, is made clickable here. Its taps reach the same click method
        // as the real buttons.
        View removeCardBtn = source.findViewById(R.id.remove_card);
        fragment.deleteCardButtonTM = Utils.castView(removeCardBtn, R.id.remove_card, "field 'deleteCardButtonTM'", ImageView.class);
        if (removeCardBtn != null) {{
            removeCardView = removeCardBtn;
            removeCardBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // Optional like the edit buttons: the price button is wired only if the current layout
        // includes it.
        View ordersPriceBtn = source.findViewById(R.id.button_card_orders_price);
        fragment.ordersPriceButton = Utils.castView(ordersPriceBtn, R.id.button_card_orders_price, "field 'ordersPriceButton'", Button.class);
        if (ordersPriceBtn != null) { {
          ordersPriceButtonView = ordersPriceBtn;
          ordersPriceBtn.setOnClickListener(new DebouncingOnClickListener() {
              @Override
              public void doClick(View clickedView) {
                  fragment.click(clickedView);
              }
          });
      }}

        // Unlike its neighbours, this button is required: findRequiredView throws when the id is
        // missing. That guarantee is why its listener is attached without a null check and why
        // unbind clears it without one.
        View ordersCountBtn = Utils.findRequiredView(source, R.id.button_card_orders_count, "field 'ordersCountButton'");
        fragment.ordersCountButton = Utils.castView(ordersCountBtn, R.id.button_card_orders_count, "field 'ordersCountButton'", Button.class);
        // Kept so unbind can detach the listener. After a successful constructor this field is
        // always non-null.
        ordersCountButtonView = ordersCountBtn;
        ordersCountBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.click(clickedView);
            }
        });

        // Optional payment button. If it is absent, payCardButton and payCardButtonView are both
        // left without a view.
        View payCardOrderBtn = source.findViewById(R.id.button_pay_card_order);
        fragment.payCardButton = Utils.castView(payCardOrderBtn, R.id.button_pay_card_order, "field 'payCardButton'", Button.class);
        if (payCardOrderBtn != null) {{
            payCardButtonView= payCardOrderBtn;
            payCardOrderBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // Optional button. A tap reaches click with this view, which lets the fragment tell it
        // apart from the order buttons above.
        View showOpenBtn = source.findViewById(R.id.show_in_open_orders);
        fragment.showOpenButton = Utils.castView(showOpenBtn, R.id.show_in_open_orders, "field 'showOpenButton'", Button.class);
        if (showOpenBtn != null) {{
            showOpenButtonView = showOpenBtn;
            showOpenBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // Display-only text and layout fields for the fragment to fill in or show and hide. All
        // are required, and none gets a listener.
        fragment.lastOrderItemsText = Utils.findRequiredViewAsType(source, R.id.text_last_order_items, "field 'lastOrderItemsText'", TextView.class);
        fragment.lastOrderPriceText = Utils.findRequiredViewAsType(source, R.id.text_last_order_price, "field 'lastOrderPriceText'", TextView.class);
        fragment.removeCardLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout_buttons_remove_card_from_order, "field 'removeCardLayout'", LinearLayout.class);
        fragment.addCardLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout_buttons_assign_card_to_order, "field 'addCardLayout'", LinearLayout.class);
        // The table is bound as a TableLayout. A differently typed view with this id fails the
        // cast inside the required lookup.
        fragment.mostOrderedItemsTableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout_most_ordered_items, "field 'mostOrderedItemsTableLayout'", TableLayout.class);

        // From here on the buttons are not stored on the fragment. Their only reference is the
        // View field kept here for unbind, and the fragment learns of a tap solely through
        // click(View).
        View assignCardBtn = source.findViewById(R.id.button_assign_card_to_order);
        if (assignCardBtn != null) {{
            assignCardButtonView = assignCardBtn;
            assignCardBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // Optional. Without this id in the layout there is no listener and
        // removeCardFromOrderButtonView stays null.
        View removeCardFromOrderBtn = source.findViewById(R.id.button_remove_card_from_order);
        if (removeCardFromOrderBtn != null) {{
            removeCardFromOrderButtonView = removeCardFromOrderBtn;
            removeCardFromOrderBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        View cancelBtn = source.findViewById(R.id.button_cancel);
        if (cancelBtn != null) {{
            cancelButtonView = cancelBtn;
            cancelBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
        }

        // The ok, payment, payment-points and cancel-timer buttons follow the same optional
        // pattern. Each one absent from the layout leaves its field null, and unbind skips it.
        View okBtn = source.findViewById(R.id.button_ok);
        if (okBtn!=null){
            okButtonView = okBtn;
            okBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }

        View paymentBtn = source.findViewById(R.id.button_payment);
        if (paymentBtn!=null){
            paymentButtonView = paymentBtn;
            paymentBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }

        View paymentPointsBtn = source.findViewById(R.id.button_payment_points);
        if (paymentPointsBtn!=null){
            paymentPointsButtonView = paymentPointsBtn;
            paymentPointsBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }

        // Last optional button. Once the constructor returns, every non-null View field here
        // carries a listener that calls fragment.click.
        View cancelTimerBtn = source.findViewById(R.id.button_cancel_timer);
        if (cancelTimerBtn!=null){
            cancelTimerButtonView = cancelTimerBtn;
            cancelTimerBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    fragment.click(clickedView);
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        // The fragment is copied to a local so the field can be nulled before clearing. A second
        // unbind then finds null and throws IllegalStateException instead of clearing twice.
        LoyaltyCardInfoFragment target = fragment;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        fragment=null;

        // Nulling the fragment's view fields lets the old view hierarchy be released while the
        // fragment object lives on. Any later use of these fields fails with NullPointerException
        // rather than touching stale views.
        target.flipperButtonsView = null;
        target.cardNumberText = null;
        target.cardTypeText = null;
        target.pointAmountText = null;
        target.clientNameText = null;
        target.nipText = null;
        target.phoneNumberText = null;
        target.emailText = null;
        target.addressText = null;
        target.noteText = null;
        target.editCardButton = null;
        target.deleteCardButton = null;
        target.edit1CardButtonTM = null;
        target.edit2CardButtonTM = null;
        target.deleteCardButtonTM = null;
        target.ordersPriceButton = null;
        target.ordersCountButton = null;
        target.payCardButton = null;
        target.showOpenButton = null;
        target.lastOrderItemsText = null;
        target.lastOrderPriceText = null;
        target.removeCardLayout = null;
        target.addCardLayout = null;
        target.mostOrderedItemsTableLayout = null;

        // Removing each listener drops the anonymous listener, and its captured fragment
        // reference, from the view. The null checks skip optional buttons the layout did not
        // contain.
        if (editCardButtonView != null) {
            editCardButtonView.setOnClickListener(null);
            editCardButtonView = null;
        }

        if (deleteCardButtonView != null) {
            deleteCardButtonView.setOnClickListener(null);
            deleteCardButtonView = null;
        }

        if (edit1CardButtonView != null) {
            edit1CardButtonView.setOnClickListener(null);
            edit1CardButtonView = null;
        }

        if (edit2CardButtonView != null) {
            edit2CardButtonView.setOnClickListener(null);
            edit2CardButtonView = null;
        }

        if (removeCardView != null) {
            removeCardView.setOnClickListener(null);
            removeCardView = null;
        }

        if (ordersPriceButtonView != null) {
            ordersPriceButtonView.setOnClickListener(null);
            ordersPriceButtonView = null;
        }

        // No null check is needed: the constructor's required lookup set this field. It cannot
        // have been cleared yet, because the guard above stops a repeat unbind.
        ordersCountButtonView.setOnClickListener(null);
        ordersCountButtonView = null;

        if (payCardButtonView != null) {
            payCardButtonView.setOnClickListener(null);
            payCardButtonView = null;
        }

        if (showOpenButtonView != null) {
            showOpenButtonView.setOnClickListener(null);
            showOpenButtonView = null;
        }

        if (assignCardButtonView != null) {
            assignCardButtonView.setOnClickListener(null);
            assignCardButtonView = null;
        }

        if (removeCardFromOrderButtonView != null) {
            removeCardFromOrderButtonView.setOnClickListener(null);
            removeCardFromOrderButtonView = null;
        }

        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }

        if(okButtonView!=null){
            okButtonView.setOnClickListener(null);
            okButtonView=null;
        }

        if(paymentButtonView!=null){
            paymentButtonView.setOnClickListener(null);
            paymentButtonView=null;
        }

        if(paymentPointsButtonView!=null){
            paymentPointsButtonView.setOnClickListener(null);
            paymentPointsButtonView=null;
        }

        // After this block every View field here is null, as is fragment. The binding therefore
        // holds no reference to the fragment or any of its views.
        if(cancelTimerButtonView!=null){
            cancelTimerButtonView.setOnClickListener(null);
            cancelTimerButtonView=null;
        }
    }
}
