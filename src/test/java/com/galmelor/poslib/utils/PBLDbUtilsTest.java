package com.galmelor.poslib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.CashReport;
import com.galmelor.poslib.db.beans.Item;
import com.galmelor.poslib.db.beans.ItemSet;
import com.galmelor.poslib.db.beans.MealSize;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.OrderItem;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.TerminalPermission;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.DeviceType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.helpers.ItemWithSizeObject;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.sync.SyncDeviceInputContainer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.robolectric.RuntimeEnvironment;
import org.welroria.WelroRiaDatabaseHelper;

/**
 * The database look-ups of PBLDbUtils on the schema BistroDatabaseHelper creates: open reports,
 * scanned codes, permissions, the unsynced count and storing a whole order (or none of it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class PBLDbUtilsTest {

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

    /**
     * Inserts a row as the server sends it (every number column but the dates filled, 0 unless given) with the
     * bookkeeping columns every table needs; returns its id.
     */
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
            if (value == null) {
                values.putNull((String) columnsAndValues[i]);
            } else if (value instanceof Number) {
                values.put((String) columnsAndValues[i], ((Number) value).longValue());
            } else {
                values.put((String) columnsAndValues[i], value.toString());
            }
        }
        WelroRiaDatabaseHelper.getDB().insertOrThrow(table, null, values);
        return id;
    }

    @Test
    public void openReportIsTheNewestUnfinishedOneOfTheUser() {
        UUID anna = UUID.randomUUID();
        insert("cash_reports", "type", "cashier", "cashier_id", anna, "finished", 1, "starts_at", 3_000L);
        insert("cash_reports", "type", "cashier", "cashier_id", anna, "finished", 0, "starts_at", 1_000L);
        UUID newest = insert("cash_reports", "type", "cashier", "cashier_id", anna, "finished", 0, "starts_at", 2_000L);
        insert("cash_reports", "type", "cashier", "cashier_id", UUID.randomUUID(), "finished", 0, "starts_at", 4_000L);
        UUID shift = insert("cash_reports", "type", "shift", "finished", 0, "starts_at", 500L);

        CashReport report = PBLDbUtils.getOpenReport(CashReport.CashReportType.cashier, new User(anna), app);
        assertEquals(newest, report.getId());
        assertEquals(shift, PBLDbUtils.getOpenReport(CashReport.CashReportType.shift, null, app).getId());
        assertNull(PBLDbUtils.getOpenReport(CashReport.CashReportType.driver, new User(anna), app));

        // The shift's cashier reports are those started since it began, closed ones included.
        assertEquals(4, PBLDbUtils.getCashierReports(PBLDbUtils.getOpenReport(CashReport.CashReportType.shift, null, app)).size());
    }

    @Test
    public void scannedCodeIsFoundAsRoleSizeOrCallersClients() {
        UUID user = insert("users", "email", "anna@example.org");
        UUID role = insert("user_roles", "role_name", "cashier", "barcode", "CARD-1", "user_id", user);
        UUID item = insert("items", "name", "Soup", "barcode", "590001");
        UUID size = insert("meal_sizes", "size", "big", "barcode", "590002", "item_id", item, "price", 12);
        insert("clients", "name", "Bob", "phone", "600100200");

        ScannedBarcodeTypeContainer card = PBLDbUtils.getObjectByBarcode(app, new SyncDeviceInputContainer("CARD-1", DeviceType.card_reader, null));
        assertEquals(ScannedBarcodeType.authorization, card.getType());
        assertEquals(role, ((UserRoles) card.getObject()).getId());

        ScannedBarcodeTypeContainer bySize = PBLDbUtils.getObjectByBarcode(app, new SyncDeviceInputContainer("590002", DeviceType.barcode, null));
        assertEquals(ScannedBarcodeType.item, bySize.getType());
        ItemWithSizeObject withSize = (ItemWithSizeObject) bySize.getObject();
        assertEquals(size, withSize.getMealSize().getId());
        assertEquals(item, ((Item) withSize.getItem()).getId());

        // An item's own code with a single size gives that size too.
        ItemWithSizeObject byItem = (ItemWithSizeObject) PBLDbUtils.getObjectByBarcode(app,
                new SyncDeviceInputContainer("590001", DeviceType.barcode, null)).getObject();
        assertEquals(size, byItem.getMealSize().getId());

        ScannedBarcodeTypeContainer call = PBLDbUtils.getObjectByBarcode(app,
                new SyncDeviceInputContainer("600100200", DeviceType.caller, ScannedBarcodeType.new_call.name()));
        assertEquals(ScannedBarcodeType.new_call, call.getType());
        assertEquals("Bob", call.getClients().get(0).getName());

        assertNull(PBLDbUtils.getObjectByBarcode(app, new SyncDeviceInputContainer("nothing", DeviceType.barcode, null)));
    }

    @Test
    public void permissionIsTheRolesOneForActionAndSubject() {
        UUID permission = insert("terminal_permissions", "action", "open_shift_report", "subject", "CashReport", "role_name", "cashier", "always_confirm", 0);
        insert("terminal_permissions", "action", "open_shift_report", "subject", "CashReport", "role_name", "manager", "always_confirm", 1);
        UserRoles role = new UserRoles();
        role.setRoleName("cashier");

        TerminalPermission found = PBLDbUtils.getPermission("open_shift_report", "CashReport", role);
        assertEquals(permission, found.getId());
        assertFalse(found.isAlwaysConfirm());
        assertNull(PBLDbUtils.getPermission("open_shift_report", "Order", role));
        assertNull(PBLDbUtils.getPermission("open_shift_report", "CashReport", null));

        // A payment method or discount limited to some users needs someone else's confirmation
        // for anyone else; one limited to nobody needs none.
        UUID anna = insert("users", "email", "anna@example.org");
        UUID method = UUID.randomUUID();
        insert("user_permissions", "user_id", anna, "permissible_id", method, "permissible_type", "PaymentMethod");
        assertTrue(PBLDbUtils.isAnyUserPermitted(method.toString()));
        assertFalse(PBLDbUtils.shouldAskForPermission(app, new User(anna), method.toString()));
        assertTrue(PBLDbUtils.shouldAskForPermission(app, new User(UUID.randomUUID()), method.toString()));
        assertFalse(PBLDbUtils.shouldAskForPermission(app, new User(UUID.randomUUID()), UUID.randomUUID().toString()));
        assertEquals(anna, PBLDbUtils.getUsersPermitedForPermissible(app, method.toString()).get(0).getId());
    }

    @Test
    public void orderIsStoredWithItsLinesAndCountedAsUnsynced() {
        Order order = new Order(UUID.randomUUID());
        order.setTerminalShortId("T1");
        order.setCreatedAt(new Date(1_700_000_400_000L));
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setCreatedAt(order.getCreatedAt());
        line.setOrder(order);
        line.setQuantity(2);
        order.addOrderItem(line);
        Date date = new Date(1_700_000_500_000L);

        PBLDbUtils.persistOrder(order, date);
        assertEquals(1, PBLDbUtils.count("SELECT COUNT(*) FROM order_items WHERE order_id = ? AND updated_at = ? AND is_synced = 0",
                order.getId().toString(), String.valueOf(date.getTime())));
        // The order is one bean waiting to be pushed; a table left out is not counted.
        long waiting = PBLDbUtils.getUnsyncedBeansCount(Collections.<String>emptyList());
        assertTrue(waiting >= 1);
        assertEquals(waiting - 1, PBLDbUtils.getUnsyncedBeansCount(Arrays.asList("orders")));

        // Taken over from another device, the order keeps its sync state.
        order.setSynced(true);
        line.setSynced(true);
        PBLDbUtils.persistOrder(order, date, true);
        assertEquals(0, PBLDbUtils.count("SELECT COUNT(*) FROM orders WHERE id = ? AND is_synced = 0", order.getId().toString()));
        assertTrue(PBLDbUtils.equalsUpdatedAt(order, PBLDbUtils.getOrder(order.getId())));
        assertNotNull(PBLDbUtils.getOrder(order.getId()));
    }

    @Test
    public void orderWhoseLineCannotBeStoredIsNotStoredInPart() {
        // taken over from another device with a line that came without its times
        Order order = new Order(UUID.randomUUID());
        order.setCreatedAt(new Date(1_700_000_400_000L));
        order.setUpdatedAt(new Date(1_700_000_500_000L));
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setOrder(order);
        order.addOrderItem(line);

        assertThrows(SQLException.class, () -> PBLDbUtils.persistOrder(order, order.getUpdatedAt(), true));
        assertNull(PBLDbUtils.getOrder(order.getId()));
    }

    @Test
    public void permissionOfARoleOnAnotherTerminalIsAskedForHere() {
        UUID anna = insert("users", "email", "anna@example.org");
        insert("user_roles", "role_name", "manager", "user_id", anna, "terminal_short_ids", "[\"T2\"]");
        insert("terminal_permissions", "action", "access_cash_report", "subject", "CashReport", "role_name", "manager");
        app.setCurrentCashier(new User(anna));
        Preferences.instance = new Preferences().setTerminalShortId("T1");
        try {
            assertTrue(app.shouldAskForPermission("access_cash_report", "CashReport"));
            insert("user_roles", "role_name", "manager", "user_id", anna, "terminal_short_ids", "[\"T1\"]");
            assertFalse(app.shouldAskForPermission("access_cash_report", "CashReport"));
        } finally {
            Preferences.removePreferences();
        }
    }

    /**
     * The discounts a line is offered: its size's and item's, not typed-in, one-item ones; a
     * card-only one just with that card type; the automatic ones a cashier may give alone.
     */
    @Test
    public void lineDiscountsFollowItemCardAndPermission() {
        UUID item = insert("items", "name", "Soup");
        UUID size = insert("meal_sizes", "size", "big", "item_id", item, "price", 12);
        UUID bySize = insert("discounts", "name", "Size", "type", "regular", "available", 1, "meal_size_id", size, "position", 1);
        UUID byItem = insert("discounts", "name", "Item", "type", "regular", "available", 1, "item_id", item, "automatic", 1, "position", 2);
        insert("discounts", "name", "Typed", "type", "custom", "available", 1, "item_id", item);
        insert("discounts", "name", "Second", "type", "regular", "available", 1, "item_id", item, "second_item_id", UUID.randomUUID());
        insert("discounts", "name", "Card", "type", "regular", "available", 1, "item_id", item, "loyalty_card_required", 1,
                "loyalty_card_type_id", UUID.randomUUID());
        insert("discounts", "name", "Other", "type", "regular", "available", 1, "item_id", UUID.randomUUID());
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setItem(new Item(item));
        line.setMealSize(new MealSize(size));

        java.util.List<com.galmelor.poslib.db.beans.Discount> offered = PBLDbUtils.getDiscounts(new Order(UUID.randomUUID()), line, app, false);
        assertEquals(2, offered.size());
        assertEquals(bySize, offered.get(0).getId());
        assertEquals(byItem, offered.get(1).getId());

        UUID anna = insert("users", "email", "anna@example.org");
        insert("user_permissions", "user_id", anna, "permissible_id", byItem, "permissible_type", "Discount");
        assertEquals(byItem, PBLDbUtils.getCashierAvailableAutomaticDiscounts(app, null, line, new User(anna)).get(0).getId());
        assertTrue(PBLDbUtils.getCashierAvailableAutomaticDiscounts(app, null, line, new User(UUID.randomUUID())).isEmpty());
    }

    /**
     * A size's ingredient groups: the included ingredients it comes with (what a new line gets)
     * and every ingredient of each group to pick from.
     */
    @Test
    public void sizeIngredientGroupsGiveIncludedAndPickableIngredients() {
        UUID size = insert("meal_sizes", "size", "big", "price", 12);
        UUID group = insert("ingredient_groups", "name", "Cheese");
        UUID groupsItem = insert("ingredient_groups_items", "meal_size_id", size, "ingredient_group_id", group, "min_ingredients_count", 1);
        UUID mozzarella = insert("ingredients", "name", "Mozzarella");
        UUID cheddar = insert("ingredients", "name", "Cheddar");
        insert("ingredient_groups_ingredients", "ingredient_group_id", group, "ingredient_id", mozzarella, "price", 2);
        insert("ingredient_groups_ingredients", "ingredient_group_id", group, "ingredient_id", cheddar, "price", 3);
        insert("grouped_ingredients_items", "ingredient_groups_item_id", groupsItem, "ingredient_id", mozzarella, "included", 1);
        insert("grouped_ingredients_items", "ingredient_groups_item_id", groupsItem, "ingredient_id", cheddar, "included", 0);
        MealSize mealSize = new MealSize(size);

        java.util.List<com.galmelor.poslib.db.beans.GroupedIngredientsItem> included = PBLDbUtils.getGroupedIngredients(mealSize, true, null, null);
        assertEquals(1, included.size());
        assertEquals(mozzarella, included.get(0).getIngredient().getId());
        assertEquals(2.0, included.get(0).getIngredientGroupsIngredient().getPrice(), 0.001);
        assertEquals(2, PBLDbUtils.getGroupedIngredients(mealSize, null, null, null).size());

        java.util.Map<com.galmelor.poslib.db.beans.IngredientGroupsItem, java.util.List<com.galmelor.poslib.db.beans.Ingredient>> groups =
                PBLDbUtils.getIngredientsGroups(app, mealSize);
        assertEquals(groupsItem, groups.keySet().iterator().next().getId());
        assertEquals("Cheddar", groups.values().iterator().next().get(0).getName());
        OrderItem line = new OrderItem(UUID.randomUUID());
        line.setMealSize(mealSize);
        assertTrue(PBLDbUtils.hasGroupWithMinIngredients(line));
    }

    /** A set read back from the database: each member comes with its own ingredients, not the set's. */
    @Test
    public void setMembersAreLoadedWithTheirOwnIngredients() {
        OrderItem set = new OrderItem(UUID.randomUUID());
        set.setItemSetType(ItemSet.Type.predefined);
        UUID member = insert("order_items", "order_item_parent_id", set.getId());
        insert("order_item_ingredients", "order_item_id", member, "ingredient_name", "Cheese");
        insert("order_item_ingredients", "order_item_id", set.getId(), "ingredient_name", "Bacon");

        set.loadSetMembers();
        OrderItem loaded = set.getSetMembers().iterator().next();
        assertEquals(member, loaded.getId());
        assertEquals(1, loaded.getOrderItemIngredients().size());
        assertEquals("Cheese", loaded.getOrderItemIngredients().get(0).getIngredientName());
    }
}
