/*
 * Opens a small panel under an anchor view for editing one order-item parameter, either through an
 * embedded ItemParameterNavigation or through preset buttons whose tags carry the value. The
 * parameter type chooses both the layout and the ceiling, and every chosen value goes to the
 * owning activity as an OnItemParameterChangeListener. Unless built with disposable set, showing
 * the popup starts a 1.6 second CountDownTimer, which dismisses the popup when it runs out. The
 * timer is shared with the navigation view, so each plus or minus press restarts it. onDismiss
 * cancels and drops the timer, and the next showAsDropDown creates a fresh one.
 */
package org.velterix.galmelor.views;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.galmelor.poslib.db.Constants;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.RefundableDepositActivity;
import org.velterix.galmelor.fragments.dialogs.QuantityInputDialogFragment;
import org.velterix.galmelor.interfaces.OnItemParameterChangeListener;

public class ItemParameterNavigationPopupWindow extends PopupWindow implements Constants, PopupWindow.OnDismissListener,
        View.OnTouchListener {
    @BindView(R.id.item_order_navigation_layout)
    ItemParameterNavigation itemParameterNavigation;

    @BindView(R.id.item_order_navigation_label)
    TextView itemParameterLabel;

    @BindView(R.id.arrow)
    ImageView arrow;

    /**
     * Set by showAsDropDown and cleared by onDismiss. The timer dismisses the popup only while
     * this is true.
     */
    private boolean visible = false;
    private final OnItemParameterChangeListener listener;
    private final View anchorView;
    private final String parameterType;
    /**
     * When true, no timer is started on show and restart does nothing.
     */
    private final boolean noTimeout;

    /**
     * The activity must implement OnItemParameterChangeListener, or the cast at the end throws
     * ClassCastException.
     */
    public ItemParameterNavigationPopupWindow(BaseOrderActivity context,  final View anchorView, String parameterType, double parameterValue, boolean disposable) {
        super(context);
        this.parameterType = parameterType;
        View layout;
        // Only the quantity type gets the quantity layout. Every other type, listed or not, uses
        // the serving-order layout.
        if("parameter_order_item_quantity".equals(parameterType))
            layout = LayoutInflater.from(context).inflate(R.layout.popup_window_quantity_item, null);
        else
            layout = LayoutInflater.from(context).inflate(R.layout.popup_window_quantity_serve_order, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ButterKnife.bind(this, layout);
        itemParameterNavigation.updateSequenceLabel(parameterValue);

        // A type not listed here keeps the label text from the layout and the navigation view's
        // default ceiling of 999.
        switch (parameterType) {
            case "parameter_order_item_quantity":
                itemParameterNavigation.setMaxParameter(999);
                itemParameterLabel.setText(R.string.customize_order_item_dialog_fragment_item_quantity);
                break;
            case "parameter_order_item_served_order":
                itemParameterLabel.setText(String.format("%s:", context.getString(R.string.customize_order_item_serving_queue)));
                itemParameterNavigation.setMaxParameter(20);
                break;
            case "parameter_order_item_guest_no":
                itemParameterLabel.setText(String.format("%s:", context.getString(R.string.customize_order_item_guest_no)));
                itemParameterNavigation.setMaxParameter(20);
                break;

        }

        setContentView(layout);
        itemParameterNavigation.setParameterType(parameterType);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.anchorView = anchorView;
        setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // onTouch consumes touches that land on the anchor, so tapping the anchor does not reach
        // the popup's own outside-touch handling.
        setTouchInterceptor(this);
        setOnDismissListener(this);
        noTimeout = disposable;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || context instanceof RefundableDepositActivity) {
            // Aligning the arrow needs real screen positions, so it waits for layout. The listener
            // stays registered and runs on every layout pass.
            layout.getViewTreeObserver().addOnGlobalLayoutListener(() -> alignArrow(anchorView));
        }

        listener = (OnItemParameterChangeListener) context;
    }

    /**
     * Bounds are inclusive on all four edges: a view at x 100 with width 50 accepts raw x from 100
     * through 150.
     */
    public static boolean isPointInView(View v, int rawx, int rawy) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int width = v.getWidth();
        int height = v.getHeight();
        return !(!(location[0] <= rawx) || !(rawx <= location[0] + width))
                && !(!(location[1] <= rawy) || !(rawy <= location[1] + height));
    }

    private void alignArrow(View anchorView) {
        int[] arrowLocation = new int[2];
        arrow.getLocationOnScreen(arrowLocation);
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        // The arrow only ever moves right. It shifts by the gap, plus half the anchor's width,
        // minus half its own width, so its centre lands over the anchor's centre. Example: an
        // arrow at 40 with width 20 and an anchor at 100 with width 60 give a shift of 80, moving
        // the arrow to 120 with its centre at 130.
        int delta = anchorLocation[0] - arrowLocation[0];
        if (delta > 0) {
            arrow.setX(arrow.getX() - arrow.getWidth() / 2 + delta + anchorView.getWidth() / 2);
        }
    }

    /**
     * Marked optional because these views may be absent from the chosen layout. Only a
     * BistroActivity opens the free-entry dialog, but the popup is dismissed for any host.
     */
    @Optional
    @OnClick({R.id.button_other, R.id.parameter_label})
    public void OnDialogOpen(){
        if (listener instanceof BistroActivity) {
            ((BistroActivity) listener).showDialogFragment(new QuantityInputDialogFragment(), new Bundle());
        }
        this.dismiss();
    }

    @OnClick({R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9,
    R.id.button_10, R.id.button_11, R.id.button_12, R.id.button_13, R.id.button_14, R.id.button_15})
    public void onButtonsClick(View buttonClick) {
        if (countdownTimer != null)
            countdownTimer.cancel();
        // The clicked button's tag must be a String holding a number; for example, "5" becomes
        // 5.0. The value goes straight to the listener, without the navigation view's floor or
        // ceiling.
        double returnValue = Double.parseDouble((String)buttonClick.getTag());
        listener.onParameterChanges(parameterType, returnValue);
        this.dismiss();
    }

    @Override
    public void onDismiss() {
        if(countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = null;
        visible = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isPointInView(anchorView, (int) event.getRawX(), (int) event.getRawY())){
            return true; // consume touch events if they hit the anchor view
        }
        return false;
    }

    public ItemParameterNavigation getItemParameterNavigation() {
        return itemParameterNavigation;
    }

    public boolean isVisible() {
        return visible;
    }

    public void restart() {
        // Lets the owner rewind the timer after activity elsewhere. Disposable popups, and popups
        // without a live timer, are left alone.
        if (countdownTimer != null && !noTimeout) {
            countdownTimer.cancel();
            countdownTimer.start();
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showAsDropDown() {
        visible = true;
        if (!noTimeout) {
            // A timer dropped by onDismiss is created again when the popup is shown again.
            if (countdownTimer == null)
                countdownTimer = newCountdownTimer();
            // Hands the same timer to the navigation view so that its plus and minus presses
            // restart it.
            itemParameterNavigation.setCountdownTimer(countdownTimer);
            countdownTimer.start();
        }
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The x offset centres the measured popup under the anchor, and y drops it by 5 px. For
        // example, a 300-wide popup under a 100-wide anchor gets an x offset of -100.
        super.showAsDropDown(anchorView,
                - (getContentView().getMeasuredWidth() / 2 - anchorView.getWidth() / 2),
                5);
    }

    /**
     * Field initialisers run before the constructor body, so a timer exists from construction on,
     * even though this field is declared last.
     */
    private CountDownTimer countdownTimer = newCountdownTimer();

    private CountDownTimer newCountdownTimer() {
        // Runs for 1600 ms. The 1000 ms ticks do nothing, and only onFinish acts.
        return new CountDownTimer(1600, 1000) {

        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            // isAttachedInDecor is consulted only above LOLLIPOP. On older levels, only the
            // showing and visible checks apply.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (isShowing() && isVisible() && isAttachedInDecor())
                    dismiss();
            } else {
                if (isShowing() && isVisible())
                    dismiss();
            }
        }
        };
    }
}
