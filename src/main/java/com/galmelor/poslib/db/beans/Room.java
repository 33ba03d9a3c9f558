/*
 * Models a room that covers a numeric range of table numbers, with a SmartSchank flag, IP and
 * port. It converts between overall table numbers and numbers counted within the room. A Room with
 * no id stands for "no room": noRoomInstance builds one, isNoRoom detects it, and persist skips it
 * so it is never stored. Other storage and JSON work goes through the generated RoomTableWelroRia
 * helper.
 */
package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.util.Log;

import com.galmelor.poslib.R;
import com.galmelor.poslib.db.Constants;

import java.sql.SQLException;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaLazyMethod;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.RoomTableWelroRia;

/**
 * Комната. Содержит списко столов. (например: Зал, Детская комната, Веранда)
 */

@WelroRiaTable(superClass = "AbstractBean", tableName = "rooms")
public class Room extends AbstractBean implements Constants, WelroRiaInterface {

    public String code;
    public String name;
    /**
     * firstTableNumberInRoom and lastTableNumberInRoom form an inclusive range of overall table
     * numbers, used by isTableInRoom and getTableNumber.
     */
    public int firstTableNumberInRoom;
    public int lastTableNumberInRoom;
    public boolean smartSchank;
    public String smartSchankIP;
    public int smartSchankPort;

    /**
     * A plain value set through setTablesCount; this class does not count tables itself.
     */
    public int tablesCount;

    public Room(){}

    public Room(UUID id) {
        this.id = id;
    }

    /**
     * Leaves id null, so the result reports isNoRoom() as true and persist ignores it; only the
     * name is filled, from a localized string.
     */
    public static Room noRoomInstance(Context context) {

        Room result = new Room();
        result.setName(context.getString(R.string.dialog_fragment_no_room));

        return result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getFirstTableNumberInRoom() {
        return firstTableNumberInRoom;
    }

    public void setFirstTableNumberInRoom(int firstTableNumberInRoom) {
        this.firstTableNumberInRoom = firstTableNumberInRoom;
    }

    public int getLastTableNumberInRoom() {
        return lastTableNumberInRoom;
    }

    public void setLastTableNumberInRoom(int lastTableNumberInRoom) {
        this.lastTableNumberInRoom = lastTableNumberInRoom;
    }

    public boolean isNoRoom() {
        return getId() == null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSmartSchank() {
        return smartSchank;
    }

    public void setSmartSchank(boolean smartSchank) {
        this.smartSchank = smartSchank;
    }

    public String getSmartSchankIP() {
        return smartSchankIP;
    }

    public void setSmartSchankIP(String smartSchankIP) {
        this.smartSchankIP = smartSchankIP;
    }

    public int getSmartSchankPort() {
        return smartSchankPort;
    }

    public void setSmartSchankPort(int smartSchankPort) {
        this.smartSchankPort = smartSchankPort;
    }

    public int getTablesCount() {
        return tablesCount;
    }

    public void setTablesCount(int tablesCount) {
        this.tablesCount = tablesCount;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RoomTableWelroRia.getJSONObject(this, welroRiaDateInferface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface welroRiaDateInferface) throws JSONException {
        return RoomTableWelroRia.getPushableRow(this, welroRiaDateInferface);
    }

    @Override
    public void persist() {
        try {
            // The no-room placeholder has no id, so it is skipped rather than written; update and
            // refresh have no such check.
            if (!isNoRoom()) {
                RoomTableWelroRia.persist(this);
            }
        }catch (SQLException e){
            Log.e(Room.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void update(WelroRiaUpdateBuilder welroRiaUpdateBuilder) {
        try {
            RoomTableWelroRia.update(welroRiaUpdateBuilder, this);
        }catch (SQLException e){
            Log.e(Room.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        RoomTableWelroRia.refresh(this);
    }

    /**
     * Table number 0 is accepted by every room; any other number must lie within first..last
     * inclusive. Example: a room spanning 11 to 20 accepts 0, 11, 15 and 20 but not 21.
     */
    public boolean isTableInRoom(int tableNumber) {
        if (tableNumber == 0) {
            return true;
        }

        return tableNumber >= firstTableNumberInRoom && tableNumber <= lastTableNumberInRoom;
    }

    /**
     * Converts an overall number to one counted within the room by subtracting first-1. Example:
     * with first = 11, 15 gives 5 and 11 gives 1, while 0 and 10 (first-1) both give 0. Numbers
     * outside the room are converted the same way, so 25 gives 15.
     */
    public int getTableNumber(int tableNumberTotal) {
        if (tableNumberTotal == 0 || tableNumberTotal == getFirstTableNumberInRoom() - 1) {
            return 0;
        }
        return tableNumberTotal - (getFirstTableNumberInRoom() - 1);
    }

    @WelroRiaLazyMethod(values = {"id", "code", "name"})
    public void getRoomForKitchen(){}
}
