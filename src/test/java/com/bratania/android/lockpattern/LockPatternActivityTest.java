package com.bratania.android.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.SettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier PIN screen as the app opens it (getOpeningIntent from a screen, with the cashier to confirm):
 * the right PIN ends it with RESULT_OK and the user, a wrong one keeps it open and clears the PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GalmelorApplication.class)
public class LockPatternActivityTest {

    private LockPatternActivity open(User cashier) {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = LockPatternActivity.getOpeningIntent(host, "Log cashier", cashier, null, null);
        ActivityController<LockPatternActivity> controller = Robolectric.buildActivity(LockPatternActivity.class, intent);
        return controller.setup().get();
    }

    private User cashier() {
        User user = new User(UUID.randomUUID());
        user.setEmail("cashier@example.org");
        user.setUnlockPattern("4321");
        return user;
    }

    @Test
    public void rightPinConfirmsTheCashier() {
        User cashier = cashier();
        LockPatternActivity activity = open(cashier);
        ((TextView) activity.findViewById(R.id.view_lock_pin)).setText("4321");
        activity.findViewById(R.id.ok_button).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(cashier.getId(), ((User) shadow.getResultIntent().getSerializableExtra("user")).getId());
    }

    @Test
    public void wrongPinIsRefused() {
        LockPatternActivity activity = open(cashier());
        ((TextView) activity.findViewById(R.id.view_lock_pin)).setText("1234");
        activity.findViewById(R.id.ok_button).performClick();

        assertFalse(activity.isFinishing());
        assertEquals("", ((TextView) activity.findViewById(R.id.view_lock_pin)).getText().toString());
    }

    @Test
    public void adminButtonLetsAnotherUserUnlock() {
        User manager = new User(UUID.randomUUID());
        manager.setEmail("manager@example.org");
        manager.setUnlockPattern("9999");
        ((GalmelorApplication) RuntimeEnvironment.getApplication()).setUsers(new ArrayList<>(Collections.singletonList(manager)));
        LockPatternActivity activity = open(cashier());
        activity.findViewById(R.id.admin_button).performClick();
        shadowOf((ListView) activity.findViewById(R.id.users_list)).performItemClick(0);
        ((TextView) activity.findViewById(R.id.view_lock_pin)).setText("9999");
        activity.findViewById(R.id.ok_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(manager.getId(), ((User) shadowOf(activity).getResultIntent().getSerializableExtra("user")).getId());
    }
}
