/*
 * Records an order's full state as a snapshot for later sync. createSnapshot serialises the order
 * through toSnapshotJson, which nests items, set members, discounts, ingredients, notes, tax
 * totalizers, payments and clients. It hashes that text with computeSnapshotHash and stops if the
 * hash equals the order's last one. Otherwise it wraps the text with printer, cashier and location
 * metadata, saves it through PBLStorageUtils, records the hash, and starts the sync service with
 * the new id. snapshotsToNestedJson lays stored snapshots out as table rows whose column order
 * comes from getSnapshotAttributes.
 */
package com.galmelor.poslib.utils;

import android.content.Intent;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Printer;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.sync.JSONParser;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDatabaseHelper;

@SuppressWarnings("unchecked")
public class PBLSnapshotUtils {

    public static final String LOG_TAG = PBLSnapshotUtils.class.getCanonicalName();

    /**
     * An empty collection adds no key at all rather than an empty array. Each element is cast to
     * PushableAbstractBean, so each must be one.
     */
    public static void putCollection(String key, Collection pushableCollection, JSONObject orderSnapshotJSONObject) {
        try {
            if (pushableCollection.size() > 0) {
                JSONArray jsonPushableCollection = new JSONArray();
                for (PushableAbstractBean pushableWelroRiaBean : (Collection<PushableAbstractBean>) pushableCollection) {
                    jsonPushableCollection.put(pushableWelroRiaBean.toJSONObject());
                }
                orderSnapshotJSONObject.put(key, jsonPushableCollection);
            }
        } catch (JSONException je) {
            throw sneakyThrow(je);
        }
    }

    /**
     * Unlike putCollection, order_items is always written, as an empty array when there are no
     * items. Each item's applied discounts and ingredients are nested inside its own object.
     */
    public static void putOrderItems(Collection orderItems, JSONObject orderSnapshotJSONObject) {
        try {
            JSONArray jsonOrderItems = new JSONArray();
            for (OrderItem orderItem : (Collection<OrderItem>) orderItems) {
                JSONObject jsonOrderItem = orderItem.toJSONObject();
                putCollection("applied_discounts", orderItem.getAppliedDiscountsToIterate(), jsonOrderItem);
                putCollection("order_item_ingredients", orderItem.getOrderItemIngredients(), jsonOrderItem);
                jsonOrderItems.put(jsonOrderItem);
            }
            orderSnapshotJSONObject.put("order_items", jsonOrderItems);
        } catch (JSONException je) {
            throw sneakyThrow(je);
        }
    }

    /**
     * Column order for snapshot rows; extractSnapshotRow reads values in exactly this order. A key
     * that createSnapshot writes but that is not listed here, such as destination_server, never
     * reaches a row.
     */
    public static JSONArray getSnapshotAttributes() {
        JSONArray attributes = new JSONArray();
        attributes.put("snapshot");
        attributes.put("gross_price_total");
        attributes.put("type");
        attributes.put("terminal_short_id");
        attributes.put("order_no");
        attributes.put("order_id");
        attributes.put("cashier_id");
        attributes.put("printer_name");
        attributes.put("printer_type");
        attributes.put("printer_protocol");
        attributes.put("collective");
        attributes.put("created_at");
        attributes.put("updated_at");
        attributes.put("business_id");
        attributes.put("location_id");
        return attributes;
    }

    /**
     * Passes a null user, so createSnapshot falls back to the order's cashier and then to its
     * user.
     */
    public static void createSnapshot(Order order, String snapshotType, Printer printer, POSlibApp poSlibApp) throws Exception {
        PBLSnapshotUtils.createSnapshot(order, snapshotType, printer, poSlibApp, null);
    }

    /**
     * Hashes JSON representation of orders for their comparison
     */
    public static String computeSnapshotHash(String snapshotJSONString, String snapshotType) {
        // Strips fields that change without the order itself changing, each with its trailing
        // comma, so those fields alone never produce a new hash. paid_at is dropped only at the
        // epoch value, and source only when it is terminal.
        String cleanedString =
                snapshotJSONString.replaceAll("\"paid_at\":\"1970-01-01T00:00:00.000Z\",?", "")
                        .replaceAll("\"source\":\"terminal\",?", "")
                        .replaceAll("\"updated_at\":\"[^\"]*\",?", "")
                        .replaceAll("\"kitchen_notified_at\":\"[^\"]*\",?", "")
                        .replaceAll("\"sync_record_last_update\":\"[^\"]*\",?", "")
                        .replaceAll("\"last_snapshot_hash\":\"[^\"]*\",?", "")
                        .replaceAll("\"sync_order_column\":\\w*,?", "")
                        .replaceAll("\"is_synced\":\\w*,?", "");

        // The type's hash is added, so the same order text under another snapshot type gives a
        // different value. The int sum wraps on overflow and is returned as a decimal string,
        // which may be negative.
        return String.valueOf(cleanedString.hashCode() + snapshotType.hashCode());
    }

    public static JSONObject toSnapshotJson(Order order) {
        try {
            JSONObject orderSnapshotJsonObject = order.toJSONObject();
            orderSnapshotJsonObject.put("receipt_status", order.getReceiptStatus());
            // The LinkedHashSet keeps each item followed by its active set members, in order. It
            // drops any entry equal to one already added, so a member that is also in
            // getOrderItems() is written once.
            Collection<OrderItem> orderItems = new LinkedHashSet<OrderItem>();

            for (OrderItem orderItem : order.getOrderItems()) {
                orderItems.add(orderItem);
                orderItems.addAll(orderItem.getActiveSetMembers());
            }
            putOrderItems(orderItems, orderSnapshotJsonObject);
            putCollection("notes", order.getNotes(), orderSnapshotJsonObject);
            putCollection("order_tax_totalizers", order.getTaxTotalizers(), orderSnapshotJsonObject);
            putCollection("applied_discounts", order.getAppliedDiscounts(), orderSnapshotJsonObject);
            putCollection("payments", order.getPayments(), orderSnapshotJsonObject);
            putCollection("order_clients", order.getAllOrderClients(), orderSnapshotJsonObject);
            return orderSnapshotJsonObject;
        } catch (JSONException je) {
            throw sneakyThrow(je);
        }
    }

    public static JSONArray extractSnapshotRow(JSONObject snapshot, JSONArray snapshotAttributes) {
        try {
            JSONArray row = new JSONArray();
            for (int i = 0; i < snapshotAttributes.length(); i++) {
                String snapshotAttribute = snapshotAttributes.getString(i);
                // A snapshot without collective gets false in that column. Any other missing
                // attribute makes get() throw, and that exception propagates unchecked.
                if ("collective".equals(snapshotAttribute)
                    && (!snapshot.has("collective"))) {
                    row.put(false);
                    continue;
                }
                row.put(snapshot.get(snapshotAttribute));
            }
            return row;
        } catch (JSONException je) {
            throw sneakyThrow(je);
        }
    }

    public static void updateLastSnapshotHash(Order order, String newSnapshotHash) {
        // The in-memory hash is set first, so a failed update below leaves the order and the
        // orders table disagreeing; the failure is only logged.
        order.setLastSnapshotHash(newSnapshotHash);

        try {
            // saves only last_snapshot_hash of the order in the database
            String updateStatement = String.format("update %s set %s = '%s' ", "orders", "last_snapshot_hash", newSnapshotHash);
            updateStatement += String.format("where %s = '%s'", "id", order.getId().toString());
            WelroRiaDatabaseHelper.getDB().execSQL(updateStatement);
        } catch (Exception e) {
            PBLLog.e(LOG_TAG, e, "error updating last snapshot hash for order", e.toString());
        }
    }

    /**
     * attributes is written once, and only when there is at least one snapshot; data is always
     * present, and empty for an empty collection. Each row gets a fresh random key unrelated to
     * the snapshot's own id.
     */
    public static JSONObject snapshotsToNestedJson(Collection<JSONObject> snapshots) throws JSONException {
        JSONObject rootJSONObject = new JSONObject();
        rootJSONObject.put("table_name", "order_snapshots");
        rootJSONObject.put("primary_key", "id");
        JSONArray rowObjects = new JSONArray();
        JSONArray attributes = PBLSnapshotUtils.getSnapshotAttributes();
        boolean firstSnapshot = true;
        for (JSONObject singleJsonSnapshot : snapshots) {
            if (firstSnapshot) {
                rootJSONObject.put("attributes", attributes);
                firstSnapshot = false;
            }
            JSONObject jsonRowObject = new JSONObject();
            jsonRowObject.put("key", UUID.randomUUID());
            jsonRowObject.put("row", PBLSnapshotUtils.extractSnapshotRow(singleJsonSnapshot, attributes));
            rowObjects.put(jsonRowObject);
        }
        rootJSONObject.put("data", rowObjects);
        return rootJSONObject;
    }


    public static void createSnapshot(final Order order, String snapshotType, Printer printer, POSlibApp poSlibApp, User user)
            throws Exception {
        // create snapshot of order changes and put in into offline storage
        String snapshotData = PBLSnapshotUtils.toSnapshotJson(order).toString();
        String snapshotHash = PBLSnapshotUtils.computeSnapshotHash(snapshotData, snapshotType);

        // A null last hash never matches, so an order's first snapshot is always stored. A
        // matching hash returns before anything is saved or sent.
        if (snapshotHash.equals(order.getLastSnapshotHash())) {
            PBLLog.i(LOG_TAG, "no changes in snapshot (hash %s)", snapshotHash);
            return;
        }

        final Date timeOfSnapshotCreation = new Date();
        String snapshotUUID = UUID.randomUUID().toString();

        // The cashier id comes from the given user, else the order's cashier, else its user, and
        // is JSON null when all are missing.
        if (user == null) {
            if (order.getCashier() != null) {
                user = order.getCashier();
            } else {
                user = order.getUser();
            }
        }

        JSONObject jsonSnapshot = new JSONObject();
        jsonSnapshot.put("snapshot", snapshotData);
        jsonSnapshot.put("gross_price_total", order.getGrossPriceTotal());
        jsonSnapshot.put("type", snapshotType);
        jsonSnapshot.put("terminal_short_id", poSlibApp.getTerminalShortId());
        jsonSnapshot.put("order_no", order.getOrderNo());
        jsonSnapshot.put("order_id", order.getId());
        jsonSnapshot.put("cashier_id", user == null ? JSONObject.NULL : user.getId());
        jsonSnapshot.put("printer_name", printer == null ? JSONObject.NULL
                : printer.getPrinterName());
        jsonSnapshot.put("printer_type", printer == null ? JSONObject.NULL
                : printer.getConnectionType());
        jsonSnapshot.put("printer_protocol", printer == null ? JSONObject.NULL
                : printer.getProtocol());
        jsonSnapshot.put("collective", order.isCollective());
        // created_at and updated_at share one Date, so a new snapshot has equal timestamps.
        jsonSnapshot.put("created_at", JSONParser.formatISODate(timeOfSnapshotCreation));
        jsonSnapshot.put("updated_at", JSONParser.formatISODate(timeOfSnapshotCreation));
        jsonSnapshot.put("business_id", poSlibApp.getCurrentLocation().getBusiness().getId());
        jsonSnapshot.put("location_id", poSlibApp.getCurrentLocation().getId());
        jsonSnapshot.put("destination_server", PBLPreferencesUtils.getURLServer("https://api.pos-service.example"));

        PBLLog.i(LOG_TAG, "creating snapshot %s (hash %s)", snapshotUUID, snapshotHash);
        // put completed snapshot into storage
        // sends info to sync service
        PBLStorageUtils.saveSnapshot(jsonSnapshot.toString(), snapshotUUID, poSlibApp);
        // The hash is recorded only once the snapshot is saved, so a failure before this point
        // lets the next call store the same snapshot again.
        PBLSnapshotUtils.updateLastSnapshotHash(order, snapshotHash);
        // The sync service is started only after the snapshot is stored and the hash recorded, and
        // it receives just the snapshot id under bundle_snapshot_id.
        Intent addSnapshotIntent = new Intent(poSlibApp.getApplicationContext(), poSlibApp.getSyncService());
        addSnapshotIntent.setAction("add_completed_snapshot");
        addSnapshotIntent.putExtra("bundle_snapshot_id", snapshotUUID);
        poSlibApp.startService(addSnapshotIntent);
    }

    // rethrows a checked exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception leaves unchanged and the
        // method never returns. Call sites write throw sneakyThrow(...) only so the compiler sees
        // that branch end.
        throw (T) thrown;
    }

}
