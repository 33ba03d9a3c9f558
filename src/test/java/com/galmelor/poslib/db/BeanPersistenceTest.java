package com.galmelor.poslib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Client;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velterix.galmelor.GalmelorApplication;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.WelroRiaUpdateBuilder;
import org.welroria.WelroRiaWhereBuilder;
import org.welroria.generated.ClientTableWelroRia;
import org.welroria.generated.TableUtils;

/**
 * A bean written, read back, changed and looked up through the generated table code, on the
 * schema BistroDatabaseHelper creates; and the columns a push is built from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class BeanPersistenceTest {

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    static Client newClient(String name, String city) {
        Client client = new Client(UUID.randomUUID());
        client.setName(name);
        client.setCity(city);
        client.setEmail(name.toLowerCase() + "@example.org");
        client.setSource(PushableAbstractBean.Source.terminal);
        client.setActive(true);
        client.setCreatedAt(PBLDateUtils.getDate());
        return client;
    }

    @Test
    public void clientIsPersistedReadUpdatedAndQueried() {
        BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Client anna = newClient("Anna", "Kraków");
        Client bob = newClient("Bob O'Neil", "Gdańsk");
        anna.persistWithTime(new Date(1_700_000_000_000L));
        bob.persistWithTime(new Date(1_700_000_001_000L));

        Client read = ClientTableWelroRia.getClient(anna.getId());
        assertNotNull(read);
        assertEquals("Anna", read.getName());
        assertEquals("Kraków", read.getCity());
        assertEquals(new Date(1_700_000_000_000L), read.getUpdatedAt());
        assertEquals(Boolean.TRUE, read.isActive());
        assertFalse(read.isSynced());

        read.update(new WelroRiaUpdateBuilder().put("city", "Poznań").putNull("email").put("is_synced", true));
        Client updated = ClientTableWelroRia.getClient(anna.getId());
        assertEquals("Poznań", updated.getCity());
        assertNull(updated.getEmail());
        assertTrue(updated.isSynced());

        List<Client> found = ClientTableWelroRia.get(new WelroRiaWhereBuilder()
                .eq("active", true).eq("name", "Bob O'Neil").eq("city", "Poznań").or(2).and(2).build(), "name");
        assertEquals(2, found.size());
        assertEquals("Anna", found.get(0).getName());
        assertEquals(bob.getId(), found.get(1).getId());
        assertEquals(1, ClientTableWelroRia.countOf("is_synced = 0"));
    }

    @Test
    public void everyMappedTableIsCreatedAndDroppedWithTheSchema() {
        BistroDatabaseHelper helper = BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(WelroRiaDatabaseHelper.getDB().isOpen());
        for (String table : new String[]{"orders", "order_items", "clients", "order_reservations", "taxes"}) {
            assertEquals(table, 0, helper.getLastSyncOrder(table, false));
        }
        helper.recreateDatabase(WelroRiaDatabaseHelper.getDB());
        assertEquals(0, ClientTableWelroRia.countOf("1"));
    }

    /**
     * A push sends each row as an array lined up with the table's pushable attributes; the local
     * bookkeeping columns are never part of it.
     */
    @Test
    public void pushJsonLinesUpRowsWithPushableAttributes() throws Exception {
        BistroDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        Client client = newClient("Cecil", "Łódź");
        client.persistWithTime(PBLDateUtils.getDate());

        JSONArray pushable = TableUtils.getPushableAttributes("clients");
        JSONArray pullable = TableUtils.getPullableAttributes("clients");
        for (int i = 0; i < pushable.length(); i++) {
            String column = pushable.getString(i);
            assertFalse(column, column.equals("is_synced") || column.equals("is_read_only") || column.equals("_id"));
        }
        assertFalse(pullable.toString().contains("\"_id\""));

        JSONObject nested = PushableAbstractBean.objectToNestedJson("clients", ClientTableWelroRia.getClient(client.getId()));
        assertEquals("clients", nested.getString("table_name"));
        JSONObject entry = nested.getJSONArray("data").getJSONObject(0);
        assertEquals(client.getId().toString(), entry.getString("key"));
        JSONArray row = entry.getJSONArray("row");
        assertEquals(pushable.length(), row.length());
        int cityIndex = -1;
        for (int i = 0; i < pushable.length(); i++) {
            if (pushable.getString(i).equals("city")) {
                cityIndex = i;
            }
        }
        assertEquals("Łódź", row.getString(cityIndex));

        // Dates go out in the server's form, which getDateFormat reads back.
        Date created = AbstractBean.getDateFormat().parse(AbstractBean.getDateFormat().format(client.getCreatedAt()));
        assertEquals(client.getCreatedAt().getTime(), created.getTime());
    }
}
