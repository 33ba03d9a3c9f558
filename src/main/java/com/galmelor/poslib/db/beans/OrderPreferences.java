/*
 * Holds how an order, or one order item, is served: its table, room, target and progress status.
 * The row uses the same id as the owner it is built from. When both owner kinds are set, setOrder
 * keeps the order item's id and creation time. Room name and code are read from the room table on
 * every call instead of from stored fields. Writes go through the generated
 * OrderPreferencesTableWelroRia, and write errors are logged rather than thrown.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.OrderPreferencesTableWelroRia;
import org.welroria.generated.RoomTableWelroRia;

/**
 * Class that represents order preferences
 */
@WelroRiaTable(tableName = "order_preferences", superClass = "PushableAbstractBean")
public final class OrderPreferences extends PushableAbstractBean implements Constants, WelroRiaInterface {

    public Integer tableNo;

    public String tableName;

    public ProgressStatus progressStatus;

    public Target target;

    public OrderItem orderItem;

    /**
     * Written by setRoomName; getRoomName reads the room table instead of this field. roomCode
     * below works the same way.
     */
    public String roomName;

    public String roomCode;

    public Order order;

    public Room room;

    public Table table;

    /**
     * Sets timestamps to now and marks the row active, but sets no id; an id must come from
     * setOrder, setOrderItem or persistence.
     */
    public OrderPreferences() {
        createdAt = PBLDateUtils.getDate();
        updatedAt = PBLDateUtils.getDate();
        active = true;
    }

    public OrderPreferences(UUID uuid) {
        this.id = uuid;
        createdAt = PBLDateUtils.getDate();
        updatedAt = PBLDateUtils.getDate();
        active = true;
    }

    /**
     * Takes the order's id and timestamps, so each order has at most one preferences row under its
     * own id. The order must not be null.
     */
    public OrderPreferences(Order order) {
        this.order = order;
        this.id = order.getId();
        createdAt = order.getCreatedAt();
        updatedAt = order.getUpdatedAt();
        active = true;
    }

    /**
     * Same as the order constructor, but keyed by the order item's id and timestamps.
     */
    public OrderPreferences(OrderItem orderItem) {
        this.orderItem = orderItem;
        this.id = orderItem.getId();
        createdAt = orderItem.getCreatedAt();
        updatedAt = orderItem.getUpdatedAt();
        active = true;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateFormat) throws JSONException {
        return OrderPreferencesTableWelroRia.getJSONObject(this, dateFormat);
    }

    public Order getOrder() {
        return order;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public ProgressStatus getProgressStatus() {
        return progressStatus;
    }

    @Override
    public JSONArray getPushableRelations() {
        return null;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface formatter) throws JSONException {
        return OrderPreferencesTableWelroRia.getPushableRow(this, formatter);
    }

    public Room getRoom() {

        return room;
    }

    /**
     * Runs a query on every call, matching the room's id inside double quotes, and returns the
     * first match's code. Returns null when there is no room, the room has no id, or nothing
     * matches.
     */
    public String getRoomCode() {
        if (getRoom() != null && getRoom().getId() != null) {
            List<Room> rooms = RoomTableWelroRia.getRoomForKitchen("id = \"" + getRoom().getId() + "\"", null, 0, 0);
            if (!rooms.isEmpty()) {
                return rooms.get(0).getCode();
            }
        }
        return null;
    }

    public String getRoomName() {
        if (getRoom() != null && getRoom().getId() != null) {
            List<Room> rooms = RoomTableWelroRia.getRoomForKitchen("id = \"" + getRoom().getId() + "\"", null, 0, 0);
            if (!rooms.isEmpty()) {
                return rooms.get(0).getName();
            }
        }
        return null;
    }

    public Table getTable() {

        return table;
    }

    public String getTableName() {

        return tableName;
    }

    public Integer getTableNo() {

        return tableNo;
    }

    /**
     * Maps a stored null to without_table, the same default setTarget applies.
     */
    public Target getTarget() {

        return target == null ? Target.without_table : target;
    }

    @Override
    public void persist() {
        try {
            OrderPreferencesTableWelroRia.persist(this);
        } catch (Exception e) {
            Log.e("CashDesk", e.toString(), e);
        }
    }

    @Override
    public void persistWithTime(Date date) {
        this.setDataForPersist(date);
        persist();
    }

    @Override
    public void refresh() {
        OrderPreferencesTableWelroRia.refresh(this);
    }

    /**
     * Drops the table or room reference when that object reports itself as no-table or no-room.
     * Any other table or room is kept.
     */
    public void removeUnpushableData() {
        if (getTable() != null && getTable().isNoTable()) {
            setTable(null);
        }

        if (getRoom() != null && getRoom().isNoRoom()) {
            setRoom(null);
        }
    }

    /**
     * When an order item is set, the id and createdAt stay with the item and only the order
     * reference changes. Otherwise they follow the order, which must then be non-null. updatedAt
     * is not touched either way.
     */
    public OrderPreferences setOrder(Order order) {
        this.order = order;
        if (orderItem == null) {
            this.id = order.getId();
            this.createdAt = order.getCreatedAt();
            return this;
        }

        this.id = orderItem.getId();
        this.createdAt = orderItem.getCreatedAt();
        return this;
    }

    /**
     * A null argument is ignored, so the current item, id and createdAt stay as they are.
     */
    public OrderPreferences setOrderItem(OrderItem orderItem) {
        if (orderItem == null) {
            return this;
        }
        this.orderItem = orderItem;
        this.id = orderItem.getId();
        this.createdAt = orderItem.getCreatedAt();
        return this;
    }

    public OrderPreferences setProgressStatus(ProgressStatus progressStatus) {

        this.progressStatus = progressStatus;
        return this;
    }

    public OrderPreferences setRoom(Room room) {

        this.room = room;
        return this;
    }

    public OrderPreferences setRoomCode(String roomCode) {
        this.roomCode = roomCode;
        return this;
    }

    public OrderPreferences setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public OrderPreferences setTable(Table table) {

        this.table = table;
        return this;
    }

    public OrderPreferences setTableName(String tableName) {

        this.tableName = tableName;
        return this;
    }

    public OrderPreferences setTableNo(Integer tableNo) {

        this.tableNo = tableNo;
        return this;
    }

    /**
     * Stores without_table in place of null, so getTarget never returns null.
     */
    public OrderPreferences setTarget(Target target) {
        this.target = target == null ? Target.without_table : target;
        return this;
    }

    @Override
    public void update(WelroRiaUpdateBuilder updateBuilder) {
        try {
            OrderPreferencesTableWelroRia.update(updateBuilder, this);
        } catch (SQLException e) {
            Log.e(OrderPreferences.class.getSimpleName(), e.toString(), e);
        }
    }
}
