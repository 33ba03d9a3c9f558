/*
 * Pulls rows for a set of tables from Synchronizer, stores them locally and reports progress and
 * completion to an OnPullCompleted listener. call() runs either a full or an incremental pull and
 * passes the results to processResults. processResults runs persistRows for each table in
 * syncOrderByTable and writes the highest sync order back into that shared map, so the next pull
 * continues from there. The listener's isSyncing flag is checked throughout, so a stopped sync
 * halts parsing and reporting.
 */
package com.galmelor.poslib.sync;

import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.AppliedDiscount;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.OrderItemIngredient;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.interfaces.OnPullCompleted;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welroria.WelroRiaInterface;
import org.welroria.generated.AppliedDiscountTableWelroRia;
import org.welroria.generated.OrderItemIngredientTableWelroRia;
import org.welroria.generated.OrderItemTableWelroRia;
import org.welroria.generated.TableUtils;

public class SyncPullTask implements Callable<Boolean> {

    /**
     * Maps table name to the last sync order received. The same map is passed to pullTables and
     * startSyncThread and is updated in place.
     */
    public final Map syncOrderByTable;
    public final POSlibApp app;
    public final OnPullCompleted completionListener;
    public final BistroDatabaseHelper dbHelper;
    public final boolean fullSync;
    public final String syncName;

    public SyncPullTask(final Map<String, Long> syncOrderByTable, final POSlibApp app, final BistroDatabaseHelper dbHelper, final OnPullCompleted completionListener, String syncName, boolean fullSync){
        this.syncOrderByTable = syncOrderByTable;
        this.completionListener = completionListener;
        this.app = app;
        this.dbHelper = dbHelper;
        this.syncName = syncName;
        this.fullSync = fullSync;
    }

    /**
     * Only tables named in the map are read from the results; missing or empty arrays are skipped.
     * The return value is the total of received row counts, for example 60 + 50 rows gives 110. A
     * table's position only advances when persistRows returns more than 0, so a parse failure or a
     * closed database keeps the old position while its rows are still counted.
     */
    public final int processResults(JSONObject results) {
        int percentLoaded = 0;
        for(Object key : syncOrderByTable.keySet()){
            String name = (String) key;
            JSONArray rows = results.optJSONArray(name);
            if(rows != null && rows.length() != 0){
                long maxSyncOrder = persistRows(rows, name);
                if(maxSyncOrder > 0){
                    syncOrderByTable.put(name, maxSyncOrder);
                }
                percentLoaded += rows.length();
            }
        }
        return percentLoaded;
    }

    /**
     * SneakyThrows lets checked exceptions from the JSON calls escape undeclared; they reach the
     * catch in call(). Returns the largest sync order among parsed beans, or 0.
     */
    @SneakyThrows
    public final long persistRows(JSONArray rows, String name){
        if(!dbHelper.isOpen()){
            return 0;
        }
        List<WelroRiaInterface> beans = new ArrayList<>(rows.length());
        long maxSyncOrder = 0;
        // If the listener stops syncing, the loop ends early, but the beans parsed so far are
        // still saved below.
        for(int i=0;i<rows.length() && completionListener.isSyncing();i++){
            JSONObject o = rows.getJSONObject(i);
            WelroRiaInterface bean;
            try {
                // A single unparsable row aborts the whole table: nothing is saved and 0 is
                // returned.
                bean = TableUtils.parseBean(name, o, AbstractBean.getDateFormat());
            } catch (Exception e) {
                Log.e(SyncPullTask.class.getName(), e.toString(), e);
                return 0;
            }
            beans.add(bean);
            if(bean != null){
                AbstractBean abstractBean = (AbstractBean)bean;
                if(abstractBean.getSyncOrder() > maxSyncOrder){
                    maxSyncOrder = abstractBean.getSyncOrder();
                }
            }
            // Pulled pushable beans are marked as synced before they are saved.
            if (bean instanceof PushableAbstractBean) {
                ((PushableAbstractBean)bean).setSynced(true);
            }
        }
        // Order items, applied discounts and order item ingredients are collected and saved as
        // batches after the loop. Order items are saved first, then ingredients, then discounts.
        // Every other bean is saved one by one as it is reached.
        ArrayList<OrderItem> orderItems = null;
        ArrayList<AppliedDiscount> appliedDiscounts = null;
        ArrayList<OrderItemIngredient> orderItemIngredients = null;
        for(WelroRiaInterface bean : beans){
            if(bean instanceof OrderItem){
                if(orderItems == null){
                    orderItems = new ArrayList<>();
                }
                orderItems.add((OrderItem)bean);
            }else if(bean instanceof AppliedDiscount){
                if(appliedDiscounts == null){
                    appliedDiscounts = new ArrayList<>();
                }
                appliedDiscounts.add((AppliedDiscount)bean);
            }else if(bean instanceof OrderItemIngredient){
                if(orderItemIngredients == null){
                    orderItemIngredients = new ArrayList<>();
                }
                orderItemIngredients.add((OrderItemIngredient)bean);
            }else if(BistroDatabaseHelper.getDatebase() != null){
                TableUtils.persist(bean);
            }
        }

        if(orderItems != null){
            if(BistroDatabaseHelper.getDatebase() != null) {
                OrderItemTableWelroRia.persist(orderItems);
            }
        }

        if(orderItemIngredients != null){
            if(BistroDatabaseHelper.getDatebase() != null) {
                OrderItemIngredientTableWelroRia.persist(orderItemIngredients);
            }
        }

        if(appliedDiscounts != null){
            if(BistroDatabaseHelper.getDatebase() != null) {
                AppliedDiscountTableWelroRia.persist(appliedDiscounts);
            }
        }

        // Progress is published with the number of beans parsed, which can be fewer than the rows
        // received after an early stop.
        if(completionListener.isSyncing()) {
            completionListener.publish(beans.size());
        }
        return maxSyncOrder;
    }

    /**
     * A full pull publishes the expected total as total_rows plus main_rows_left, for example 800
     * + 200 = 1000. Both modes ask the listener to start another sync round when 100 or more rows
     * arrived, then mark this name finished. In the incremental mode, a stop during the pull
     * leaves the name marked neither finished nor failed. The method returns false only after an
     * exception.
     */
    @Override
    public Boolean call() {
        try {
            if(completionListener.isSyncing()) {
                if(this.fullSync) {
                    Log.d(SyncPullTask.class.getSimpleName(), "Pull tables from "+ syncName);
                    JSONObject pullResult = Synchronizer.pullTables(syncOrderByTable, null, app, true, true);
                    int rowsToSync = pullResult.optInt("total_rows") + pullResult.optInt("main_rows_left");
                    completionListener.publishMax(rowsToSync);
                    int rowsSynced = processResults(pullResult.getJSONObject("results"));
                    Log.d(SyncPullTask.class.getSimpleName(), "Pulled tables from "+ syncName+", " +
                            " rowsToSync: "+rowsToSync);
                    if(rowsSynced > 99) {
                        completionListener.startSyncThread(syncOrderByTable, syncName);
                    }
                    Thread.sleep(5);
                    completionListener.markFinished(syncName);
                }else{
                    Log.d(SyncPullTask.class.getSimpleName(), "Pull tables from "+ syncName);
                    final JSONObject pullResult = Synchronizer.pullTables(syncOrderByTable, null, app, true, false);
                    if(completionListener.isSyncing()) {
                        int rowsSynced = processResults(pullResult.getJSONObject("results"));
                        if (rowsSynced > 99) {
                            completionListener.startSyncThread(syncOrderByTable, syncName);
                        }
                        completionListener.markFinished(syncName);
                    }
                }
            }
        }catch(IllegalAccessException ex) {
            if(completionListener.isSyncing()) {
                completionListener.markError(syncName);
            }
            Log.e(SyncPullTask.class.getName(), ex.toString(), ex);
            return false;
        } catch (Exception ex) {
            Log.e(SyncPullTask.class.getName(), ex.toString(), ex);
            if(completionListener.isSyncing()) {
                completionListener.markError(syncName);
                SentryEvent event = new SentryEvent(ex);
                event.setLevel(SentryLevel.WARNING);
                Message message = new Message();
                message.setMessage(ex.getMessage());
                event.setMessage(message);
                Sentry.captureEvent(event);
            }
            return false;
        }
        return true;
    }
}
