package com.galmelor.poslib.tasks.reports;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.CashReportEntries;
import com.galmelor.poslib.db.beans.Location;

import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.welroria.WelroRiaDatabaseHelper;

/**
 * The offline cash report built from the local database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class CashReportAsyncTaskTest {

    private POSlibApp app;

    @Before
    public void setUp() {
        app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
    }

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static UUID insert(String table, Object... columnsAndValues) {
        UUID id = UUID.randomUUID();
        ContentValues values = new ContentValues();
        values.put("id", id.toString());
        values.put("created_at", System.currentTimeMillis() - 60_000L);
        values.put("updated_at", System.currentTimeMillis() - 60_000L);
        values.put("active", 1);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value == null) {
                values.putNull((String) columnsAndValues[i]);
            } else if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).doubleValue());
            } else {
                values.put((String) columnsAndValues[i], value.toString());
            }
        }
        WelroRiaDatabaseHelper.getDB().insertOrThrow(table, null, values);
        return id;
    }

    private CashReport report() {
        CashReport report = new CashReport();
        report.setStartsAt(new Date(System.currentTimeMillis() - 3_600_000L));
        return report;
    }

    @Test
    public void offlineDiscountsAreCountedWhereCashierTotalsLeaveOutDriverOrders() {
        Location location = new Location();
        location.setCashierIncludesDriver(false);
        app.setCurrentLocation(location);
        UUID order = insert("orders", "status", "paid", "target", "local");
        insert("payments", "order_id", order, "status", "paid", "total_price_fraction", 1);
        insert("applied_discounts", "order_id", order, "discount_id", UUID.randomUUID(), "name", "Lunch", "value", 5, "increase", 0);
        insert("applied_discounts", "order_id", order, "discount_id", UUID.randomUUID(), "name", "Service", "value", 2, "increase", 1);

        CashReportAsyncTask task = new CashReportAsyncTask(null, app);
        CashReport report = report();
        task.loadDiscounts(report);
        task.loadDiscountIncreases(report);

        assertEquals(1, report.getDiscountCount());
        assertEquals(5.0, report.getDiscountTotal(), 0.001);
        assertEquals(1, report.getDiscountIncreaseCount());
        assertEquals(2.0, report.getDiscountIncreaseTotal(), 0.001);
    }

    @Test
    public void offlineDeliveryOrdersWithoutDriverGetTheirEntry() {
        app.setCurrentLocation(new Location());
        UUID order = insert("orders", "status", "paid", "target", "delivery", "driver_id", null);
        insert("payments", "order_id", order, "status", "paid", "subtotal_amount", 30, "payment_method_name", "Cash");

        CashReport report = report();
        new CashReportAsyncTask(null, app).loadNoDriverDeliveryEntries(report);

        assertEquals(1, report.getEntriesToIterate().size());
        CashReportEntries entry = report.getEntriesToIterate().get(0);
        assertEquals(app.getString(com.galmelor.poslib.R.string.bistro_toast_no_driver) + " - Cash", entry.getName());
        assertEquals(30.0, entry.getValue(), 0.001);
    }
}
