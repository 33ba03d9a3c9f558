package org.welroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The statements the builders make, run against SQLite the way the generated table classes run
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class WelroRiaBuildersTest {

    enum Status { open, paid }

    SQLiteDatabase db;

    @Before
    public void setUp() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t ('name' TEXT, 'total' REAL, 'paid_at' INTEGER, 'status' TEXT, 'active' INTEGER, 'id' TEXT PRIMARY KEY NOT NULL)");
    }

    @After
    public void tearDown() {
        db.close();
    }

    long count(String where) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM t" + (where != null ? " WHERE " + where : ""), null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    void insertRows(int rows, int batch) {
        WelroRiaInsertBuilder insert = new WelroRiaInsertBuilder();
        for (int i = 0; i < rows; i++) {
            insert.put("name", DatabaseUtils.sqlEscapeString("it's " + i));
            insert.put("total", i * 1.5);
            insert.put("paid_at", i % 2 == 0 ? new Date(1000L * i).getTime() : null);
            insert.put("status", DatabaseUtils.sqlEscapeString((i % 3 == 0 ? Status.paid : Status.open).name()));
            insert.put("active", i % 4 != 0);
            insert.put("id", DatabaseUtils.sqlEscapeString("id-" + i));
            insert.endBean();
        }
        int statements = 0;
        do {
            db.execSQL("INSERT OR REPLACE INTO t " + insert.getColumns() + " VALUES " + insert.getNumberOfValues(batch) + ";");
            statements++;
        } while (insert.isNext());
        assertEquals((rows + batch - 1) / batch, statements);
    }

    @Test
    public void insertBuilderWritesEveryRowInBatchesWithBooleansAndNulls() {
        insertRows(45, 20);

        assertEquals(45, count(null));
        assertEquals(12, count("active = 0"));
        assertEquals(22, count("paid_at IS NULL"));
        try (Cursor cursor = db.rawQuery("SELECT name, total FROM t WHERE id = 'id-7'", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("it's 7", cursor.getString(0));
            assertEquals(10.5, cursor.getDouble(1), 0);
        }
    }

    @Test
    public void updateBuilderQuotesTextEnumsAndDatesAndClearsWithPutNull() {
        insertRows(3, 20);
        WelroRiaUpdateBuilder update = new WelroRiaUpdateBuilder()
                .put("name", "O'Brien; DROP TABLE t")
                .put("status", Status.paid)
                .put("active", false)
                .put("paid_at", new Date(42L))
                .putNull("total");

        db.execSQL("UPDATE t SET " + update.build() + " WHERE id='id-1';");

        try (Cursor cursor = db.rawQuery("SELECT name, status, active, paid_at, total FROM t WHERE id = 'id-1'", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("O'Brien; DROP TABLE t", cursor.getString(0));
            assertEquals("paid", cursor.getString(1));
            assertEquals(0, cursor.getInt(2));
            assertEquals(42L, cursor.getLong(3));
            assertTrue(cursor.isNull(4));
        }
        assertEquals(3, count(null));
    }

    @Test
    public void whereBuilderJoinsTheLastConditionsAndLeavesTheRestAnded() {
        insertRows(12, 20);
        // (status = paid OR name = "it's 1") AND active = 1
        String where = new WelroRiaWhereBuilder()
                .eq("active", true)
                .eq("status", Status.paid)
                .eq("name", "it's 1")
                .or(2)
                .build();

        // ids 0..11: paid are 0,3,6,9; active excludes 0,4,8 -> 3,6,9 and 1
        assertEquals(4, count(where));

        String nested = new WelroRiaWhereBuilder()
                .eq("active", true)
                .isNull("paid_at")
                .lt("total", 6)
                .ge("total", 3)
                .and(2)
                .or(2)
                .and(2)
                .build();
        // active AND (paid_at IS NULL OR 3 <= total < 6): odd ids 1,3,5,7,9,11 plus even 2
        assertEquals(7, count(nested));
    }

    @Test
    public void whereBuilderInNullAndEmptyCases() {
        insertRows(6, 20);
        assertEquals(2, count(new WelroRiaWhereBuilder().in("id", Arrays.asList("id-2", "id-5", "id-x")).build()));
        assertEquals(0, count(new WelroRiaWhereBuilder().in("id", Collections.emptyList()).build()));
        // eq with null means IS NULL, notEq with null IS NOT NULL
        assertEquals(3, count(new WelroRiaWhereBuilder().eq("paid_at", null).build()));
        assertEquals(3, count(new WelroRiaWhereBuilder().notEq("paid_at", null).build()));
        assertNull(new WelroRiaWhereBuilder().build());
    }

    @Test(expected = IllegalStateException.class)
    public void whereBuilderRefusesToJoinMoreConditionsThanPushed() {
        new WelroRiaWhereBuilder().eq("a", 1).and(2);
    }
}
