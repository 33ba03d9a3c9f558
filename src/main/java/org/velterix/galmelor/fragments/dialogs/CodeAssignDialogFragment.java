/*
 * Shows which things a scanned or entered code (the "bundle_number" argument) is already bound to,
 * and lets the user rebind it to a user role, an order, an item, a loyalty card or a table.
 * onCreateView starts a CodeAssignTask, and its grouped result fills an expandable list through
 * CodeAssignAdapter. A tap in the relation_assigned group releases that binding. Any other tap may
 * first pass a lock-pattern check, then goes to assignCode, which releases the other bindings and
 * takes the type-specific path. All task callbacks are posted to the host activity's handler and
 * share the fields number, adapter, requestTask, pendingAssign and selectedGroup.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.kuterna.phelv.PinnedHeaderExpListView;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.enums.CodeAssignType;
import com.galmelor.poslib.interfaces.CodeAssign;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.LoyaltyCardActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.OpenOrdersActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.TablesPopupActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.tm.TMOpenOrdersActivity;
import org.velterix.galmelor.adapters.CodeAssignAdapter;
import org.velterix.galmelor.interfaces.OnCodeAssignListener;
import org.velterix.galmelor.interfaces.OnCodeContainerListener;
import org.velterix.galmelor.tasks.CodeAssignRequestTask;
import org.velterix.galmelor.tasks.CodeAssignTask;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderTableWelroRia;

/**
 * Serves as the listener for both the lookup task and the assign/release request tasks, so the
 * same callbacks handle the initial listing and each later request's outcome.
 */
public class CodeAssignDialogFragment extends BistroDialogFragment implements OnCodeContainerListener, OnCodeAssignListener {

    /**
     * Its text is switched to the assigned-code description only when the lookup finds existing
     * relations.
     */
    @BindView(R.id.message_label) TextView messageDesc;
    @BindView(R.id.title_label) TextView title;
    @BindView(R.id.message) TextView desc;
    @BindView(R.id.list) PinnedHeaderExpListView listView;

    /**
     * Subscribed in onCreateView and unsubscribed in onDetach; its grouped result arrives in
     * onSuccess(Map).
     */
    public CodeAssignTask codeAssignTask;
    public CodeAssignAdapter adapter;
    /**
     * Host activity cached for handler posting, toasts and starting activities; it is refreshed in
     * onCreateView because the retained instance can be attached to a new activity.
     */
    public BistroActivity bistroActivity;

    /**
     * Code being assigned, read from the fragment arguments; it stays null when no arguments were
     * given.
     */
    public String number;
    /**
     * Group position of the currently expanded group, or -1 when none is expanded; the expand and
     * collapse listeners keep it current and getSelectedPosition exposes it.
     */
    public int selectedGroup = -1;

    /**
     * Assignment held while the lock-pattern screen is open, so reassignPendingAssign can run
     * assignCode on it once that screen returns.
     */
    public CodeAssign pendingAssign;

    /**
     * Latest assign or release request; each new request overwrites it, and onDetach unsubscribes
     * only the one held here.
     */
    public CodeAssignRequestTask requestTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, matching the FEATURE_NO_TITLE request on the dialog window in
        // onCreateView.
        setStyle(STYLE_NO_TITLE, 0);

        bistroActivity = getBistroActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps the running tasks and field state alive across
        // configuration changes instead of recreating the dialog.
        setRetainInstance(true);
        bistroActivity = getBistroActivity();

        // The TM variant of the host picks a different layout; both must contain the views bound
        // above.
        View view = inflater.inflate(getBistroActivity().isTm()
            ? R.layout.dialog_tm_code_assign
            : R.layout.dialog_code_assign
            , container, false);

        ButterKnife.bind(this, view);

        // Window tweaks apply only when shown as a dialog: no title, transparent background so the
        // layout's own shape shows, and fullscreen flags.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (getArguments() != null) {
            number = getArguments().getString("bundle_number");
        }

        desc.setText(number);

        // The lookup is tied to the host's current order, so the results can reflect that order's
        // context.
        codeAssignTask = new CodeAssignTask(number, getBistroActivity().getCurrentOrder(), getApp());
        codeAssignTask.subscribe(this);

        // Shows the progress layout until onSuccess(Map) fills the list and hides it.
        initializeProgressLayout(view);

        return view;
    }

    @Override
    public void onDetach() {
        // Unsubscribing both tasks stops their callbacks from touching this fragment's views after
        // it leaves the activity.
        if (codeAssignTask != null) {
            codeAssignTask.unsubscribe();
        }
        if (requestTask != null) {
            requestTask.unsubscribe();
        }
        super.onDetach();
    }

    @OnClick(R.id.close)
    public void close() {
        // Dismissing while allowing state loss avoids an exception when the click lands after the
        // activity saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDeactivated(CodeAssign codeAssign) {
        // Each result callback posts its UI work through the activity's handler instead of running
        // it on the caller's thread.
        bistroActivity.getHandler().post(this::showDeactivatedMessage);
    }

    @Override
    public void onSuccess(CodeAssign codeAssign) {
        // Single-assignment success: the posted message hides progress, shows a toast and closes
        // the dialog.
        bistroActivity.getHandler().post(this::showSuccessMessage);
    }

    @Override
    public void onConflict() {
        // Conflict and failure only show a message and leave the dialog open, so the user can pick
        // another entry.
        bistroActivity.getHandler().post(this::showConflictMessage);
    }

    @Override
    public void onFailed() {
        bistroActivity.getHandler().post(this::showNetworkError);
    }

    @Override
    public void onSuccess(final Map<CodeAssignType, List<CodeAssign>> assignments) {
        // Builds the list from the lookup result, keyed by assignment type, each key holding the
        // matching candidates or existing relations.
        bistroActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the fragment was removed, so views are touched only
                // while it is still added.
                if (isAdded()) {
                    // A relation_assigned key means the code is already bound somewhere, so the
                    // header text explains that tapping releases it.
                    if (assignments.containsKey(CodeAssignType.relation_assigned)) {
                        messageDesc.setText(R.string.code_assign_desc);
                    }
                    // The adapter gets this fragment, so rows can read the selected group back
                    // through getSelectedPosition.
                    adapter = new CodeAssignAdapter(CodeAssignDialogFragment.this, bistroActivity, assignments, bistroActivity.isTm());
                    listView.setAdapter(adapter);
                    // Row taps are routed to childClickListener, which either releases an existing
                    // relation or starts a new assignment.
                    listView.setOnChildClickListener(childClickListener);

                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {

                            // Collapsing the previously expanded group keeps at most one group
                            // open, so selectedGroup always names a single group.
                            if (selectedGroup != -1 && groupPosition != selectedGroup) {
                                listView.collapseGroup(selectedGroup);
                            }

                            // getChildAt takes a visible index, so the group's flat position is
                            // mapped to a visible row first; a null or non-checkable row is skipped.
                            final int index = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition)) - listView.getFirstVisiblePosition();
                            final View child = listView.getChildAt(index);
                            if(child != null && child.findViewById(R.id.name) instanceof CheckedTextView){
                                final CheckedTextView name = (CheckedTextView) child.findViewById(R.id.name);
                                name.setChecked(true);
                            }

                            // Recorded after the checkmark so the next expansion knows which group
                            // to collapse.
                            selectedGroup = groupPosition;
                        }
                    });

                    listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                        @Override
                        public void onGroupCollapse(int groupPosition) {
                            // The visible index is the group position minus the rows scrolled past
                            // beyond the headers; for example group 4, first visible position 3
                            // and 1 header view give 4 - (3 - 1) = 2.
                            final int index = groupPosition - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
                            // If the group row is off screen the index falls outside the children,
                            // and both the checkmark and selectedGroup are left unchanged.
                            if(index >= 0 && index < listView.getChildCount()) {
                                final CheckedTextView name = (CheckedTextView) listView.getChildAt(index).findViewById(R.id.name);
                                name.setChecked(false);
                                selectedGroup = -1;
                            }
                        }
                    });

                    // Reached only after the adapter and listeners are in place, so the list is
                    // usable as soon as progress disappears.
                    hideProgressLayout(true);
                }
            }
        });
    }

    /**
     * Tapping a child either removes an existing relation (relation_assigned group) or assigns the
     * code to the tapped target, possibly behind a lock-pattern check.
     */
    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
            final CodeAssign codeAssign = adapter.getChild(groupPosition, childPosition);
            // The group type, not the child's own type, decides between releasing and assigning.
            if (adapter.getGroup(groupPosition) == CodeAssignType.relation_assigned) {
                // Orders are released locally in the database; every other relation type is
                // released through a request task with an empty code.
                if (codeAssign instanceof Order) {
                    clearOrderCode((Order) codeAssign);
                } else {
                    requestTask = new CodeAssignRequestTask(codeAssign, "", bistroActivity.getApp(), true);
                    showProgressLayout(null);
                    requestTask.subscribe(CodeAssignDialogFragment.this);
                }
            } else {
                final Intent intent;
                // Each branch asks the host whether the operation needs a lock pattern for that
                // entity kind; if so, the choice is parked in pendingAssign and resumed after the
                // pattern screen, otherwise it is assigned at once.
                switch (codeAssign.getCodeType()) {
                    case user_role:
                        // The operation key, entity name and label given here are the same ones
                        // passed to the pattern screen's opening intent below.
                        if(bistroActivity.shouldAskForPermission(
                                "assign_code",
                                "UserRole",
                                getString(R.string.pattern_operation_assign_code_user))) {
                            // Parked before the screen opens because the result callback can only
                            // reach the choice through this field.
                            pendingAssign = codeAssign;
                            intent =
                                    LockPatternActivity.getOpeningIntent(
                                            getBistroActivity(),
                                            getString(R.string.pattern_operation_assign_code_user),
                                            null,
                                            "assign_code",
                                            "UserRole",
                                            getString(R.string.pattern_operation_assign_code_user));
                            // Uses the fragment's result helper, so reassignPendingAssign runs
                            // when the pattern screen returns.
                            startLockPatternActivity(intent);
                        } else {
                            assignCode(codeAssign);
                        }
                        break;
                    case order_assign:
                    case open_order_assign:
                        if(bistroActivity.shouldAskForPermission(
                                "assign_code",
                                "Order",
                                getString(R.string.pattern_operation_assign_code_order))) {
                            pendingAssign = codeAssign;
                            intent =
                                    LockPatternActivity.getOpeningIntent(
                                            getBistroActivity(),
                                            getString(R.string.pattern_operation_assign_code_order),
                                            null,
                                            "assign_code",
                                            "Order",
                                            getString(R.string.pattern_operation_assign_code_order));
                            startLockPatternActivity(intent);
                        } else {
                            assignCode(codeAssign);
                        }
                        break;
                    case item_assign:
                    case time_item_assign:
                        if(bistroActivity.shouldAskForPermission(
                                "assign_code",
                                "Item",
                                getString(R.string.pattern_operation_assign_code_item))) {
                            pendingAssign = codeAssign;
                            intent =
                                    LockPatternActivity.getOpeningIntent(
                                            getBistroActivity(),
                                            getString(R.string.pattern_operation_assign_code_item),
                                            null,
                                            "assign_code",
                                            "Item",
                                            getString(R.string.pattern_operation_assign_code_item));
                            startLockPatternActivity(intent);
                        } else {
                            assignCode(codeAssign);
                        }
                        break;
                    case client_loyalty_card:
                        if(bistroActivity.shouldAskForPermission(
                                "assign_code",
                                "LoyaltyCard",
                                getString(R.string.pattern_operation_assign_code_loyalty_card))) {
                            pendingAssign = codeAssign;
                            intent =
                                    LockPatternActivity.getOpeningIntent(
                                            getBistroActivity(),
                                            getString(R.string.pattern_operation_assign_code_loyalty_card),
                                            null,
                                            "assign_code",
                                            "LoyaltyCard",
                                            getString(R.string.pattern_operation_assign_code_loyalty_card));
                            startLockPatternActivity(intent);
                        } else {
                            assignCode(codeAssign);
                        }
                        break;
                    case table_assign:
                        if(bistroActivity.shouldAskForPermission(
                                "assign_code",
                                "Table",
                                getString(R.string.pattern_operation_assign_code_table))) {
                            pendingAssign = codeAssign;
                            intent =
                                    LockPatternActivity.getOpeningIntent(
                                            getBistroActivity(),
                                            getString(R.string.pattern_operation_assign_code_table),
                                            null,
                                            "assign_code",
                                            "Table",
                                            getString(R.string.pattern_operation_assign_code_table));
                            startLockPatternActivity(intent);
                        } else {
                            assignCode(codeAssign);
                        }
                        break;
                    // Types without a case here do nothing on tap.
                    default:
                        break;
                }
            }

            // Returning true marks the click as handled by this listener.
            return true;
        }
    };

    /**
     * Assigning first releases every other existing relation of the code, then branches on the
     * target type: order_assign is saved locally, loyalty cards open their screen, open-order,
     * time-item, item and table targets may need the overlay permission first, and any other type
     * (such as user_role) goes to the server through a request task carrying number.
     */
    public final void assignCode(CodeAssign codeAssign) {
        // release the code from everything else it is currently assigned to
        final List<CodeAssign> relationAssigns = adapter.getItems().get(CodeAssignType.relation_assigned);
        // The lookup may return no relation_assigned group, in which case nothing needs releasing.
        if (relationAssigns != null) {
            for (CodeAssign ca: relationAssigns) {
                // The target itself is skipped, so tapping an entry that is already related does
                // not release it before reassigning.
                if (!ca.equals(codeAssign)) {
                    if (ca instanceof Order) {
                        releaseOrderCode((Order) ca);
                    } else {
                        requestTask = new CodeAssignRequestTask(ca, "", bistroActivity.getApp(), true);
                        showProgressLayout(null);
                        requestTask.subscribe(CodeAssignDialogFragment.this);
                        requestTask.unsubscribe();
                    }
                }
            }
        }

        if (codeAssign.getCodeType() == CodeAssignType.order_assign) {
            saveOrderCode();
        } else if (codeAssign.getCodeType() == CodeAssignType.open_order_assign) {
            // On Android 6.0 and later, drawing over other apps needs the overlay permission, so
            // without it the user is sent to that app's settings page and the flow continues in
            // the matching after-permission callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(bistroActivity)) {
                    openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + bistroActivity.getPackageName())),
                            null, this::openOpenOrdersAfterPermission);
                } else {
                    openOpenOrders();
                }
            } else {
                openOpenOrders();
            }
        } else if (codeAssign.getCodeType() == CodeAssignType.time_item_assign) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(bistroActivity)) {
                    openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + bistroActivity.getPackageName())),
                            null, this::applyTimeItemAfterPermission);
                } else {
                    applyTimeItemCode();
                }
            } else {
                applyTimeItemCode();
            }
        } else if (codeAssign.getCodeType() == CodeAssignType.client_loyalty_card) {
            openLoyaltyCard();
        } else if (codeAssign.getCodeType() == CodeAssignType.item_assign) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(bistroActivity)) {
                    openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + bistroActivity.getPackageName())),
                            null, this::applyItemAfterPermission);
                } else {
                    applyItemCode();
                }
            } else {
                applyItemCode();
            }
        } else if (codeAssign.getCodeType() == CodeAssignType.table_assign) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(bistroActivity)) {
                    openActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + bistroActivity.getPackageName())),
                            null, this::openTablesPopupAfterPermission);
                } else {
                    openTablesPopup();
                }
            } else {
                openTablesPopup();
            }
        } else {
            // The server request carries the code itself; its outcome arrives through onSuccess,
            // onDeactivated, onConflict or onFailed.
            requestTask = new CodeAssignRequestTask(codeAssign, number, bistroActivity.getApp());
            showProgressLayout(null);
            requestTask.subscribe(CodeAssignDialogFragment.this);
        }
    }

    /**
     * The four after-permission callbacks ignore the returned Intent and go straight to their
     * action without checking the permission again.
     */
    public final void openOpenOrdersAfterPermission(final Intent activityResult) {
        openOpenOrders();
    }

    public final void applyTimeItemAfterPermission(final Intent activityResult) {
        applyTimeItemCode();
    }

    public final void applyItemAfterPermission(final Intent activityResult) {
        applyItemCode();
    }

    public final void openTablesPopupAfterPermission(final Intent activityResult) {
        openTablesPopup();
    }

    /**
     * Hands the code to the first pooled order screen whose simple class name is
     * ComposeOrderActivity or TMMainActivity and shows its time-item overlay there; if no such
     * screen is in the pool, the dialog stays open.
     */
    public final void applyTimeItemCode() {
        for (BistroActivity activity : bistroActivity.getApp().getBistroActivityPool()) {
            final String clsSimpleName = activity.getClass().getSimpleName();
            // Matching on the simple class name limits this to those two exact screens, not
            // subclasses of them, and the instanceof check makes the cast below valid.
            if ((ComposeOrderActivity.class.getSimpleName().equals(clsSimpleName) || TMMainActivity.class.getSimpleName().equals(clsSimpleName)) && activity instanceof BaseOrderActivity) {
                ((BaseOrderActivity) activity).setTimeItemCode(number);
                ((BaseOrderActivity) activity).showTimeItemOverlay(number);
                dismissAllowingStateLoss();
                // When the dialog was opened from the loyalty card screen, that screen is closed
                // too, so the user returns to the order screen.
                if (bistroActivity instanceof LoyaltyCardActivity) {
                    bistroActivity.finish();
                }
                // Only the first match receives the code.
                break;
            }
        }
    }

    /**
     * Same lookup as applyTimeItemCode, but it stores the code as the screen's number and shows
     * the item info overlay instead of the time-item one.
     */
    public final void applyItemCode() {
        for (BistroActivity activity : bistroActivity.getApp().getBistroActivityPool()) {
            final String clsSimpleName = activity.getClass().getSimpleName();
            if (activity instanceof BaseOrderActivity && (ComposeOrderActivity.class.getSimpleName().equals(clsSimpleName) || TMMainActivity.class.getSimpleName().equals(clsSimpleName))) {
                ((BaseOrderActivity) activity).setNumber(number);
                ((BaseOrderActivity) activity).showInfoOverlay(getString(R.string.code_assign_item_title), false);
                dismissAllowingStateLoss();
                if (bistroActivity instanceof LoyaltyCardActivity) {
                    bistroActivity.finish();
                }
                break;
            }
        }
    }

    /**
     * Opens the table picker with the code and the current order, then closes the dialog and, if
     * the host is the loyalty card screen, that screen too.
     */
    public final void openTablesPopup() {
        Intent intent = new Intent(bistroActivity, TablesPopupActivity.class);
        intent.putExtra("bundle_number", number);
        // Order data is attached twice: by the fragment's helper straight onto the intent and by
        // the activity's helper through a Bundle merged with putExtras.
        prepareCurrentOrderToPass(intent);

        Bundle b = new Bundle();
        bistroActivity.prepareCurrentOrderToPass(b);
        intent.putExtras(b);
        bistroActivity.startActivity(intent);
        dismissAllowingStateLoss();
        if (bistroActivity instanceof LoyaltyCardActivity) {
            bistroActivity.finish();
        }
    }

    /**
     * Binds the code to the host's current order and clears it from other stored orders; with no
     * host or no current order it returns without change.
     */
    public final void saveOrderCode() {
        if (bistroActivity == null || bistroActivity.getCurrentOrder() == null) {
            return;
        }

        // The code is set on the in-memory order first; the database update below only touches
        // stored rows.
        bistroActivity.getCurrentOrder().setCode(number);
        try {
            // clear the same code from other active orders
            String where = "active=1 AND is_history=0 AND code='" + String.valueOf(number).replace("'", "''") + "'";
            // Rows matched by active=1, is_history=0 and this code get a null code, are marked
            // unsynced and get a fresh updated_at. Single quotes in the code are doubled so it
            // stays inside the SQL literal; for example A'1 becomes 'A''1'.
            OrderTableWelroRia.update(new WelroRiaUpdateBuilder().
                    putNull("code")
                    .put("is_synced", Boolean.FALSE)
                    .put("updated_at", PBLDateUtils.getDate())
                    , where);
            // Success toast and dismissal happen only when the update did not throw.
            bistroActivity.showToast(R.string.code_assign_success, Toast.LENGTH_SHORT);
            dismissAllowingStateLoss();
            if (bistroActivity instanceof LoyaltyCardActivity) {
                bistroActivity.finish();
            }
        } catch (SQLException e) {
            // On a database error the failure is only logged and the dialog stays open.
            Log.e(LOG_TAG, e.toString(), e);
        }
    }

    /**
     * Opens the loyalty card screen for this code and handles its result through callbacks that
     * both close the dialog.
     */
    public final void openLoyaltyCard() {
        Intent intent = new Intent(bistroActivity, LoyaltyCardActivity.class);
        intent.putExtra("bundle_number", number);
        prepareCurrentOrderToPass(intent);

        Bundle b = new Bundle();
        bistroActivity.prepareCurrentOrderToPass(b);
        intent.putExtras(b);
        // The current order's loyalty card is removed before the screen opens, so the card chosen
        // there replaces it.
        bistroActivity.getCurrentOrder().removeLoyaltyCard();

        // An existing loyalty card host is finished before the new one is started from it.
        if (bistroActivity instanceof LoyaltyCardActivity) {
            bistroActivity.finish();
        }

        bistroActivity.openActivityForResult(intent, LoyaltyCardActivity.class,
                this::handleLoyaltyCardResult, this::onLoyaltyCardDismissed);
    }

    /**
     * Passes the returned data to the current activity's loyalty card handling when that activity
     * is a BistroActivity, then closes the dialog.
     */
    public final void handleLoyaltyCardResult(final Intent activityResult) {
        if (getActivity() instanceof BistroActivity) {
            ((BistroActivity) getActivity()).handleOpenLoyaltyCard(activityResult);
        }
        dismissAllowingStateLoss();
    }

    /**
     * A dismissed loyalty card screen also closes this dialog, so it does not stay open behind the
     * returning screen.
     */
    public final void onLoyaltyCardDismissed(final Intent activityResult) {
        dismissAllowingStateLoss();
    }

    public final void openOpenOrders() {
        // TM hosts use their own open-orders screen; both receive the same extras and action.
        Intent intent = new Intent(bistroActivity, bistroActivity.isTm() ? TMOpenOrdersActivity.class : OpenOrdersActivity.class);
        intent.putExtra("bundle_number", number);
        // The action string tells the open-orders screen which mode to open in.
        intent.setAction("action_activity_previous_orders");
        prepareCurrentOrderToPass(intent);

        Bundle b = new Bundle();
        bistroActivity.prepareCurrentOrderToPass(b);
        intent.putExtras(b);
        bistroActivity.startActivity(intent);
        dismissAllowingStateLoss();
        if (bistroActivity instanceof LoyaltyCardActivity) {
            bistroActivity.finish();
        }
    }

    /**
     * Starts the lock-pattern screen and routes its result to reassignPendingAssign.
     */
    public final void startLockPatternActivity(final Intent intent){
        openActivityForResult(intent, LockPatternActivity.class, this::reassignPendingAssign);
    }

    /**
     * With no parked assignment nothing happens, so a stray result does not trigger an assignment.
     */
    public final void reassignPendingAssign(final Intent activityResult){
        if(pendingAssign != null){
            assignCode(pendingAssign);
        }
    }

    /**
     * Reached after a relation was released, either from the server response or from
     * clearOrderCode.
     */
    public final void showDeactivatedMessage() {
        hideProgressLayout(true);
        bistroActivity.showToast(R.string.code_assign_success_deactive, Toast.LENGTH_SHORT);
        dismissAllowingStateLoss();
    }

    public final void showSuccessMessage() {
        hideProgressLayout(true);
        bistroActivity.showToast(R.string.code_assign_success, Toast.LENGTH_SHORT);
        dismissAllowingStateLoss();
    }

    /**
     * Conflict keeps the dialog open, so only the progress layout is hidden.
     */
    public final void showConflictMessage() {
        hideProgressLayout(true);
        bistroActivity.showToast(R.string.code_assign_conflict, 2);
    }

    /**
     * Used when a request fails; the dialog stays so the user can try again.
     */
    public final void showNetworkError() {
        hideProgressLayout(true);
        bistroActivity.showToast(R.string.setting_info_network_error, 2);
    }

    /**
     * Releasing an order relation is done locally; the later call reuses the deactivation path,
     * which hides progress, shows its own toast and dismisses. A null order does nothing.
     */
    public final void clearOrderCode(Order order) {
        if (order != null) {
            releaseOrderCode(order);
            bistroActivity.showToast(R.string.code_assign_success_deactive, Toast.LENGTH_SHORT);

            onDeactivated(null);
        }
    }

    /**
     * Clears the code on the order in memory and writes the change only for orders already stored,
     * so unsaved orders get no database write.
     */
    private void releaseOrderCode(Order order) {
        order.setCode(null);

        // The stored row is also marked unsynced with a fresh updated_at.
        if (PBLDbUtils.isBeanPersisted("orders", order)) {
            order.update(new WelroRiaUpdateBuilder().put("code", (String) null)
                    .put("is_synced", Boolean.FALSE)
                    .put("updated_at", PBLDateUtils.getDate()));
        }
    }

    /**
     * Removes any item info overlay left on pooled order screens and resets their number and info
     * view, so a code from an earlier dialog is not applied later.
     */
    public final void clearInfoOverlays() {
        for (BistroActivity activity: bistroActivity.getApp().getBistroActivityPool()) {
            // A non-null window token means the overlay is still attached, and only then is it
            // removed from the window manager; the number and view are reset either way.
            if (activity instanceof BaseOrderActivity) {
                if(((BaseOrderActivity) activity).getInfoView() != null
                    && ((BaseOrderActivity) activity).getInfoView().getWindowToken() != null){
                    ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(((BaseOrderActivity) activity).getInfoView());
                }

                ((BaseOrderActivity) activity).setNumber(null);
                ((BaseOrderActivity) activity).setInfoView(null);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time this dialog's view is created, before the user can make a new choice.
        clearInfoOverlays();
    }

    /**
     * Returns -1 when no group is expanded.
     */
    public int getSelectedPosition() {
        return selectedGroup;
    }
}
