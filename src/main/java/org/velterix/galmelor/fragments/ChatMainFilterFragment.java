/*
 * Lets the user narrow the chat activity's authorization log by sender user, cashier, action type
 * and a start/end time window, storing each choice on the hosting ChatActivity and calling its
 * setSelectedChannel after every change. onCreate builds two pairs of time pickers, a standard
 * dialog fragment and a TM dialog chosen by isTm, with ids 1 and 2 that report back through
 * onTimeSet. onViewCreated fills the three spinners, restores the activity's current selections
 * and posts the listener attachment so it happens after those setSelection calls. Changing the
 * sender user may first need a lock-pattern check, and the spinner reverts if that check fails.
 */
package org.velterix.galmelor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.terminal.ChatActivity;
import org.velterix.galmelor.adapters.chat.AuthorizationTypeSpinnerAdapter;
import org.velterix.galmelor.adapters.deliverysettlement.DriversSpinnerAdapter;
import org.velterix.galmelor.fragments.dialogs.PickTimeDialogFragment;
import org.velterix.galmelor.fragments.dialogs.tm.TMPickTimeDialog;

/**
 * Filter Fragment for ChatActivity.
 */
public class ChatMainFilterFragment extends MainFiltersFragment implements PickTimeDialogFragment.OnPickTimeListener {
    /**
     * Filled in by the view binding class when the view is bound and set back to null on unbind,
     * so they are only usable between onCreateView and view destruction.
     */
    @BindView(R.id.sender_user_spinner) Spinner senderUserSpinner;
    @BindView(R.id.cashier_spinner) Spinner cashierSpinner;
    @BindView(R.id.type_spinner) Spinner typeSpinner;
    @BindView(R.id.start_at) Button startAtButton;
    @BindView(R.id.end_at) Button endAtButton;

    /**
     * Shared by both user spinners; index 0 is the placeholder, so a spinner position is also an
     * index into this list.
     */
    private List users;
    /**
     * Day-month-year with a 24-hour clock, used for the start and end button labels.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
    /**
     * Position just picked in the sender spinner, read by applySenderUser; while a lock-pattern
     * check is pending it can differ from lastSenderUserPosition.
     */
    private int senderUserPosition;
    /**
     * Used when the host is not TM; the ids set in onCreate tell onTimeSet which field to update.
     */
    private final PickTimeDialogFragment startDialog = new PickTimeDialogFragment();
    private final PickTimeDialogFragment endDialog = new PickTimeDialogFragment();
    /**
     * Built in onCreate because their constructor needs the activity.
     */
    private TMPickTimeDialog tmStartDialog;
    private TMPickTimeDialog tmEndDialog;

    @Override
    public String getGroupTitle() {
        return getString(R.string.chat_authorization_filter);
    }

    @Override
    public int getHeaderIconResId() {
        return R.drawable.ic_user;
    }

    @Override
    public int getLayoutResId() {
        // TM hosts get their own layout variant; the same view ids are bound in both.
        if(getBistroActivity().isTm()) {
            return R.layout.fragment_chat_main_filters_tm;
        }else {
            return R.layout.fragment_chat_main_filters;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so onViewCreated preselects the current cashier in the
        // sender spinner.
        getBistroActivity().setSenderUser(getCurrentCashier());
        tmStartDialog = new TMPickTimeDialog(null, TMPickTimeDialog.TMDatePickerType.date_time, getBistroActivity(), this);
        tmEndDialog = new TMPickTimeDialog(null, TMPickTimeDialog.TMDatePickerType.date_time, getBistroActivity(), this);
        // Ids 1 and 2 match the cases in onTimeSet; the standard and TM dialog of each pair share
        // an id, so either one updates the same field.
        startDialog.setDialogId(1);
        endDialog.setDialogId(2);
        tmStartDialog.setDialogId(1);
        tmEndDialog.setDialogId(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Keeping the instance keeps fields such as lastSenderUserPosition and the dialogs across
        // configuration changes.
        setRetainInstance(true);
        // A retained instance skips onCreate after a configuration change, so the TM dialogs are
        // given the current activity here, not the destroyed one they were built with.
        tmStartDialog.activity = getBistroActivity();
        tmEndDialog.activity = getBistroActivity();
        // The TM layout hides the info panel and its shadow; the null check covers a base class
        // that returns no view.
        if(getBistroActivity().isTm() && view != null) {
            view.findViewById(R.id.info_layout).setVisibility(View.GONE);
            view.findViewById(R.id.shadow_right_drawerbar).setVisibility(View.GONE);
        }
        return view;
    }

    @OnClick(R.id.end_at)
    public void onEndAtClick() {
        // The bundle reaches only the standard dialog; the date key is added only when an end time
        // exists, so the picker opens on the previous value.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_remove", true);
        if(getBistroActivity().getEndAt() != null) {
            bundle.putSerializable("date", getBistroActivity().getEndAt());
        }

        if (getBistroActivity().isTm()) {
            // The TM dialog takes the current end time directly and may be given null when none is
            // set.
            tmEndDialog.setDate(getBistroActivity().getEndAt());
            tmEndDialog.show();
        }else {
            showDialogFragment(endDialog, bundle);
        }
    }

    @OnClick(R.id.start_at)
    public void onStartAtClick() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle_remove", true);
        if(getBistroActivity().getStartAt() != null) {
            bundle.putSerializable("date", getBistroActivity().getStartAt());
        }

        if (getBistroActivity().isTm()) {
            tmStartDialog.setDate(getBistroActivity().getStartAt());
            tmStartDialog.show();
        }else {
            showDialogFragment(startDialog, bundle);
        }
    }

    @Override
    public void onTimeSet(Date date, int dialogId) {
        // An unknown id changes no field, but setSelectedChannel is still called below.
        switch (dialogId) {
            case 1:
                getBistroActivity().setStartAt(date);
                updateStartAtText();
                break;
            case 2:
                getBistroActivity().setEndAt(date);
                updateEndAtText();
                break;
            default:
                break;
        }
        getBistroActivity().setSelectedChannel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Local reference used to build the method references passed to post.
        ChatMainFilterFragment fragment = this;
        // Labels are read from the activity, so a recreated view shows the range that is already
        // stored.
        updateStartAtText();
        updateEndAtText();

        // placeholder entry at position 0 stands for "no user selected"
        users = new ArrayList<>();
        users.add(new User(UUID.fromString("99999999-9999-9999-9999-999999999999")));
        // App users follow the placeholder, so app user i sits at spinner position i + 1.
        users.addAll(getApp().getUsers());

        DriversSpinnerAdapter adapter = new DriversSpinnerAdapter(getBistroActivity(), users,
                false,
                R.layout.cell_authorization_spinner_dropdown_tm, R.layout.spinner_driver_item_tm);
        senderUserSpinner.setAdapter(adapter);
        // indexOf relies on User.equals to find the activity's stored sender in the list.
        if(getBistroActivity().getSenderUser() != null) {
            senderUserSpinner.setSelection(users.indexOf(getBistroActivity().getSenderUser()));
        } else {
            senderUserSpinner.setSelection(0);
        }
        // Seeded with the shown position, so restoreLastSenderUser has a target and the listener
        // compares against the current sender instead of only recording.
        lastSenderUserPosition = senderUserSpinner.getSelectedItemPosition();

        // Posting puts the attachment after the setSelection calls made above.
        senderUserSpinner.post(fragment::attachSenderUserListener);

        // A separate adapter over the same users list, so both spinners share the placeholder at
        // position 0.
        adapter = new DriversSpinnerAdapter(getBistroActivity(), users, false, R.layout.cell_authorization_spinner_dropdown_tm, R.layout.spinner_driver_item_tm);
        cashierSpinner.setAdapter(adapter);

        if(getBistroActivity().getCashier() != null) {
            cashierSpinner.setSelection(users.indexOf(getBistroActivity().getCashier()));
        } else {
            cashierSpinner.setSelection(0);
        }

        cashierSpinner.post(fragment::attachCashierListener);

        // Entry 0 is the all-types entry, with null action and subject.
        List typeArray = buildActionSubjectContainers();

        AuthorizationTypeSpinnerAdapter typeAdapter = new AuthorizationTypeSpinnerAdapter(getActivity(), typeArray);

        typeSpinner.setAdapter(typeAdapter);

        if(getBistroActivity().getActionSubjectContainer() != null) {
            // indexOf uses ActionSubjectContainer.equals, which compares only action and subject,
            // so a stored container with different text still finds its row.
            typeSpinner.setSelection(typeArray.indexOf(getBistroActivity().getActionSubjectContainer()));
        } else {
            typeSpinner.setSelection(0);
        }

        typeSpinner.post(fragment::attachTypeListener);

        startDialog.setListener(this);
        endDialog.setListener(this);

    }

    /**
     * List order defines spinner positions. An action can appear with several subjects, for
     * example manage with WorkTime, Room and KioskMode, and these are three distinct entries
     * because equality checks both fields.
     */
    private List buildActionSubjectContainers() {
        List typeArray = new ArrayList();
        typeArray.add(new ActionSubjectContainer(null, null, getString(R.string.tables_filters_all)));
        typeArray.add(new ActionSubjectContainer("login", "User", getString(R.string.pattern_operation_login)));
        typeArray.add(new ActionSubjectContainer("logout_without_synchronization", "User", getString(R.string.pattern_operation_logout)));
        typeArray.add(new ActionSubjectContainer("manage", "WorkTime", getString(R.string.pattern_operation_manage_work)));
        typeArray.add(new ActionSubjectContainer("start_cashier_worktime", "User", getString(R.string.pattern_operation_start_work_cashier)));
        typeArray.add(new ActionSubjectContainer("stop_cashier_worktime", "User", getString(R.string.pattern_operation_stop_work_cashier)));
        typeArray.add(new ActionSubjectContainer("start_user_worktime", "User", getString(R.string.pattern_operation_start_work_user)));
        typeArray.add(new ActionSubjectContainer("stop_user_worktime", "User", getString(R.string.pattern_operation_stop_work_user)));
        typeArray.add(new ActionSubjectContainer("close_cash_report", "CashReport", getString(R.string.pattern_operation_cash_report_close)));
        typeArray.add(new ActionSubjectContainer("destroy", "CashReportEntry", getString(R.string.pattern_operation_remove_cash_entry)));
        typeArray.add(new ActionSubjectContainer("access_cash_report", "CashReport", getString(R.string.pattern_operation_access_cash_report)));
        typeArray.add(new ActionSubjectContainer("access_all_cashier_reports", "CashReport", getString(R.string.pattern_operation_access_all_cashier_report)));
        typeArray.add(new ActionSubjectContainer("open_shift_report", "CashReport", getString(R.string.pattern_operation_open_shift_reports)));
        typeArray.add(new ActionSubjectContainer("access_shift_report", "CashReport", getString(R.string.pattern_operation_show_shift_reports)));
        typeArray.add(new ActionSubjectContainer("show", "CashReport", getString(R.string.pattern_operation_show_cashiers_reports)));
        typeArray.add(new ActionSubjectContainer("open_offline", "CashReport", getString(R.string.pattern_operation_open_report_offline)));
        typeArray.add(new ActionSubjectContainer("change_filter", "Delivery", getString(R.string.pattern_operation_change_filter_user_delivery)));
        typeArray.add(new ActionSubjectContainer("close_with_open_orders", "CashReport", getString(R.string.pattern_operation_close_cash_report_with_open_orders)));
        typeArray.add(new ActionSubjectContainer("change_module", "User", getString(R.string.pattern_operation_change_modules)));
        typeArray.add(new ActionSubjectContainer("printers_tab", "User", getString(R.string.pattern_operation_show_printers_tab)));
        typeArray.add(new ActionSubjectContainer("exit", "Emenu", getString(R.string.pattern_operation_exit_emenu)));
        typeArray.add(new ActionSubjectContainer("manage", "Room", getString(R.string.pattern_operation_room_settings)));
        typeArray.add(new ActionSubjectContainer("manage", "KioskMode", getString(R.string.pattern_operation_kiosk_mode)));
        typeArray.add(new ActionSubjectContainer("destroy", "UserNotification", getString(R.string.pattern_operation_remove_user_notification)));
        typeArray.add(new ActionSubjectContainer("change_authorization_settings", "UserNotification", getString(R.string.pattern_operation_change_authorization_settings)));
        typeArray.add(new ActionSubjectContainer("settings_tab_access", "User", getString(R.string.pattern_operation_update_settings)));
        typeArray.add(new ActionSubjectContainer("update", "Table", getString(R.string.pattern_operation_edit_table)));
        typeArray.add(new ActionSubjectContainer("reprint_receipt", "Order", getString(R.string.pattern_operation_print_recipe)));
        typeArray.add(new ActionSubjectContainer("change_order_print_type", "Order", getString(R.string.pattern_operation_change_order_print_type)));
        typeArray.add(new ActionSubjectContainer("update", "OrderPrintEvent", getString(R.string.pattern_operation_fiscalization)));
        typeArray.add(new ActionSubjectContainer("print_invoice", "Order", getString(R.string.pattern_operation_print_invoice)));
        typeArray.add(new ActionSubjectContainer("print_test_receipt", "Order", getString(R.string.pattern_operation_print_test_recipe)));
        typeArray.add(new ActionSubjectContainer("destroy", "Order", getString(R.string.pattern_operation_clear_order)));
        typeArray.add(new ActionSubjectContainer("destroy", "OrderItem", getString(R.string.pattern_operation_remove_item)));
        typeArray.add(new ActionSubjectContainer("refund", "Order", getString(R.string.pattern_operation_refund_order)));
        typeArray.add(new ActionSubjectContainer("close_paid", "Order", getString(R.string.pattern_operation_close_paid_orders)));
        typeArray.add(new ActionSubjectContainer("split_order", "Order", getString(R.string.pattern_operation_split_orders)));
        typeArray.add(new ActionSubjectContainer("move", "Order", getString(R.string.pattern_operation_move_orders)));
        typeArray.add(new ActionSubjectContainer("takeover_order", "Order", getString(R.string.pattern_operation_takeover_order)));
        typeArray.add(new ActionSubjectContainer("change_order_payment", "Order", getString(R.string.pattern_operation_change_order_payment)));
        typeArray.add(new ActionSubjectContainer("payment_type_stock_depletion", "StockDepletion", getString(R.string.pattern_operation_payment_type_stock_depletion)));
        typeArray.add(new ActionSubjectContainer("change_order_item_price", "OrderItem", getString(R.string.pattern_operation_change_order_item_price)));
        typeArray.add(new ActionSubjectContainer("change_order_price", "Order", getString(R.string.pattern_operation_change_order_price)));
        typeArray.add(new ActionSubjectContainer("set_max_price", "Order", getString(R.string.pattern_operation_set_max_price)));
        typeArray.add(new ActionSubjectContainer("assign_requested_payment_method", "Order", getString(R.string.pattern_operation_assign_requested_payment_method)));
        typeArray.add(new ActionSubjectContainer("settle_deposit", "Order", getString(R.string.pattern_settle_deposite)));
        typeArray.add(new ActionSubjectContainer("change_group_order_status", "Order", getString(R.string.pattern_operation_order_group)));
        typeArray.add(new ActionSubjectContainer("change_status", "Delivery", getString(R.string.pattern_operation_change_progress_status_delivery)));
        typeArray.add(new ActionSubjectContainer("skip_card_payment", "PaymentTerminalTransaction", getString(R.string.pattern_operation_skip_card_payment)));
        typeArray.add(new ActionSubjectContainer("open_drawer", "Order", getString(R.string.pattern_operation_drawer_open)));
        typeArray.add(new ActionSubjectContainer("print_receipt_copy", "Order", getString(R.string.pattern_operation_print_copy_recipe)));
        typeArray.add(new ActionSubjectContainer("reprint_kitchen", "Order", getString(R.string.pattern_operation_print_kitchen_recipe)));
        typeArray.add(new ActionSubjectContainer("destroy", "Client", getString(R.string.pattern_operation_delete_client)));
        typeArray.add(new ActionSubjectContainer("remove_loyalty_card", "LoyaltyCard", getString(R.string.pattern_operation_remove_loyalty_card)));
        typeArray.add(new ActionSubjectContainer("remove_loyalty_card_points", "LoyaltyCard", getString(R.string.pattern_operation_remove_loyalty_card_points)));
        typeArray.add(new ActionSubjectContainer("add_loyalty_card_to_order", "Order", getString(R.string.pattern_operation_assign_loyalty_card_to_order)));
        typeArray.add(new ActionSubjectContainer("edit_loyalty_card", "LoyaltyCard", getString(R.string.pattern_operation_edit_loyalty_card)));
        typeArray.add(new ActionSubjectContainer("assign_loyalty_card", "Order", getString(R.string.pattern_operation_assign_loyalty_card_to_order_from_clients)));
        typeArray.add(new ActionSubjectContainer("assign_code", "Order", getString(R.string.pattern_operation_assign_code_order)));
        typeArray.add(new ActionSubjectContainer("assign_code", "UserRole", getString(R.string.pattern_operation_assign_code_user)));
        typeArray.add(new ActionSubjectContainer("assign_code", "LoyaltyCard", getString(R.string.pattern_operation_assign_code_loyalty_card)));
        typeArray.add(new ActionSubjectContainer("assign_code", "Table", getString(R.string.pattern_operation_assign_code_table)));
        typeArray.add(new ActionSubjectContainer("assign_code", "Item", getString(R.string.pattern_operation_assign_code_item)));
        typeArray.add(new ActionSubjectContainer("destroy", "OrderReservation", getString(R.string.pattern_operation_remove_reservation)));
        typeArray.add(new ActionSubjectContainer("overload_loyalty_card", "LoyaltyCard", getString(R.string.pattern_operation_overload_loyalty_card)));
        typeArray.add(new ActionSubjectContainer("select_payment_method", "Order", getString(R.string.pattern_operation_payment_method)));
        typeArray.add(new ActionSubjectContainer("discount", "Order", getString(R.string.pattern_operation_discount_order)));
        typeArray.add(new ActionSubjectContainer("discount", "OrderItem", getString(R.string.pattern_operation_discount_order_item)));
        return typeArray;
    }

    /**
     * Picking a user other than the current sender needs authorization when shouldAskForPermission
     * requires it; re-picking the current sender applies at once.
     */
    private final AdapterView.OnItemSelectedListener senderUserListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            senderUserPosition = position;
            // no previous selection yet: only remember the position
            if(lastSenderUserPosition == -1) {
                lastSenderUserPosition = position;
                return;
            }
            // Example: no sender set and position 0 picked counts as unchanged and is applied
            // without asking. Reselecting the current sender takes this branch too, which is what
            // stops a reverted spinner from prompting again.
            if (users.get(position).equals(getBistroActivity().getSenderUser()) || (getBistroActivity().getSenderUser() == null && position == 0)) {
                applySenderUser();
            } else {
                if (shouldAskForPermission("change_authorization_settings", "UserNotification", getString(R.string.pattern_operation_change_authorization_settings))) {
                    Intent intent = LockPatternActivity.getOpeningIntent(getBistroActivity(),
                            getString(R.string.pattern_operation_change_authorization_settings),
                            null,
                            "change_authorization_settings",
                            "UserNotification",
                            getString(R.string.pattern_operation_change_authorization_settings));

                    // On success the pending position is applied; on failure the spinner goes back
                    // to the last applied position, which fires this listener for the current
                    // sender and takes the branch above.
                    openActivityForResult(intent, LockPatternActivity.class, data -> applySenderUser(), data -> restoreLastSenderUser());

                } else {
                    applySenderUser();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Cashier changes need no authorization; position 0, the placeholder, clears the cashier
     * filter.
     */
    private final AdapterView.OnItemSelectedListener cashierListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(position == 0) {
                getBistroActivity().setCashier(null);
            } else {
                // The adapter item at this position is the same entry as users.get(position).
                getBistroActivity().setCashier((User) parent.getAdapter().getItem(position));
            }
            getBistroActivity().setSelectedChannel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * -1 until seeded in onViewCreated; afterwards it changes only when applySenderUser commits a
     * choice.
     */
    private int lastSenderUserPosition = -1;

    private final AdapterView.OnItemSelectedListener typeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 stores the all-types container with null fields instead of clearing the
            // value to null.
            getBistroActivity().setActionSubjectContainer((ActionSubjectContainer) typeSpinner.getAdapter().getItem(position));
            getBistroActivity().setSelectedChannel();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The three attach methods run from the posts in onViewCreated.
     */
    private void attachSenderUserListener() {
        senderUserSpinner.setOnItemSelectedListener(senderUserListener);
    }

    private void attachCashierListener() {
        cashierSpinner.setOnItemSelectedListener(cashierListener);
    }

    private void attachTypeListener() {
        typeSpinner.setOnItemSelectedListener(typeListener);
    }

    /**
     * Commits the pending position to the activity and then records it as the last accepted one,
     * the target for later reverts.
     */
    private void applySenderUser() {
        if(senderUserPosition == 0) {
            getBistroActivity().setSenderUser(null);
        } else {
            getBistroActivity().setSenderUser((User) senderUserSpinner.getAdapter().getItem(senderUserPosition));
        }
        getBistroActivity().setSelectedChannel();
        lastSenderUserPosition = senderUserPosition;
    }

    /**
     * Selecting a position other than the current one fires the sender listener again.
     */
    private void restoreLastSenderUser() {
        senderUserSpinner.setSelection(lastSenderUserPosition);
    }

    /**
     * Without an end time the button shows the none label.
     */
    private void updateEndAtText() {
        endAtButton.setText((getBistroActivity().getEndAt() != null) ? dateFormat.format(getBistroActivity().getEndAt()) : getString(R.string.customize_order_item_place_none));
    }

    private void updateStartAtText() {
        startAtButton.setText((getBistroActivity().getStartAt() != null) ? dateFormat.format(getBistroActivity().getStartAt()) : getString(R.string.customize_order_item_place_none));
    }

    @Override
    public ChatActivity getBistroActivity() {
        return ((ChatActivity) super.getBistroActivity());
    }

    /**
     * Null-safe equality: both null gives true, only one null gives false, otherwise
     * String.equals.
     */
    private static boolean isSameText(String leftText, String rightText) {
        return leftText == null && rightText == null
                || (leftText != null && leftText.equals(rightText));
    }

    /**
     * Pairs an action and a subject with a display label; it is a non-static inner class, so every
     * instance holds this fragment.
     */
    public class ActionSubjectContainer {
        private String action;
        private String subject;
        private String text;

        public ActionSubjectContainer(String action, String subject, String text) {
            this.action = action;
            this.subject = subject;
            this.text = text;
        }

        public String getAction() {
            return action;
        }

        public String getSubject() {
            return subject;
        }

        public String getText() {
            return text;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ActionSubjectContainer that = (ActionSubjectContainer) o;
            // The label text is ignored, so entries match on action and subject alone.
            return isSameText(action, that.action) && isSameText(subject, that.subject);
        }

        @Override
        public int hashCode() {
            // String concatenation turns null into the text null, so the all-types entry hashes
            // the string nullnull. Equal pairs always concatenate the same way, which keeps this
            // consistent with equals.
            return (action + subject).hashCode();
        }
    }
}
