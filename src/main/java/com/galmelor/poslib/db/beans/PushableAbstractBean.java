/*
 * Base for beans that are pushed as JSON: it tracks whether each row is synced, whether it is
 * read-only, and where it came from. A local save is expected to call setDataForPersist first,
 * which clears synced and stamps the timestamps. objectToNestedJson and collectionToNestedJson
 * wrap one or many beans in a table envelope, using toPushJson to build each row and choose its
 * push type from the bean's order. Subclasses supply getPushableRelations as well as the row and
 * JSON builders called here.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.enums.PushType;
import com.galmelor.poslib.interfaces.OnSendingOrderListener;
import com.galmelor.poslib.interfaces.PersistWithTime;
import com.galmelor.poslib.sync.JSONParser;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDataType;
import org.welroria.WelroRiaField;
import org.welroria.WelroRiaTable;
import org.welroria.generated.TableUtils;

@WelroRiaTable(superClass = "AbstractBean")
public abstract class PushableAbstractBean extends AbstractBean implements PersistWithTime {
    public static final String NAME = "PushableAbstractBean";

    /**
     * The column defaults to false, so a newly stored row counts as not synced until
     * setSynced(true) is called.
     */
    @WelroRiaField(canBeNull = false, defaultValue = "false", columnName = "is_synced", index = true, pushable = false, pullable = false)
    boolean synced;
    @WelroRiaField(canBeNull = false, defaultValue = "false", columnName = "is_read_only", index = true, pushable = false, pullable = false)
    private boolean readOnly;

    public abstract JSONArray getPushableRelations() throws JSONException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    @WelroRiaField(columnName = "source", defaultValue = "terminal", dataType = WelroRiaDataType.ENUM_STRING)
    protected Source source;

    public PushableAbstractBean() {
    }

    /**
     * Copies only the synced flag, the read-only flag and the source from the original; nothing
     * else is copied by this constructor.
     */
    public PushableAbstractBean(PushableAbstractBean originalBean) {
        this.synced = originalBean.isSynced();
        this.readOnly = originalBean.isReadOnly();
        this.source = originalBean.getSource();
    }

    public Source getSource() {
        return source;
    }

    /**
     * True only for a row that is synced and not read-only; for example, synced=true with
     * readOnly=true gives false.
     */
    public boolean isPushed() {
        return !isReadOnly() && isSynced();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * Marks the bean dirty for the next push and stamps updatedAt with the given time (and
     * createdAt, on a new bean's first save); call it before every local save.
     */
    public void setDataForPersist(Date time) {
        this.synced = false;
        this.updatedAt = time;
        if (this.createdAt == null) this.createdAt = time;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Builds one push row: "key" is the id as a string and "row" holds the subclass's pushable
     * values. "type" is added only when the bean implements OnSendingOrderListener and has an
     * order. For a bean other than the Order itself, when the order's push type is
     * progress_status, kitchen or delivery, the type is progress_status if unsynced and ignored if
     * synced, and the method returns early. Otherwise an OrderItem sends its own push type and any
     * other bean sends its order's. Example: a synced OrderItem under a kitchen order gets
     * ignored.
     */
    public static JSONObject toPushJson(PushableAbstractBean object) {

        try {
            JSONObject objectJSON = new JSONObject();
            objectJSON.put("key", object.getId().toString());
            objectJSON.put("row", object.getPushableRow(JSONParser.getParser()));

            if (object instanceof OnSendingOrderListener) {
                OnSendingOrderListener honsa = (OnSendingOrderListener) object;
                if (honsa.getOrder() != null) {
                    Order order = honsa.getOrder();
                    if (!(object instanceof Order)) {
                        if (order.getPushType() == PushType.progress_status
                                || order.getPushType() == PushType.kitchen
                                || order.getPushType() == PushType.delivery) {
                            if (!(object.isSynced())) {
                                objectJSON.put("type", PushType.progress_status);
                            } else {
                                objectJSON.put("type", PushType.ignored);
                            }
                            return objectJSON;
                        }
                    }
                    objectJSON.put("type", (object instanceof OrderItem)
                            ? ((OrderItem) object).getPushType()
                            : order.getPushType());
                }
            }
            return objectJSON;
        } catch (Throwable t) {
            // Any failure, checked or not, leaves through rethrow unchanged, so callers can
            // receive a JSONException here although none is declared.
            throw rethrow(t);
        }

    }

    public static JSONObject collectionToNestedJson(String tableName, Collection<? extends PushableAbstractBean> collection) throws JSONException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONObject collectionJSON = new JSONObject();
        collectionJSON.put("table_name", tableName);
        collectionJSON.put("primary_key", "id");
        JSONArray rowsArray = new JSONArray();
        // Stays true only until the first bean is handled, so "attributes" is written once, and
        // only for a non-empty collection. An empty collection yields an empty "data" array and no
        // "attributes" key.
        boolean attrWriten = true;
        for (PushableAbstractBean object : collection) {
            if (attrWriten) {
                try {
                    collectionJSON.put("attributes", TableUtils.getPushableAttributes(tableName));
                } catch (Exception e) {
                    // A failure to read the attribute list is only logged; the envelope is still
                    // built without "attributes".
                    Log.e(PushableAbstractBean.class.getName(), e.toString(), e);
                }
                attrWriten = false;
            }
            JSONObject objectJSON = toPushJson(object);
            JSONArray relationsArray = object.getPushableRelations();
            rowsArray.put(objectJSON);
            if (relationsArray != null && relationsArray.length() > 0) {
                objectJSON.put("relations", relationsArray);
            }
        }
        collectionJSON.put("data", rowsArray);

        return collectionJSON;
    }

    /**
     * Builds the same envelope as collectionToNestedJson for a single bean, but "attributes" is
     * always attempted and "data" holds exactly one row.
     */
    public static <T extends PushableAbstractBean> JSONObject objectToNestedJson(String tableName, T object) throws JSONException,
            NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        JSONObject objectJSON = new JSONObject();
        objectJSON.put("table_name", tableName);
        objectJSON.put("primary_key", "id");
        JSONArray rowsArray = new JSONArray();
        try {
            objectJSON.put("attributes", TableUtils.getPushableAttributes(tableName));
        } catch (Exception e) {
            Log.e(PushableAbstractBean.class.getName(), e.toString(), e);
        }
        JSONObject bodyJSON = toPushJson(object);
        JSONArray relationsArray = object.getPushableRelations();
        if (relationsArray != null && relationsArray.length() > 0) {
            bodyJSON.put("relations", relationsArray);
        }
        rowsArray.put(bodyJSON);
        objectJSON.put("data", rowsArray);
        return objectJSON;
    }

    /**
     * Takes the subclass JSON and then sets "id" to the string form of the id, replacing any "id"
     * the subclass wrote. A null id fails here with a NullPointerException.
     */
    public final JSONObject toJSONObject() throws JSONException, IllegalArgumentException {
        JSONObject object = getJSONObject(JSONParser.getParser());
        object.put("id", this.getId().toString());
        return object;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to the unchecked type parameter lets the compiler accept throwing any Throwable.
        // No RuntimeException is ever returned; the return type only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }


    public static enum Source {
        terminal, web, direct, emenu, other, upmenu, kwhotel,
        driver, owner, delivery, restaumatic, ubereats, direct_web, deployed,
        takeaway, glovo, poskiosk, postable, kekemeke, restimo, wolt, bolt, test, order_processing;

        /**
         * Lists every constant in declaration order, the same as values(), and builds a new array
         * on each call; a constant added to the enum must also be added here.
         */
        public static Source[] all() {
            return new Source[]{terminal, web, direct, emenu, other, upmenu, kwhotel,
                    driver, owner, delivery, restaumatic, ubereats, direct_web, deployed,
                    takeaway, glovo, poskiosk, postable, kekemeke, restimo, wolt, bolt, test,
                    order_processing};
        }
    }

}
