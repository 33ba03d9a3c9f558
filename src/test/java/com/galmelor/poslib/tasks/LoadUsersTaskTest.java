package com.galmelor.poslib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.WorkTime;
import com.galmelor.poslib.interfaces.OnLoadUsersListener;
import com.galmelor.poslib.utils.PBLDateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.WorkTimeTableWelroRia;

/**
 * The terminal's users as the sync service's hourly run loads them (LoadUsersTask.checkWorkTimes):
 * only users whose role allows this terminal, a second open work time of a user ended, a shift open
 * for more than 23 hours closed at its 23rd hour, and the user with an open cashier shift here found
 * as the current cashier.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadUsersTaskTest {

    private static final long HOUR = 3600_000L;

    @After
    public void tearDown() {
        BistroDatabaseHelper.release();
    }

    private static UUID insert(String table, Object... columnsAndValues) {
        UUID id = UUID.randomUUID();
        ContentValues values = new ContentValues();
        values.put("id", id.toString());
        values.put("created_at", PBLDateUtils.getDate().getTime());
        values.put("updated_at", PBLDateUtils.getDate().getTime());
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

    private static UUID userWithRole(String email, String terminalShortIds, int position) {
        UUID user = insert("users", "email", email);
        insert("user_roles", "role_name", "cashier", "user_id", user, "terminal_short_ids", terminalShortIds, "position", position,
                "hide_on_terminal", 0, "all_terminals_available", 0);
        return user;
    }

    private static WorkTime workTime(UUID id) {
        return WorkTimeTableWelroRia.get("id='" + id + "'", null, 0, 0).get(0);
    }

    @Test
    public void usersOfThisTerminalAreLoadedWithTheirWorkTimesSettled() {
        POSlibApp app = (POSlibApp) RuntimeEnvironment.getApplication();
        BistroDatabaseHelper.getInstance(app);
        long now = PBLDateUtils.getDate().getTime();
        UUID anna = userWithRole("anna@example.org", "[\"T1\"]", 1);
        UUID bob = userWithRole("bob@example.org", "[\"T9\"]", 2);
        UUID carl = userWithRole("carl@example.org", "[]", 3);
        UUID annaShift = insert("work_times", "duration", 0, "user_id", anna, "type", "cashier", "start_terminal_short_id", "T1", "starts_at", now - HOUR);
        UUID annaOlder = insert("work_times", "duration", 0, "user_id", anna, "type", "cashier", "start_terminal_short_id", "T1", "starts_at", now - 2 * HOUR);
        UUID carlLong = insert("work_times", "duration", 0, "user_id", carl, "type", "waiter", "start_terminal_short_id", "T1", "starts_at", now - 30 * HOUR);

        LoadUsersTask task = new LoadUsersTask(new OnLoadUsersListener() {
            @Override
            public void onLoadUsersListener(User user, List<User> users) {
            }

            @Override
            public POSlibApp getApp() {
                return app;
            }
        }, "T1");
        List<UUID> loaded = new ArrayList<>();
        for (User user : task.checkWorkTimes()) {
            loaded.add(user.getId());
        }

        assertEquals(List.of(anna, carl), loaded);
        assertFalse(loaded.contains(bob));
        assertEquals(anna, task.getCurrentCashier().getId());
        // the newest open work time is kept, the older one ends now on this terminal
        assertNull(workTime(annaShift).getEndsAt());
        WorkTime ended = workTime(annaOlder);
        assertNotNull(ended.getEndsAt());
        assertEquals("T1", ended.getEndTerminalShortId());
        // a shift open for 30 hours is closed at its 23rd hour
        WorkTime closed = workTime(carlLong);
        assertEquals(now - 7 * HOUR, closed.getEndsAt().getTime());
        assertEquals(23 * 3600L, closed.getDuration());
    }
}
