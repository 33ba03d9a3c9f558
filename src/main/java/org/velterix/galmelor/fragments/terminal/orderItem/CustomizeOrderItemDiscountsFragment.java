/*
 * Lists the discounts for the current order item and applies the one the user taps to the order. A
 * tap is refused once the order has payments. Without a current cashier, the tap only starts a
 * cashier login. Otherwise the discount is applied directly, or only after a pattern check when
 * the cashier needs permission for it. onCreate loads the list and the current selection and
 * builds the adapter, onCreateView attaches it, and onReload refills the same list in place. The
 * tap handler and its result callbacks share the fields clickedDiscount, selectedDiscount and
 * scaledDiscounts.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.Discount;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.tasks.reports.CashReportStartAsync;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.adapters.CustomizeOrderItemDiscountsAdapter;
import org.velterix.galmelor.interfaces.OnDiscountAppliedHelperListener;
import org.velterix.galmelor.utils.PBOrderUtils;
import org.welroria.generated.UserRolesTableWelroRia;

public class CustomizeOrderItemDiscountsFragment extends CustomizeOrderItemTabFragment implements CustomizeOrderItemDiscountsAdapter.OnCustomizeOrderItemDiscountsAdapterListener, OnDiscountAppliedHelperListener {

    public static CustomizeOrderItemDiscountsFragment instance;

    @BindView(R.id.list_view)
    ListView listView;

    /**
     * The discount currently applied to the item. It is restored from the item's applied
     * discounts, read and written through the listener methods, and passed to onItemSelected as
     * the previous selection.
     */
    public Discount selectedDiscount;
    /**
     * The last tapped discount. It is kept in a field because the permission path applies it
     * later, in onDiscountPermissionResult.
     */
    public Discount clickedDiscount;
    public OrderItem pendingOrderItem;
    /**
     * This same list instance is handed to the adapter. onReload therefore refills it instead of
     * replacing it, so the adapter sees the new contents.
     */
    public List discounts;
    public CustomizeOrderItemDiscountsAdapter adapter;
    /**
     * Compared by identity, not equals, so the scaling check tracks each Discount object
     * separately. add returns false for an object already scaled, which skips scaling it again.
     */
    private final Set<Discount> scaledDiscounts = Collections.newSetFromMap(new IdentityHashMap<Discount, Boolean>());

    public final ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Any existing payment blocks changing the discount and only shows a toast.
            if (!getOrder().getPayments().isEmpty()) {
                getBistroActivity().showToast(R.string.discount_multipayment_info, 0);
            } else {
                clickedDiscount = (Discount) parent.getAdapter().getItem(position);
                pendingOrderItem = getOrderItem();
                User cashier = getApp().getCurrentCashier();
                // With no cashier, the tap starts a login pattern. Its callback only sets up the
                // cashier, so applying the discount takes another tap.
                if (cashier == null) {
                    Intent cashierLoginIntent = LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_log_cashier), null, null, null);
                    openActivityForResult(cashierLoginIntent, LockPatternActivity.class, this::onCashierLoginResult);
                } else if (selectedDiscount != null && selectedDiscount.equals(clickedDiscount) || !PBLDbUtils.shouldAskForPermission(getApp(), cashier, clickedDiscount.getId().toString())) {

                    // Non-custom, non-amount discounts are scaled by quantity, a null amount
                    // counting as 0; e.g. 1.5 with quantity 4 becomes 6.0. The discount object
                    // itself is changed, so each object is scaled only once.
                    if (clickedDiscount != null && !clickedDiscount.isCustom() && clickedDiscount.getType() != Discount.Type.amount && scaledDiscounts.add(clickedDiscount)) {
                        clickedDiscount.setAmount(PBLUtils.round(((clickedDiscount.getAmount() == null) ? 0 : clickedDiscount.getAmount()) * getOrderItem().getQuantity()));
                    }
                    // Reached when the tap repeats the current selection or the cashier needs no
                    // permission for this discount id. The cashier fills both user arguments here,
                    // while the permission path passes the approving user first.
                    PBOrderUtils.onItemSelected(
                        getApp(),
                        selectedDiscount,
                        getOrder(),
                        getOrderItem(),
                        clickedDiscount,
                        CustomizeOrderItemDiscountsFragment.this,
                        false,
                        cashier,
                        cashier);
                    // After applying, the order's price limit is checked, the activity is marked
                    // as changed and its price label is refreshed.
                    PBLUtils.checkMaxPriceAndShowToast(getOrder(), getApp());
                    getBistroActivity().setChange(true);
                    getBistroActivity().updatePriceLabel();
                } else {
                    // A pattern dialog asks for permission on this discount's id. The cashier is
                    // captured in the lambda, so the result callback can pass it along.
                    Intent permissionIntent =
                            LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_discount), null, "discount", "OrderItem");
                    permissionIntent.putExtra("action_check_permissible", true);
                    permissionIntent.putExtra("bundle_permissible_id", clickedDiscount.getId().toString());
                    openActivityForResult(permissionIntent, LockPatternActivity.class, result -> onDiscountPermissionResult(cashier, result));
                }
            }
        }

        // Handles the start-work permission dialog opened by onCashierLoginResult. The user comes
        // back in the extra that was put into that dialog's intent.
        public final void onCashierPopupResult(Intent data) {
            if (getActivity() instanceof BaseOrderActivity) {
                User user = (User) data.getSerializableExtra("bundle_user_popup_tab");
                if (user != null) {
                    // A user who is already working is stopped first, so that a new cashier work
                    // time can start.
                    if (user.isCurrentlyWorking()) {
                        PBLDbUtils.onWorkStopped(getOrder(), user, getActivity(), getApp());
                    }
                    // A cashier report is started only when the configured default cash report
                    // type is nonzero.
                    if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                        CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), user, PBLDateUtils.getDate().getTime());
                    }
                    getApp().setCurrentCashier(user);
                    PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
                    if (getActivity() instanceof ComposeOrderActivity) {
                        ((ComposeOrderActivity) getActivity()).updateCashierButton();
                    }
                }
            }
        }

        // Handles the cashier login. The user's start_cashier_worktime permission is looked up
        // through their first active role.
        public final void onCashierLoginResult(Intent data) {
            if (getActivity() instanceof BaseOrderActivity) {
                User user = (User) data.getSerializableExtra("user");
                if (user != null) {
                    TerminalPermission permission =
                            PBLDbUtils.getPermission("start_cashier_worktime", "User", UserRolesTableWelroRia.getFirst("active=1 AND user_id =\"" + user.getId().toString() + "\"", null));
                    // With no permission, one that always asks for confirmation, or an inactive
                    // one, a second pattern dialog must confirm. The user is forwarded to
                    // onCashierPopupResult in that case. Otherwise the switch to this cashier
                    // happens right away, in the same steps.
                    if (permission == null || permission.isAlwaysConfirm() || !permission.isActive()) {
                        Intent permissionIntent =
                                LockPatternActivity.getOpeningIntent(getBistroActivity(), getString(R.string.pattern_operation_start_work_cashier), null, "start_cashier_worktime", "User");
                        permissionIntent.putExtra("work_type", WorkTime.WorkType.other);
                        permissionIntent.putExtra("bundle_user_popup_tab", user);
                        openActivityForResult(permissionIntent, LockPatternActivity.class, this::onCashierPopupResult);
                    } else {
                        if (user.isCurrentlyWorking()) {
                            PBLDbUtils.onWorkStopped(getOrder(), user, getBistroActivity(), getApp());
                        }
                        if (PBLPreferencesUtils.getDefaultCashReportType(0) != 0) {
                            CashReportStartAsync.startCashierReport(getApp(), getBistroActivity(), user, PBLDateUtils.getDate().getTime());
                        }
                        getApp().setCurrentCashier(user);
                        PBLDbUtils.onWorkStarted(user, WorkTime.WorkType.cashier, getApp());
                        if (getActivity() instanceof ComposeOrderActivity) {
                            ((ComposeOrderActivity) getActivity()).updateCashierButton();
                        }
                    }
                }
            }
        }

        // Applies the discount after the permission pattern. If the result carries no user, the
        // cashier also counts as the approver.
        public final void onDiscountPermissionResult(User cashier, Intent data) {
            User supervisor = (User) data.getSerializableExtra("user");
            if (supervisor == null) {
                supervisor = cashier;
            }
            // Scaling is shared with the direct path through scaledDiscounts, so a discount object
            // scaled there is not scaled again here.
            if (clickedDiscount != null && !clickedDiscount.isCustom() && clickedDiscount.getType() != Discount.Type.amount && scaledDiscounts.add(clickedDiscount)) {
                clickedDiscount.setAmount(PBLUtils.round((clickedDiscount.getAmount() == null ? 0 : clickedDiscount.getAmount()) * getOrderItem().getQuantity()));
            }
            PBOrderUtils.onItemSelected(
                    getApp(),
                    selectedDiscount,
                    getOrder(),
                    getOrderItem(),
                    clickedDiscount,
                    CustomizeOrderItemDiscountsFragment.this,
                    false,
                    supervisor,
                    cashier);
            PBLUtils.checkMaxPriceAndShowToast(getOrder(), getApp());
            getBistroActivity().setChange(true);
            getBistroActivity().updatePriceLabel();
        }
    };

    /**
     * Takes the first active applied discount that is also in the list, then points
     * selectedDiscount at the list's own equal object. That is the same instance the adapter
     * returns on a tap. Later applied discounts are ignored, and with no match the selection stays
     * unchanged.
     */
    private void restoreSelectedDiscount() {
        for(AppliedDiscount appliedDiscount : getOrderItem().getAppliedDiscounts()) {
            if (appliedDiscount.isActive() && discounts.contains(appliedDiscount.getDiscount())) {
                for (Object o : discounts) {
                    if (((Discount) o).equals(appliedDiscount.getDiscount())) {
                        selectedDiscount = (Discount) o;
                    }
                }
                break;
            }
        }
    }

    @Override
    public Discount getSelectedDiscount() {
        return selectedDiscount;
    }

    @Override
    public void onAdapterNotify() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list must be loaded before restoreSelectedDiscount reads it, and before the adapter
        // is built around the same instance.
        discounts = PBLDbUtils.getDiscounts(getOrder(), getOrderItem(), getApp(), false);
        restoreSelectedDiscount();

        adapter = new CustomizeOrderItemDiscountsAdapter(getApp(), this, discounts, R.layout.cell_customize_order_item_discount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_order_item_discounts, container, false);
        ButterKnife.bind(this, view);

        // The adapter is created in onCreate, so a recreated view reuses it and its list.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return view;
    }

    @Override
    public void onReload() {
        // Does nothing while the fragment has no activity.
        if (getActivity() != null) {
            discounts.clear();
            discounts.addAll(PBLDbUtils.getDiscounts(getOrder(), getOrderItem(), getApp(), false));
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the selection from outside, as part of the discount listener interface.
     */
    @Override
    public void setSelectedDiscount(Discount selectedDiscount1) {
        selectedDiscount = selectedDiscount1;
    }
}
