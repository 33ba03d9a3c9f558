package com.galmelor.poslib.db.beans;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.R;
import com.galmelor.poslib.enums.Priority;
import com.galmelor.poslib.enums.ReservationStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.ReservationTableWelroRia;

/**
 * Table "order_reservations": a table booked for a client, pulled from and pushed to the back-end.
 */
@WelroRiaTable(superClass = "PushableAbstractBean", tableName = "order_reservations")
public class Reservation extends PushableAbstractBean implements WelroRiaInterface, Comparable<Reservation> {

    public Integer peopleCount;

    public Date startsAt;

    public Date endsAt;

    public Table table;

    public String tableName;

    public Integer tableNumber;

    public Room room;

    public String roomCode;

    public String roomName;

    public Priority priority;

    public ReservationStatus status;

    public Client client;

    public String clientName;

    public String comment;

    public User createdBy;

    public User editedBy;

    public User deletedBy;

    public User closedBy;

    public Date closedAt;

    public Date editedAt;

    public Date deletedAt;

    /**
     * The web user who asked for the booking when it came in as a direct reservation; not a
     * column.
     */
    public User directUser;

    public Reservation() {
    }

    public Reservation(UUID id) {
        this.id = id;
    }

    /**
     * A new booking made on this device: a fresh id, starting now, pending until it is accepted.
     */
    public Reservation(POSlibApp app) {
        this(UUID.randomUUID());
        createdAt = PBLDateUtils.getDate();
        startsAt = PBLDateUtils.getDate();
        status = ReservationStatus.pending;
    }

    /**
     * The bookings of a day in the order they start.
     */
    @Override
    public int compareTo(Reservation other) {
        return startsAt.compareTo(other.startsAt);
    }

    public static List<Reservation> parseBeanCollection(JSONArray jsonArray) throws Exception {
        List<Reservation> beans = new LinkedList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            beans.add(ReservationTableWelroRia.parseBean(jsonArray.getJSONObject(i), getDateFormat()));
        }
        return beans;
    }

    public Integer getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(Integer peopleCount) {
        this.peopleCount = peopleCount;
    }

    public Date getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(Date startsAt) {
        this.startsAt = startsAt;
    }

    public Date getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(Date endsAt) {
        this.endsAt = endsAt;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Integer getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(Integer tableNumber) {
        this.tableNumber = tableNumber;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public ReservationStatus getStatus() {
        return status;
    }

    public void setStatus(ReservationStatus status) {
        this.status = status;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getEditedBy() {
        return editedBy;
    }

    public void setEditedBy(User editedBy) {
        this.editedBy = editedBy;
    }

    public User getDeletedBy() {
        return deletedBy;
    }

    public void setDeletedBy(User deletedBy) {
        this.deletedBy = deletedBy;
    }

    public User getClosedBy() {
        return closedBy;
    }

    public void setClosedBy(User closedBy) {
        this.closedBy = closedBy;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public void setClosedAt(Date closedAt) {
        this.closedAt = closedAt;
    }

    public Date getEditedAt() {
        return editedAt;
    }

    public void setEditedAt(Date editedAt) {
        this.editedAt = editedAt;
    }

    public Date getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Date deletedAt) {
        this.deletedAt = deletedAt;
    }

    public User getDirectUser() {
        return directUser;
    }

    public void setDirectUser(User directUser) {
        this.directUser = directUser;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInterface) throws JSONException {
        return ReservationTableWelroRia.getJSONObject(this, dateInterface);
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInterface) throws JSONException {
        return ReservationTableWelroRia.getPushableRow(this, dateInterface);
    }

    /**
     * No nested beans are pushed with it.
     */
    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException,
            IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public void persistWithTime(Date persistTime) {
        setDataForPersist(persistTime);
        persist();
    }

    /**
     * SQL failures are logged and swallowed.
     */
    @Override
    public void persist() {
        try {
            ReservationTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Reservation.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        ReservationTableWelroRia.refresh(this);
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            ReservationTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(Reservation.class.getSimpleName(), e.toString(), e);
        }
    }

    public boolean hasClientName() {
        return clientName != null && !clientName.trim().isEmpty();
    }

    /**
     * The table and room as shown and as named in a permission request, e.g. "5, Garden".
     */
    public String getTableAndRoomString(Context context) {
        String tablePart;
        if (!TextUtils.isEmpty(tableName)) {
            tablePart = tableName;
        } else if (tableNumber != null) {
            tablePart = context.getString(R.string.abbreviation_number, tableNumber);
        } else {
            tablePart = context.getString(R.string.dialog_fragment_no_table);
        }
        String roomPart = !TextUtils.isEmpty(roomName) ? roomName : room != null ? room.getName() : null;
        return TextUtils.isEmpty(roomPart) ? tablePart : tablePart + ", " + roomPart;
    }

    /**
     * Before saving: the "no table" choice leaves no table, and a chosen table's name and number
     * are stored with the reservation.
     */
    public void checkTableForSave() {
        if (table == null || table.isNoTable()) {
            table = null;
            tableName = null;
            tableNumber = null;
        } else {
            tableName = table.getName();
            tableNumber = table.getNumber();
        }
    }

    /**
     * Before saving: a chosen client gives the reservation its name; without one the typed name
     * stays.
     */
    public void checkClientForSave() {
        if (client != null && client.getId() == null) {
            client = null;
        }
        if (client != null && !TextUtils.isEmpty(client.getName())) {
            clientName = client.getName();
        }
    }
}
