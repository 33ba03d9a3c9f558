package com.galmelor.poslib.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galmelor.poslib.Configuration;
import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.helpers.SyncHelpObject;
import com.galmelor.poslib.sync.requests.CompareOrdersRequest;
import com.galmelor.poslib.sync.requests.PullTablesRequest;
import com.galmelor.poslib.sync.requests.PushNestedBeanRequest;
import com.galmelor.poslib.utils.PBLSnapshotUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The HTTP side of table sync: pulls tables newer than the local sync orders and pushes the
 * unsynced beans as nested rows. Pushes started from the UI run one at a time on a shared
 * executor, which SyncThread also uses for its cycle.
 */
public class Synchronizer {

    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ExecutorService getExecutor() {
        return executor;
    }

    public static synchronized void shutdownAndCreateNewExecutor() {
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
    }

    public static String getAccessToken() {
        return Preferences.getPreferences().getAccessToken();
    }

    /**
     * Pulls the given tables (name -> last sync order held locally); with orderIds only the rows
     * of those orders are pulled.
     */
    public static JSONObject pullTables(Map<String, Long> syncOrderByTable, JSONArray orderIds, POSlibApp app,
                                        boolean fullSync, boolean count) throws Exception {
        String tables = new JSONObject(new HashMap<>(syncOrderByTable)).toString();
        PullTablesRequest request = orderIds != null
                ? new PullTablesRequest(getAccessToken(), tables, app, orderIds)
                : new PullTablesRequest(getAccessToken(), tables, app, fullSync, count);
        return request.getResponseObject();
    }

    /**
     * Pulls the given tables, or every pullable table when tables is null, from the last sync
     * order stored in the local database.
     */
    public static JSONObject pullAllTables(BistroDatabaseHelper dbHelper, Collection<String> tables, POSlibApp app) throws Exception {
        Map<String, Long> syncOrderByTable = new HashMap<>();
        for (String table : tables != null ? new ArrayList<>(tables) : Configuration.PULLABLE_TABLES) {
            syncOrderByTable.put(table, dbHelper.getLastSyncOrder(table, false));
        }
        return pullTables(syncOrderByTable, null, app, false, false);
    }

    /**
     * Pushes the beans of one root table with their relations and marks them synced, unless they
     * changed locally while the push was on its way.
     */
    public static boolean pushNestedBeansMethod(String table, List<? extends PushableAbstractBean> beans, POSlibApp app) throws Exception {
        JSONArray dataRows = new JSONArray();
        dataRows.put(PushableAbstractBean.collectionToNestedJson(table, beans));
        push(dataRows, app);
        markSynced(table, beans);
        return true;
    }

    public static Future<Boolean> pushNestedBeans(String table, List<? extends PushableAbstractBean> beans, POSlibApp app) {
        return getExecutor().submit(() -> pushNestedBeansMethod(table, beans, app));
    }

    public static Future<Boolean> pushSingleBean(PushableAbstractBean bean, String table, POSlibApp app) {
        return getExecutor().submit(() -> {
            JSONArray dataRows = new JSONArray();
            dataRows.put(PushableAbstractBean.objectToNestedJson(table, bean));
            push(dataRows, app);
            markSynced(table, Collections.singletonList(bean));
            return true;
        });
    }

    /**
     * Pushes completed order snapshots; false when the server did not take them.
     */
    public static boolean pushSnapshots(List<JSONObject> snapshots, POSlibApp app) {
        try {
            JSONArray dataRows = new JSONArray();
            dataRows.put(PBLSnapshotUtils.snapshotsToNestedJson(snapshots));
            push(dataRows, app);
            return true;
        } catch (Exception e) {
            android.util.Log.e(Synchronizer.class.getName(), e.toString(), e);
            return false;
        }
    }

    /**
     * Asks which tables changed after the given sync order; null when the server holds nothing
     * newer.
     */
    public static SyncHelpObject compareSyncOrder(long syncOrder, POSlibApp app) throws Exception {
        JSONObject data = new JSONObject();
        data.put("sync_order", syncOrder);
        JSONObject response = new CompareOrdersRequest(getAccessToken(), data, app).getResponseObject();
        long serverSyncOrder = response.optLong("sync_order", syncOrder);
        if (serverSyncOrder <= syncOrder) {
            return null;
        }
        List<String> tables = new ArrayList<>();
        JSONArray names = response.optJSONArray("tables");
        for (int i = 0; names != null && i < names.length(); i++) {
            tables.add(names.getString(i));
        }
        return new SyncHelpObject(serverSyncOrder, tables);
    }

    public static void push(JSONArray dataRows, POSlibApp app) throws Exception {
        JSONObject response = new PushNestedBeanRequest(getAccessToken(), dataRows, app).getResponseObject();
        if (!response.optBoolean("status")) {
            throw new HandledSyncException("push refused: " + response);
        }
    }

    public static void markSynced(String table, Collection<? extends PushableAbstractBean> beans) {
        SQLiteDatabase db = BistroDatabaseHelper.getDatebase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_synced", 1);
        for (PushableAbstractBean bean : beans) {
            bean.setSynced(true);
            db.update(table, values, "id=? AND updated_at=?",
                    new String[]{bean.getId().toString(), String.valueOf(bean.getUpdatedAt().getTime())});
        }
    }
}
