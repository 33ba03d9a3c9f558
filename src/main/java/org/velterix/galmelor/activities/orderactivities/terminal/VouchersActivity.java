/*
 * Shows one voucher code in a dialog-like window and applies it to the current order when a list
 * row is tapped. onCreate resolves the voucher from the app's passable-bean store and picks a
 * layout by isTm(). It then fills the header labels and chooses an adapter by the voucher's
 * target: order-targeted vouchers list discounts and need no loading, while others start a
 * GetVouchersTask and refresh in onVouchersLoaded. handleItemClick runs the checks again at tap
 * time, and handleEvent refreshes the uses-left label when a VoucherUsedEvent arrives for this
 * voucher on the main thread.
 */
package org.velterix.galmelor.activities.orderactivities.terminal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.calc.CalcHelper;
import com.galmelor.poslib.calc.PromoDiscountVerifier;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.VoucherCode;
import com.galmelor.poslib.exceptions.NegativeOrderValueException;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.helpers.VoucherUsedEvent;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ItemRecommendationsViewModel;
import org.velterix.galmelor.adapters.vouchers.VoucherDiscountsAdapter;
import org.velterix.galmelor.adapters.vouchers.VouchersAdapter;
import org.velterix.galmelor.enums.RecommendationSource;
import org.velterix.galmelor.interfaces.OnVouchersAdapterListener;
import org.velterix.galmelor.interfaces.OnVouchersListener;
import org.velterix.galmelor.tasks.GetVouchersTask;
import org.velterix.galmelor.utils.PBActivityUtils;

public class VouchersActivity extends BaseOrderActivity implements OnVouchersListener, OnVouchersAdapterListener {

    @BindView(R.id.list_view)
    ListView listView;

    @BindView(R.id.title_label)
    TextView title;

    @BindView(R.id.last_used)
    TextView lastUsed;

    @BindView(R.id.uses_left)
    TextView usesLeft;

    @BindView(R.id.active)
    TextView active;

    @BindView(R.id.valid)
    TextView valid;

    @BindView(R.id.no_vouchers)
    TextView emptyText;

    /**
     * Date-only format for validity end dates that are not today; dateTimeFormat is used for
     * last-used times and for end dates falling today.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    // state
    public VoucherCode voucher;

    public BaseAdapter adapter;

    // tasks
    public GetVouchersTask vouchersTask;

    public final AdapterView.OnItemClickListener itemClickListener = this::handleItemClick;

    /**
     * Event times of ACTION_OUTSIDE touches already handled. The list is static, so it is shared
     * by every instance of this activity and is cleared at the end of each onCreate.
     */
    public static final List<Long> handledMotionEvents = new ArrayList<>();

    private void setWindowSize() {
        getWindow().setLayout(
                PBLDisplayUtils.convertDpToPixel(550.0F, this),
                PBLDisplayUtils.convertDpToPixel(550.0F, this));
    }

    /**
     * The checks run in a fixed order and the first failure shows its toast and returns: inactive
     * or disabled, past the end date, no uses left, expired loyalty card. For the uses check, 5
     * remaining minus 5 already used in this order gives 0, so the vouchers_limit toast is shown.
     */
    public final void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        VoucherCode voucherCode = getVoucherCode();
        Date nowDate = PBLDateUtils.getDate();
        if (!voucherCode.isActive() || !voucherCode.isEnabled()) {
            showToast(R.string.vouchers_error, 2);
            return;
        }

        if (voucherCode.getAvailableEndsAt() != null && nowDate.after(voucherCode.getAvailableEndsAt())) {
            showToast(R.string.vouchers_error, 2);
            return;
        }

        if (voucherCode.getUsesRemaining() - getCurrentOrder().getVoucherUses(voucherCode.getId()) <= 0) {
            showToast(R.string.vouchers_limit, 2);
            return;
        }

        if (voucherCode.getLoyaltyCardExpiredAt() != null && nowDate.after(voucherCode.getLoyaltyCardExpiredAt())) {
            showToast(R.string.client_card_expired, 2);
            return;
        }

        // An order-targeted voucher adds one order-level discount regardless of position; other
        // vouchers treat position as an index into the voucher's meal sizes.
        if (voucherCode.getCodeTarget() == VoucherCode.VoucherCodeTarget.order) {
            AppliedDiscount discount = PromoDiscountVerifier.createAppliedDiscount(voucherCode.getDiscount(), getCurrentOrder(), null, null);
            try {
                // The check is strict, so a discount equal to the open price with deposit is
                // accepted. For example, 25 against a price of 25 passes, while 30 against 25
                // throws and is handled by the catch below.
                if (CalcHelper.getGlobalDiscountValue(getCurrentOrder(), discount) > CalcHelper.getBaseOpenPriceWithDeposit(getCurrentOrder())) {
                    throw new NegativeOrderValueException();
                }
                getCurrentOrder().addAppliedDiscount(discount);
                updateOrder(false);
                CFDEvent.showDiscount(getCurrentOrder(), getApp());
                discount.setVoucher(voucherCode);
                discount.setVoucherCode(voucherCode.getCode());
                discount.setVoucherName(voucherCode.getName());
                if (voucherCode.getDiscount() != null) {
                    discount.setName(voucherCode.getDiscount().getName());
                } else {
                    discount.setName(voucherCode.getName());
                }
                discount.setName(voucherCode.getName());
                if (voucherCode.getSource() == PushableAbstractBean.Source.kekemeke) {
                    discount.setDiscountSource(AppliedDiscount.DiscountSource.kekemeke);
                } else {
                    discount.setDiscountSource(AppliedDiscount.DiscountSource.voucher);
                }
                discount.setLoyaltyCard(voucherCode.getLoyaltyCard());
                // Closes with RESULT_OK only after the discount has been added and its voucher,
                // name, source and loyalty-card fields set.
                finishWithResult(Activity.RESULT_OK, null, null);
            } catch (NegativeOrderValueException e) {
                // Any discount that would push the order value negative is marked inactive and the
                // order is updated again; the window stays open.
                showToast(R.string.bistro_error_order_value_discount, 2);
                discount.setActive(false);
                updateOrder(false);
            }
        } else {
            List<MealSize> mealSizes = voucherCode.getMealSizes();
            // A null meal-size list, or a position past its end, adds nothing.
            if (mealSizes != null && mealSizes.size() > position) {
                PBActivityUtils.addRecommendation(mealSizes.get(position), this, 1.0, RecommendationSource.fromRecommendation, getCurrentOrder().getTarget());
            }
        }
    }

    /**
     * Shows the progress layout over the list and registers this activity as the task's listener.
     * The task is kept in a field so onDestroy can unsubscribe it.
     */
    public final void loadVouchers() {
        showProgressLayout(null, listView);
        vouchersTask = new GetVouchersTask(voucher);
        vouchersTask.subscribe(this);
    }

    @OnClick(R.id.close_button)
    public void closeButton() {
        finishWithResult(RESULT_OK, null, null);
    }

    /**
     * Appends the voucher id so each voucher gets its own name, for example "VouchersActivity42"
     * for id 42.
     */
    @Override
    public String getSimpleName() {
        if (voucher != null) {
            return this.getClass().getSimpleName() + voucher.getId();
        } else {
            return this.getClass().getSimpleName();
        }
    }

    @Override
    public void onDeviceResult(String action, Intent intentData) {

    }

    @Override
    public void reloadContent(String reason, Order order) {

    }

    @Override
    public VoucherCode getVoucherCode() {
        return voucher;
    }

    /**
     * Reacts only to events whose voucher equals the one shown. It recomputes the remaining uses
     * the same way onCreate does. The text turns red at zero or below but is never set back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(VoucherUsedEvent event) {
        if (event.voucherCode.equals(voucher)) {
            int usesRemaining = voucher.getUsesRemaining() - getCurrentOrder().getVoucherUses(voucher.getId());
            StringBuilder usesLeftText = new StringBuilder()
                    .append(getString(R.string.vouchers_uses_left)).append(" ")
                    .append(usesRemaining > 0 ? "" + usesRemaining : getString(R.string.vouchers_limit_none));
            usesLeft.setText(usesLeftText);

            if (usesRemaining <= 0) {
                usesLeft.setTextColor(ContextCompat.getColor(this, R.color.red_warning));
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
        // FLAG_WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to onTouchEvent, which then closes this
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        // On a fresh start the bean key comes from the intent; after recreation it comes from the
        // key written in onSaveInstanceState.
        if (savedInstanceState == null) {
            voucher = (VoucherCode) getApp().getPassableBean(getIntent().getStringExtra("bundle_voucher_code"));
        } else {
            voucher = (VoucherCode) getApp().getPassableBean(savedInstanceState.getString("bundle_voucher_code"));
        }

        // The voucher is assigned before super.onCreate, so getSimpleName and getVoucherCode
        // return it from that point on.
        super.onCreate(savedInstanceState);
        if (isTm()) {
            setContentView(R.layout.activity_vouchers_tm);
            ColorDrawable backgroundColorDrawable = new ColorDrawable(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(backgroundColorDrawable);
            setTheme(R.style.AppActivityTMTheme);

            // In the isTm layout the window fills the screen on a transparent background. The
            // other layout uses a fixed 550 by 550 dp window.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        } else {
            setContentView(R.layout.activity_vouchers);
            setWindowSize();
        }
        ButterKnife.bind(this);
        initializeProgressLayout();

        // Served order and guest number default to 1 when the intent does not carry them.
        setOrderItemServedOrder(getIntent().getIntExtra("parameter_order_item_served_order", 1));
        setOrderItemGuestNo(getIntent().getIntExtra("parameter_order_item_guest_no", 1));

        // Order-targeted vouchers need no loading, so the progress layout is hidden at once; other
        // targets wait for the task.
        if (voucher.getCodeTarget() == VoucherCode.VoucherCodeTarget.order) {
            adapter = new VoucherDiscountsAdapter(this, this);
            listView.setAdapter(adapter);
            hideProgressLayout(listView);
        } else {
            adapter = new VouchersAdapter(this, this);
            listView.setAdapter(adapter);
            loadVouchers();
        }

        listView.setOnItemClickListener(itemClickListener);

        String titleText = getString(R.string.vouchers) + ": " + voucher.getName();
        title.setText(titleText);

        if (voucher.getLastUsedAt() != null) {
            String lastUsedText = getString(R.string.vouchers_last_used) + ": " + dateTimeFormat.format(voucher.getLastUsedAt());
            lastUsed.setText(lastUsedText);
        } else {
            // With no last-used date, the isTm layout clears the text, while the other layout
            // makes the label invisible but keeps its space.
            if (isTm()) {
                lastUsed.setText("");
            } else {
                lastUsed.setVisibility(View.INVISIBLE);
            }
        }

        // Remaining uses are the voucher's stored count minus uses already in the current order.
        // For example, 3 minus 3 gives 0, which shows the vouchers_limit_none text in red.
        int usesRemaining = voucher.getUsesRemaining() - getCurrentOrder().getVoucherUses(voucher.getId());
        StringBuilder usesLeftText = new StringBuilder()
                .append(getString(R.string.vouchers_uses_left)).append(" ")
                .append(usesRemaining > 0 ? "" + usesRemaining : getString(R.string.vouchers_limit_none));
        usesLeft.setText(usesLeftText);

        if (usesRemaining <= 0) {
            usesLeft.setTextColor(ContextCompat.getColor(this, R.color.red_warning));
        }

        String activeText = new StringBuilder()
                .append(getString(R.string.vouchers_active)).append(" ")
                .append(getString(voucher.isActive() && voucher.isEnabled() ? R.string.yes : R.string.no))
                .toString();
        active.setText(activeText);

        if (!voucher.isActive() || !voucher.isEnabled()) {
            active.setTextColor(ContextCompat.getColor(this, R.color.red_warning));
        }

        if (voucher.getAvailableEndsAt() != null) {
            // An end date falling today shows its time, for example "2024-05-10 18:00"; any other
            // day shows the date only. Separately, a past end date turns the label red.
            if (DateUtils.isToday(voucher.getAvailableEndsAt().getTime())) {
                String validText = getString(R.string.vouchers_valid_to) + " " + dateTimeFormat.format(voucher.getAvailableEndsAt());
                valid.setText(validText);
            } else {
                String validText = getString(R.string.vouchers_valid_to) + " " + dateFormat.format(voucher.getAvailableEndsAt());
                valid.setText(validText);
            }
        }

        if (voucher.getAvailableEndsAt() != null && voucher.getAvailableEndsAt().before(PBLDateUtils.getDate())) {
            valid.setTextColor(ContextCompat.getColor(this, R.color.red_warning));
        }

        // Clears outside-touch history left by an earlier instance before this one subscribes to
        // EventBus.
        handledMotionEvents.clear();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (vouchersTask != null) {
            vouchersTask.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the voucher under "bundle_voucher_code", the key that onCreate reads back after
        // recreation.
        prepareBeanToPass(outState, voucher, "bundle_voucher_code", PBLCommunicationUtils.getPassOrderItemKey(voucher.getId()));
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An outside touch is always consumed, but it closes the screen only the first time its
        // event time is seen, so a repeated delivery of the same event does not close twice.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (!handledMotionEvents.contains(event.getEventTime())) {
                handledMotionEvents.add(event.getEventTime());
                closeButton();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onVouchersLoaded() {
        // Skips UI work if the activity is already finishing or destroyed when the callback
        // arrives. A null or empty meal-size list replaces the list with the empty-state text.
        if (!isFinishing() && !isDestroyed()) {
            hideProgressLayout(listView);
            if (voucher.getCodeTarget() != VoucherCode.VoucherCodeTarget.order) {
                adapter.notifyDataSetChanged();
                if (voucher.getMealSizes() == null || voucher.getMealSizes().isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public ItemRecommendationsViewModel getViewModel() {
        // ViewModelProvider scoped to this activity returns the same instance on each call for the
        // activity's lifetime.
        return new ViewModelProvider(this).get(ItemRecommendationsViewModel.class);
    }
}
