/*
 * Lists the paid orders of one cash report and the two kinds of fiscalization problem found in
 * order_print_events, then lets the user go on to closing the shift or printing the report. Each
 * list is loaded by a task into the shared historyItems map, which the adapter also reads, and
 * each task is sent back to this fragment through subscribe. On the first result, the fragment
 * counts orders printed by the printer service in more than one distinct transaction, and orders
 * whose print events a user created. If all three sets are empty it goes straight to
 * CloseShiftReportFragment. If only the paid list is empty it shows one of the other lists
 * instead. The cash report, open cashier reports and user come from the arguments, or from saved
 * state after a restore.
 */
package org.velterix.galmelor.fragments.settings.reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kuterna.phelv.PinnedHeaderExpListView;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.OrderPrintCreator;
import com.galmelor.poslib.enums.OrderPrintType;
import com.galmelor.poslib.enums.ReceiptStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.utils.PBLCommunicationUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryAdapter;
import org.velterix.galmelor.adapters.orderhistory.OrderHistoryObject;
import org.velterix.galmelor.fragments.settings.AbstractSettingsFragment;
import org.velterix.galmelor.fragments.settings.history.OrderHistoryDetailsFragment;
import org.velterix.galmelor.interfaces.CheckNonfiscalizedOrdersListener;
import org.velterix.galmelor.interfaces.OnLoadOrderHistoryTaskListener;
import org.velterix.galmelor.tasks.LoadOrderFiscalizationTask;
import org.velterix.galmelor.tasks.LoadOrderHistoryTask;
import org.velterix.galmelor.tasks.LoadOrderHistoryTaskResponse;
import org.welroria.WelroRiaDatabaseHelper;

/**
 * The fragment is the listener for both the history and fiscalization tasks and for the
 * non-fiscalized order check.
 */
public class NonFiscalizedOrdersReportFragment extends AbstractSettingsFragment implements
        OnLoadOrderHistoryTaskListener, CheckNonfiscalizedOrdersListener {
    /**
     * Shows the number of loaded orders, set only through updateOrdersCountLabel, which caps the
     * shown number at 30.
     */
    @BindView(R.id.nonfiscal_orders_count)
    TextView textViewOrdersCount;
    @BindView(R.id.nonfiscal_orders_count_text)
    TextView textViewOrdersCountText;

    @BindView(R.id.show_orders)
    Button buttonShowOrders;
    @BindView(R.id.yes)
    Button buttonYes;
    @BindView(R.id.no)
    Button buttonNo;
    @BindView(R.id.show_orders_fiscalized_more_than_one)
    Button showFiscalizedMoreThanOne;
    @BindView(R.id.show_orders_signified_as_fiscalized)
    Button showSignifiedAsFiscalized;

    @BindView(R.id.list_view)
    PinnedHeaderExpListView listView;
    /**
     * Built in onCreateView over the same historyItems instance, so changes to the map appear
     * after notifyDataSetChanged.
     */
    public OrderHistoryAdapter orderHistoryAdapter;

    @BindView(R.id.recycler_orders)
    View container;

    /**
     * Offset handed to the next task; reset to 0 whenever a list is cleared and raised by 30 after
     * each loaded result.
     */
    public long pageOffset = 0;
    public LoadOrderHistoryTask loadHistoryTask;
    public LoadOrderFiscalizationTask fiscalizationTask;
    /**
     * True from onCreateView until the first onHistoryLoaded, so the two print-event counts and
     * the automatic redirect run once.
     */
    public boolean initialLoad;

    /**
     * Group key to orders, in insertion order, which is the group index order expandAllGroups
     * relies on.
     */
    public LinkedHashMap<String, ArrayList<OrderHistoryObject>> historyItems = new LinkedHashMap<>();
    /**
     * Evaluated at construction while pageOffset is still 0, so it starts true; afterwards each
     * response replaces it.
     */
    public boolean hasNextPage = pageOffset == 0;
    public CashReport cashReport;
    public ArrayList openCashierReports;
    public User user;

    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.yes:
                    // Reads the arguments bundle, not the openCashierReports field restored in
                    // onCreateView.
                    ArrayList openCashierReports = (ArrayList)getArguments().getSerializable("bundle_open_cashier_reports");
                    final Fragment fragmentToPush;
                    Bundle bundle = new Bundle();
                    // A non-empty list leads to closing the shift; a null or empty list leads to
                    // the print report, and a null list is left out of the bundle.
                    if(openCashierReports != null && !openCashierReports.isEmpty()) {
                        fragmentToPush = new CloseShiftReportFragment();
                        bundle.putSerializable("bundle_open_cashier_reports", openCashierReports);
                        bundle.putSerializable("bundle_cash_report_shift", cashReport);
                        bundle.putSerializable("user", user);
                        fragmentToPush.setArguments(bundle);
                    } else {
                        fragmentToPush = new PrintReportFragment();
                        if(openCashierReports != null) {
                            bundle.putSerializable("bundle_open_cashier_reports", openCashierReports);
                        }
                        bundle.putSerializable("bundle_cash_report_shift", cashReport);
                        bundle.putSerializable("user", user);
                        fragmentToPush.setArguments(bundle);
                    }
                    getBistroActivity().injectSettingsFragment(fragmentToPush, false);
                    break;
                case R.id.no:
                    getBistroActivity().returnToPreviousFragment();
                    break;
                case R.id.show_orders:
                    // Passing true resets the offset and asks the task to replace the list rather
                    // than append to it.
                    loadHistory(true);
                    break;
                case R.id.show_orders_fiscalized_more_than_one:
                    loadFiscalizedMoreThanOne(true);
                    break;
                case R.id.show_orders_signified_as_fiscalized:
                    loadSignifiedAsFiscalized(true);
                    break;
            }
        }
    };

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderExpListView) {
                ((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
            }
            // Loads the next paid-orders page once the last row is visible, the list is not empty
            // and no history task is running; e.g. first 20 + visible 10 == total 30 triggers it.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && (loadHistoryTask == null || loadHistoryTask.isFinished())) {
                if (hasNextPage) {
                    loadHistory(false);
                }
            }
        }
    };

    public ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            OrderHistoryObject orderObj = orderHistoryAdapter.getChild(groupPosition, childPosition);
            // The Order is built only to carry the id into the details bundle.
            AbstractBean orderIdBean = new Order(orderObj.getOrderId());

            Bundle bundle = new Bundle();
            prepareBeanToPass(bundle, orderIdBean, "bundle_order_id", PBLCommunicationUtils.getOrderHistoryToDetailsKey(orderIdBean.getId()));

            Fragment fragment = new OrderHistoryDetailsFragment();
            fragment.setArguments(bundle);

            getBistroActivity().injectSettingsFragment(fragment, false);
            return true;
        }
    };

    /**
     * Needs cashReport set, which onCreateView does before its first call.
     */
    private void loadHistory(boolean clearList) {
        if (clearList) {
            pageOffset = 0;
        }

        showProgressLayout(null);
        // Only a cashier-type report narrows the history to its cashier; other reports pass null.
        User cashier = cashReport.getType() == CashReport.CashReportType.cashier ? cashReport.getCashier() : null;
        // The task gets the shared map, the current offset, the clear flag, the cashier filter,
        // Status.paid and the cash report.
        loadHistoryTask = new LoadOrderHistoryTask(getApp(), historyItems, pageOffset, clearList, cashier, null, null, Status.paid, null, null, null, cashReport, null, null);
        loadHistoryTask.subscribe(this);
    }

    /**
     * Expands group indexes 0 to size-1, one for each key in historyItems.
     */
    private void expandAllGroups() {
        for (int i=0; i < historyItems.keySet().size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Groups print events by order_id and keeps orders with more than one distinct transaction_id;
     * e.g. an order with events in transactions A, A, B counts 2 and is kept, while A, A counts 1
     * and is dropped. Any exception is logged, and the ids read so far are returned.
     */
    public final List<String> queryPrinterOrderIdsFiscalizedMoreThanOnce(String whereClause) {
        List<String> orderIds = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            StringBuilder dbTables = new StringBuilder();
            dbTables.append("order_print_events");
            // For a cashier report the join keeps only events of orders whose cashier_id matches
            // the report's cashier.
            if(cashReport.getType() == CashReport.CashReportType.cashier) dbTables.append(" INNER JOIN orders ON orders.id = order_print_events.order_id AND orders.cashier_id = \"" + cashReport.getCashier().getId() + "\"");
            queryBuilder.setTables(dbTables.toString());
            queryBuilder.appendWhere(whereClause);
            // Orders fiscalized in more than one distinct transaction
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), getFiscalizedCountProjection(), null, null,
                    "order_id", "FISCALIZED_COUNT>1", null);
            while (cursor.moveToNext()) {
                orderIds.add(cursor.getString(0));
            }
        }catch (Exception exception) {
            Log.e("GalmeLor", exception.toString());
        } finally {
            // Closed in finally so the cursor is released even when reading fails.
            if(cursor != null) cursor.close();
        }
        return orderIds;
    }

    /**
     * The FISCALIZED_COUNT alias is what the HAVING clause in
     * queryPrinterOrderIdsFiscalizedMoreThanOnce tests.
     */
    public final String[] getFiscalizedCountProjection() {
        return new String[]{"order_id", "count(DISTINCT transaction_id) AS FISCALIZED_COUNT"};
    }

    /**
     * Does nothing once the fragment has no activity. A count of 0 moves on to closing the shift;
     * any other count only updates the label.
     */
    @Override
    public void onCheckedNonfiscalizedOrders(int i, CashReport.CashReportType cashReportType) {
        SettingsActivity settingsActivity = getBistroActivity();
        if (settingsActivity != null) {
            hideProgressLayout(true);
            if(i == 0) {
                Fragment fragmentToPush = new CloseShiftReportFragment();
                Bundle bundle = new Bundle();
                if(openCashierReports != null) bundle.putSerializable("bundle_open_cashier_reports", openCashierReports);
                bundle.putSerializable("bundle_cash_report_shift", cashReport);
                bundle.putSerializable("user", user);
                fragmentToPush.setArguments(bundle);
                settingsActivity.injectSettingsFragment(fragmentToPush, false);
            } else {
                updateOrdersCountLabel(i);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getBistroActivity().isTm()) {
            view = inflater.inflate(R.layout.fragment_tm_settings_nonfiscalized_orders_report, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_settings_nonfiscalized_orders_report, container, false);
        }
        ButterKnife.bind(this, view);
        initializeProgressLayout(view);

        // Saved state takes precedence over the arguments, using the same three keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.cashReport = (CashReport) savedInstanceState.getSerializable("bundle_cash_report_shift");
            this.openCashierReports = (ArrayList)savedInstanceState.getSerializable("bundle_open_cashier_reports");
            this.user = (User) savedInstanceState.getSerializable("user");
        } else {
            this.cashReport = (CashReport) getArguments().getSerializable("bundle_cash_report_shift");
            this.openCashierReports = (ArrayList)getArguments().getSerializable("bundle_open_cashier_reports");
            this.user = (User) getArguments().getSerializable("user");
        }

        // Must be set before loadHistory so the first result runs the one-time counts.
        initialLoad = true;
        // Shows 0 until the first page arrives.
        updateOrdersCountLabel(0);
        buttonShowOrders.setOnClickListener(buttonClickListener);
        buttonYes.setOnClickListener(buttonClickListener);
        buttonNo.setOnClickListener(buttonClickListener);
        showFiscalizedMoreThanOne.setOnClickListener(buttonClickListener);
        showSignifiedAsFiscalized.setOnClickListener(buttonClickListener);

        orderHistoryAdapter = new OrderHistoryAdapter(getBistroActivity(), historyItems);
        listView.setAdapter(orderHistoryAdapter);

        View header;
        if (getBistroActivity().isTm()) {
            header = inflater.inflate(R.layout.cell_tm_order_history_group, listView, false);
        } else {
            header = inflater.inflate(R.layout.cell_order_history_group, listView, false);
        }

        // The pinned header uses the same group cell layout as the list groups and is updated from
        // the scroll listener.
        listView.setPinnedHeaderView(header);
        listView.setOnScrollListener(scrollListener);
        listView.setOnChildClickListener(childClickListener);
        // Starts the first paged load with a cleared list.
        loadHistory(true);

        return view;
    }

    @Override
	public void onDestroy() {
        if(loadHistoryTask != null) loadHistoryTask.unsubscribe();
        if(fiscalizationTask != null) fiscalizationTask.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onHistoryLoaded(LoadOrderHistoryTaskResponse response) {
        if (response.clearList) {
            historyItems.clear();
        }
        historyItems.putAll(response.allItems);

        SettingsActivity settingsActivity = getBistroActivity();
        if (settingsActivity != null) {
            int orderCount = 0;
            for (ArrayList<OrderHistoryObject> list : historyItems.values()) {
                orderCount += list.size();
            }
            updateOrdersCountLabel(orderCount);
            if(initialLoad) {
                // The two count queries run only on the first result, since initialLoad is cleared
                // right after.
                int userPrinterOrdersCount = queryUserPrintedOrderIds(buildUserWhereClause()).size();
                int printerServicePrintedMoreThanOnceOrders = queryPrinterOrderIdsFiscalizedMoreThanOnce(buildPrinterServiceWhereClause()).size();
                initialLoad = false;
                // Disable buttons of lists that have no orders
                if(printerServicePrintedMoreThanOnceOrders == 0) showFiscalizedMoreThanOne.setEnabled(false);
                if(userPrinterOrdersCount == 0) showSignifiedAsFiscalized.setEnabled(false);
                if(orderCount == 0 && printerServicePrintedMoreThanOnceOrders == 0 && userPrinterOrdersCount == 0) {
                    Fragment fragmentToPush = new CloseShiftReportFragment();
                    Bundle bundle = new Bundle();
                    if(openCashierReports != null) bundle.putSerializable("bundle_open_cashier_reports", openCashierReports);
                    bundle.putSerializable("bundle_cash_report_shift", cashReport);
                    bundle.putSerializable("user", user);
                    fragmentToPush.setArguments(bundle);
                    settingsActivity.injectSettingsFragment(fragmentToPush, false);
                } else if(orderCount == 0) { // No unpaid orders, show one of the fiscalization lists instead
                    buttonShowOrders.setEnabled(false);
                    // Prefers the list of orders fiscalized more than once when it has any orders;
                    // otherwise shows the user-marked list.
                    if(printerServicePrintedMoreThanOnceOrders > 0) loadFiscalizedMoreThanOne(true);
                    else loadSignifiedAsFiscalized(true);
                }
            }
        }
        // Runs even when the activity is gone; e.g. after the first page the offset is 30 and
        // after the second it is 60.
        pageOffset += 30L;
        hasNextPage = response.hasNextPage;
        hideProgressLayout(true);
        orderHistoryAdapter.notifyDataSetChanged();
        container.setVisibility(View.VISIBLE);
        // Expands after notifyDataSetChanged so the list's group count matches the map.
        expandAllGroups();
    }

    /**
     * Queries the ids first, then detaches both tasks so an older result cannot reach the fragment
     * before the new list.
     */
    public final void loadFiscalizedMoreThanOne(boolean clearList) {
        List<String> ids = queryPrinterOrderIdsFiscalizedMoreThanOnce(buildPrinterServiceWhereClause());
        if(loadHistoryTask != null) loadHistoryTask.unsubscribe();
        if(fiscalizationTask != null) fiscalizationTask.unsubscribe();

        if (clearList) {
            pageOffset = 0;
        }

        showProgressLayout(null);
        // The id list decides which orders the task loads into the shared map.
        fiscalizationTask = new LoadOrderFiscalizationTask(getApp(), historyItems, pageOffset, clearList, null, ids);
        fiscalizationTask.subscribe(this);
    }

    /**
     * Same flow as loadFiscalizedMoreThanOne, but the id list comes from print events created by a
     * user.
     */
    public final void loadSignifiedAsFiscalized(boolean clearList) {
        List<String> ids = queryUserPrintedOrderIds(buildUserWhereClause());
        if(loadHistoryTask != null) loadHistoryTask.unsubscribe();
        if(fiscalizationTask != null) fiscalizationTask.unsubscribe();

        if (clearList) {
            pageOffset = 0;
        }

        showProgressLayout(null);
        fiscalizationTask = new LoadOrderFiscalizationTask(getApp(), historyItems, pageOffset, clearList, null, ids);
        fiscalizationTask.subscribe(this);
    }

    // Active printed receipts and invoices created by the printer service since the report start
    public final String buildPrinterServiceWhereClause() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("order_print_events").append(".").append("active=1 AND ");
        whereClause.append("order_print_events").append(".").append("receipt_status=").append("'").append(ReceiptStatus.printed).append("'");
        whereClause.append(" AND (order_print_events.type='" + OrderPrintType.receipt);
        whereClause.append("' OR order_print_events.type='" + OrderPrintType.invoice + "')");
        whereClause.append(" AND creator='" + OrderPrintCreator.printer_service + "'");
        whereClause.append(" AND ").append("order_print_events.created_at").append(">=").append("'").append(cashReport.getStartsAt().getTime()).append("'");
        if(cashReport.getType() == CashReport.CashReportType.tablet) whereClause.append(" AND ").append("terminal_short_id").append("=\"").append(cashReport.getTerminalId()).append("\"");
        return whereClause.toString();
    }

    // Active printed receipts and invoices marked as fiscalized by a user since the report start
    public final String buildUserWhereClause() {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("order_print_events").append(".").append("active=1 AND ");
        whereClause.append("order_print_events").append(".").append("receipt_status=").append("'").append(ReceiptStatus.printed).append("'");
        whereClause.append(" AND (order_print_events.type='" + OrderPrintType.receipt);
        whereClause.append("' OR order_print_events.type='" + OrderPrintType.invoice + "')");
        whereClause.append(" AND order_print_events.creator='" + OrderPrintCreator.user + "'");
        whereClause.append(" AND ").append("order_print_events").append(".").append("created_at").append(">=").append("'").append(cashReport.getStartsAt().getTime()).append("'");
        if(cashReport.getType() == CashReport.CashReportType.tablet) whereClause.append(" AND ").append("order_print_events").append(".").append("terminal_short_id").append("=\"").append(cashReport.getTerminalId()).append("\"");
        return whereClause.toString();
    }

    public final String[] getOrderIdProjection() {
        return new String[]{"order_id"};
    }

    /**
     * Grouping by order_id returns each order once, however many matching events it has. For a
     * cashier report the join limits the results to that cashier's orders, and errors are logged
     * while the ids read so far are returned.
     */
    public final List<String> queryUserPrintedOrderIds(String whereClause) {
        List<String> orderIds = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            StringBuilder dbTables = new StringBuilder();
            dbTables.append("order_print_events");
            if(cashReport.getType() == CashReport.CashReportType.cashier) dbTables.append(" INNER JOIN orders ON orders.id = order_print_events.order_id AND orders.cashier_id = \"" + cashReport.getCashier().getId() + "\"");
            queryBuilder.setTables(dbTables.toString());
            queryBuilder.appendWhere(whereClause);
            cursor = queryBuilder.query(WelroRiaDatabaseHelper.getDB(), getOrderIdProjection(), null, null,
                    "order_id", null, null);
            while (cursor.moveToNext()) {
                orderIds.add(cursor.getString(0));
            }
        }catch (Exception exception) {
            Log.e("GalmeLor", exception.toString());
        } finally {
            if(cursor != null) cursor.close();
        }
        return orderIds;
    }

    /**
     * Counts of 30 or more switch to the larger-than label and show " 30"; e.g. 12 shows the
     * normal label and " 12". The leading space separates the number from the label.
     */
    public final void updateOrdersCountLabel(int orderCount) {
        if (orderCount >= 30) {
            textViewOrdersCountText.setText(getApp().getString(R.string.settings_notprinted_orders_label_larger));
            textViewOrdersCount.setText(" 30");
        } else {
            textViewOrdersCountText.setText(getApp().getString(R.string.settings_orders_count_label));
            textViewOrdersCount.setText(" " + orderCount);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("bundle_cash_report_shift", cashReport);
        outState.putSerializable("bundle_open_cashier_reports", openCashierReports);
        outState.putSerializable("user", user);
        super.onSaveInstanceState(outState);
    }
}
