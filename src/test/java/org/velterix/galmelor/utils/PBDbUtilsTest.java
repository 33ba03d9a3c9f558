package org.velterix.galmelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.enums.Target;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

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
 * The rule the order screen opens its recommendations by: a size has something to offer when it
 * has a two-item promotion (not for a set member) or a manual recommendation of a size that can be
 * ordered; a hidden size or an automatic recommendation offers nothing. And the page of open
 * orders the order transfer lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PBDbUtilsTest {

    @Before
    public void setUp() {
        BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static UUID insert(String table, Object... columnsAndValues) {
        UUID id = UUID.randomUUID();
        ContentValues values = new ContentValues();
        try (Cursor columns = WelroRiaDatabaseHelper.getDB().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (columns.moveToNext()) {
                String type = columns.getString(2);
                if (("INTEGER".equals(type) || "REAL".equals(type)) && !columns.getString(1).endsWith("_at")) {
                    values.put(columns.getString(1), 0);
                }
            }
        }
        values.put("id", id.toString());
        values.put("created_at", 1_700_000_000_000L);
        values.put("updated_at", 1_700_000_000_000L);
        values.put("active", 1);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).longValue());
            } else {
                values.put((String) columnsAndValues[i], value.toString());
            }
        }
        WelroRiaDatabaseHelper.getDB().insertOrThrow(table, null, values);
        return id;
    }

    private static MealSize size(UUID id) {
        MealSize size = new MealSize(id);
        size.refresh();
        return size;
    }

    @Test
    public void recommendationsAreOfferedForPromotionsAndOrderableRecommendations() {
        UUID soups = insert("categories", "name", "Soups");
        UUID soup = insert("items", "name", "Soup", "category_id", soups, "available", 1);
        UUID bowl = insert("meal_sizes", "size", "bowl", "item_id", soup, "price", 12);
        UUID bread = insert("items", "name", "Bread", "category_id", soups, "available", 1);
        UUID hiddenSlice = insert("meal_sizes", "size", "slice", "item_id", bread, "price", 2, "hide_on_menu", 1);
        UUID slice = insert("meal_sizes", "size", "roll", "item_id", bread, "price", 3);
        OrderItem line = new OrderItem(UUID.randomUUID());

        assertFalse(PBDbUtils.hasPromosOrRecommendations(line, size(bowl), Target.takeout));
        insert("item_recommendations", "meal_size_id", bowl, "recommended_meal_size_id", hiddenSlice);
        insert("item_recommendations", "meal_size_id", bowl, "recommended_meal_size_id", slice, "automatic", 1);
        assertFalse(PBDbUtils.hasPromosOrRecommendations(line, size(bowl), Target.takeout));
        insert("item_recommendations", "meal_size_id", bowl, "recommended_meal_size_id", slice, "order_target", "delivery");
        assertFalse(PBDbUtils.hasPromosOrRecommendations(line, size(bowl), Target.takeout));
        assertTrue(PBDbUtils.hasPromosOrRecommendations(line, size(bowl), Target.delivery));

        // a two-item promotion counts for an item of its own, not for a set member
        UUID plate = insert("meal_sizes", "size", "plate", "item_id", soup, "price", 15);
        insert("discounts", "name", "Soup with bread", "type", "regular", "available", 1, "meal_size_id", plate, "second_item_id", bread);
        assertTrue(PBDbUtils.hasPromosOrRecommendations(line, size(plate), Target.takeout));
        OrderItem member = new OrderItem(UUID.randomUUID());
        member.setOrderItemParent(line);
        assertFalse(PBDbUtils.hasPromosOrRecommendations(member, size(plate), Target.takeout));
    }

    @Test
    public void theOrderTransferListsAnOpenOrderThatHasNoUserYet() {
        UUID anna = insert("users", "name", "Anna");
        UUID annas = insert("orders", "status", "open", "progress_status", "created", "user_id", anna);
        // e.g. an order that came from elsewhere and no cashier has taken yet
        UUID nobodys = insert("orders", "status", "open", "progress_status", "created");

        // as the order transfer's LoadOrdersTask asks for its first page with no user chosen
        List<Order> orders = PBDbUtils.getOrders(PBDbUtils.BistroContextType.Users, (GalmelorApplication) RuntimeEnvironment.getApplication(), "", 0, 30);
        assertEquals(Set.of(annas, nobodys), orders.stream().map(Order::getId).collect(Collectors.toSet()));
    }
}
