/*
 * Records a driver's delivery session as a row of the deliveries table, with a start time, an end
 * time and the driver. getCurrentDelivery is the entry point. It looks up the driver's open
 * session and closes it once it runs past the location's end-of-day boundary. Otherwise it reuses
 * that session, and it creates and saves a new one when none is left. Saves go through
 * persistWithTime, which fills the superclass persist data before the generated
 * DeliveryTableWelroRia helper writes the row.
 */
package com.galmelor.poslib.db.beans;

import android.util.Log;

import com.galmelor.poslib.utils.PBLDateUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welroria.WelroRiaDateInferface;
import org.welroria.WelroRiaInterface;
import org.welroria.WelroRiaTable;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.generated.DeliveryTableWelroRia;

@WelroRiaTable(tableName = "deliveries",superClass = "PushableAbstractBean")
public class Delivery extends PushableAbstractBean implements WelroRiaInterface {

    public Date startsAt;

    public Date endsAt;

    public User driver;

    /**
     * Generates a random UUID, so a delivery built this way always has an id and isNoDelivery is
     * false for it.
     */
    public Delivery() {
        this.id = UUID.randomUUID();
    }

    public Delivery(UUID id) {
        this.id = id;
    }

    public User getDriver() {
        return driver;
    }

    public void setDriver(User driver) {
        this.driver = driver;
    }

    public Date getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(Date endsAt) {
        this.endsAt = endsAt;
    }

    public Date getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(Date startsAt) {
        this.startsAt = startsAt;
    }

    @Override
    public JSONArray getPushableRow(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeliveryTableWelroRia.getPushableRow(this, dateInferface);
    }

    @Override
    public JSONArray getPushableRelations() throws JSONException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        return null;
    }

    @Override
    public JSONObject getJSONObject(WelroRiaDateInferface dateInferface) throws JSONException {
        return DeliveryTableWelroRia.getJSONObject(this, dateInferface);
    }

    /**
     * True only when the id is null, which the no-arg constructor never produces; it needs a null
     * passed to the other constructor or set later.
     */
    public boolean isNoDelivery() {
        return getId() == null;
    }

    @Override
    public void persist() {
        try {
            DeliveryTableWelroRia.persist(this);
        } catch (SQLException e) {
            Log.e(Delivery.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * setDataForPersist must run first so the row carries the given time before it is written.
     */
    @Override
    public void persistWithTime(Date date) {
        setDataForPersist(date);
        this.persist();
    }

    @Override
    public void update(WelroRiaUpdateBuilder builder) {
        try {
            DeliveryTableWelroRia.update(builder, this);
        } catch (SQLException e) {
            Log.e(Delivery.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public void refresh() {
        DeliveryTableWelroRia.refresh(this);
    }

    /**
     * Returns the driver's current open delivery. If it has run past the end of its business day it is closed,
     * and a new delivery is created and saved instead.
     *
     * @param user driver
     * @param location location whose end of day offset closes old deliveries
     * @param startsAt start of a new delivery, or null for now
     * @return current or newly created delivery
     */
    public static Delivery getCurrentDelivery(User user, Location location, Date startsAt) {
        // Selects the newest active delivery of this driver that has no end time yet; the driver
        // id is concatenated into the WHERE text.
        Delivery currentDelivery = DeliveryTableWelroRia.getFirst("driver_id='" + user.getId().toString() + "' AND ends_at IS NULL AND active=1", "starts_at DESC");

        if (currentDelivery != null) {
            int hoursForDay = location.getEndOfDayOffset();

            Calendar startsCal = Calendar.getInstance();
            startsCal.setTime(currentDelivery.getStartsAt());
            // Setting the hour to 24 on a lenient Calendar rolls it to midnight at the start of
            // the following day, and the offset then moves the boundary into that day: a start at
            // 14:30 with an offset of 4 gives an end of 04:00 the next day.
            startsCal.set(Calendar.HOUR_OF_DAY, 24);
            startsCal.set(Calendar.MINUTE, 0);
            startsCal.set(Calendar.SECOND, 0);
            startsCal.add(Calendar.HOUR_OF_DAY, hoursForDay);
            Date endsAt = startsCal.getTime();

            Date now = PBLDateUtils.getDate();

            // A session past its boundary is closed at the boundary rather than at now, and saved
            // with now as the persist time; clearing the reference makes the next block open a
            // fresh session.
            if (now.after(endsAt)) {
                currentDelivery.setEndsAt(endsAt);
                currentDelivery.persistWithTime(now);
                currentDelivery = null;
            }
        }

        if (currentDelivery == null) {
            currentDelivery = new Delivery();
            currentDelivery.setDriver(user);
            currentDelivery.setStartsAt((startsAt == null) ? PBLDateUtils.getDate() : startsAt);
            // The new delivery is saved right away, so the method returns a persisted row in both
            // branches.
            currentDelivery.persistWithTime(PBLDateUtils.getDate());
        }
        return currentDelivery;
    }

}
