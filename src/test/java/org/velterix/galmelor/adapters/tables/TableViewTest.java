package org.velterix.galmelor.adapters.tables;

import static org.junit.Assert.assertEquals;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.Table;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;

/**
 * Tables without a stored position are laid out on the four-wide grid (140 dp tables, 20 dp apart)
 * in the first cells that no placed table covers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class TableViewTest {

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static Table table(Float x, Float y) {
        Table table = new Table(UUID.randomUUID());
        table.setCreatedAt(new Date(1_700_000_000_000L));
        table.setX(x);
        table.setY(y);
        return table;
    }

    @Test
    public void unplacedTablesTakeTheFreeCells() {
        BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Table placed = table(250f, 10f);   // overlaps grid cells 1 (x 160) and 2 (x 320)
        Table first = table(null, null);
        Table second = table(null, null);

        TableView.findDefaultPosition(Arrays.asList(first, placed, second));

        assertEquals(250f, placed.getX(), 0f);
        assertEquals(0f, first.getX(), 0f);
        assertEquals(0f, first.getY(), 0f);
        assertEquals(480f, second.getX(), 0f);
        assertEquals(0f, second.getY(), 0f);
    }
}
