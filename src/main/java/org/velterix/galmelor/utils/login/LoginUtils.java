/*
 * Drives what the login screen shows and where the app goes once a user is logged in, based on the
 * stored Preferences. isLogged and getModule read the login flag and the stored module index, with
 * null preferences counting as logged out and no module. chooseLoginFragment rebuilds the current
 * step of the login flow after the activity is recreated, or shows the login form on a fresh
 * start. chooseModuleFragment opens the activity of the stored module, passes on any notification
 * extras, and for the terminal modules schedules a delayed ObdeRa broadcast. With no module it
 * falls back to a login fragment.
 */
package org.velterix.galmelor.utils.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.helpers.FirebaseContainer;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.tasks.LoginResult;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;

import java.util.UUID;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.LoginActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.orderactivities.booking.BookingActivity;
import org.velterix.galmelor.activities.orderactivities.delivery.DeliverySettlementActivity;
import org.velterix.galmelor.activities.orderactivities.emenu.EmenuActivity;
import org.velterix.galmelor.activities.orderactivities.kitchen.KitchenActivity;
import org.velterix.galmelor.activities.orderactivities.terminal.ComposeOrderActivity;
import org.velterix.galmelor.activities.tm.TMMainActivity;
import org.velterix.galmelor.activities.vanseller.VanSellerActivity;
import org.velterix.galmelor.fragments.loginactivity.CheckDemoFragment;
import org.velterix.galmelor.fragments.loginactivity.ForgotPasswordFragment;
import org.velterix.galmelor.fragments.loginactivity.GetDemoAccessDataFragment;
import org.velterix.galmelor.fragments.loginactivity.InitialSyncFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginLocationsFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginModuleFragment;
import org.velterix.galmelor.fragments.loginactivity.ThanksForRegisterDemoAccountFragment;

public class LoginUtils {

    public static boolean isLogged() {
        Preferences preferences = Preferences.getPreferences();
        // False while no Preferences object is loaded, regardless of any stored flag.
        return preferences != null && preferences.isLogged();
    }

    public static Module getModule() {
        Preferences preferences = Preferences.getPreferences();
        if (preferences != null) {
            // The module is stored as an index into Module.values(), and -1 means none has been
            // chosen.
            int module = preferences.getModule();
            if (module == -1) {
                return null;
            }
            // A stored 0 maps to the first declared constant, so reordering the Module constants
            // changes what stored values mean. A value outside the range throws
            // ArrayIndexOutOfBoundsException.
            return Module.values()[module];
        }
        return null;
    }

    /**
     * Maps the saved simple class name of the visible login fragment back to a fragment, and shows
     * a new LoginFragment when there is no saved state. The result, which can be null, is always
     * handed to setCurrentDisplayLoginFragment.
     */
    public static void chooseLoginFragment(LoginActivity loginActivity, Bundle savedInstanceState) {
        Fragment fragment;
        if (savedInstanceState != null) {
            // Holds the simple class name of the fragment that was current when the state was
            // saved.
            String currentFragment = savedInstanceState.getString("bundle_current_login_fragment");
            if (currentFragment != null) {
                if (currentFragment.equals(LoginFragment.class.getSimpleName())) {
                    // No switchFragment here. The fragment manager restores the existing
                    // LoginFragment, which is looked up by its tag and can be null if it was not
                    // restored.
                    fragment = loginActivity.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
                } else if (currentFragment.equals(ForgotPasswordFragment.class.getSimpleName())) {
                    fragment = new ForgotPasswordFragment();
                    loginActivity.switchFragment(fragment, ForgotPasswordFragment.class.getSimpleName());
                } else if (currentFragment.equals(LoginLocationsFragment.class.getSimpleName())) {
                    // The login result was stored in the application under the key saved in the
                    // bundle. It is taken out and passed again into the new fragment's arguments
                    // under a fresh key built from a random UUID.
                    LoginResult loginResult = (LoginResult) loginActivity.getApp().getPassableBean(savedInstanceState.getString("bundle_login_result"));
                    Bundle bundle = new Bundle();
                    loginActivity.prepareObjectToPass(bundle, loginResult, "bundle_login_result", PBLCommunicationUtils.getPassBetweenFragmentsKey(UUID.randomUUID()));
                    fragment = new LoginLocationsFragment();
                    fragment.setArguments(bundle);
                    loginActivity.switchFragment(fragment, LoginLocationsFragment.class.getSimpleName());
                } else if (currentFragment.equals(InitialSyncFragment.class.getSimpleName())) {
                    // The running sync fragment is reused when the fragment manager restored it,
                    // so its progress survives recreation.
                    fragment = loginActivity.getSupportFragmentManager().findFragmentByTag(InitialSyncFragment.class.getSimpleName());
                    if (fragment == null) {
                        // Created and recorded as current, but not passed to switchFragment.
                        fragment = new InitialSyncFragment();
                    } else {
                        // Restores the progress bar maximum from the saved state, but only while
                        // the sync is still running.
                        if (((InitialSyncFragment) fragment).isRunning()) {
                            ((InitialSyncFragment) fragment).setMaxprogress(savedInstanceState.getInt("bundle_login_sync_bar_progress_max_value"));
                        }
                    }
                } else if (currentFragment.equals(LoginModuleFragment.class.getSimpleName())) {
                    fragment = new LoginModuleFragment();
                    loginActivity.switchFragment(fragment, LoginModuleFragment.class.getSimpleName());
                } else if (currentFragment.equals(CheckDemoFragment.class.getSimpleName())) {
                    fragment = new CheckDemoFragment();
                    loginActivity.switchFragment(fragment, CheckDemoFragment.class.getSimpleName());
                } else if (currentFragment.equals(GetDemoAccessDataFragment.class.getSimpleName())) {
                    fragment = new GetDemoAccessDataFragment();
                    loginActivity.switchFragment(fragment, GetDemoAccessDataFragment.class.getSimpleName());
                } else if (currentFragment.equals(ThanksForRegisterDemoAccountFragment.class.getSimpleName())) {
                    fragment = new ThanksForRegisterDemoAccountFragment();
                    loginActivity.switchFragment(fragment, ThanksForRegisterDemoAccountFragment.class.getSimpleName());
                } else {
                    // An unknown saved name leaves no current fragment.
                    fragment = null;
                }
            } else {
                // Saved state without a fragment name also records null.
                fragment = null;
            }
        } else {
            // Fresh start: the login form is shown and becomes the current fragment.
            fragment = new LoginFragment();
            loginActivity.switchFragment(fragment, LoginFragment.class.getSimpleName());
        }
        loginActivity.setCurrentDisplayLoginFragment(fragment);
    }

    /**
     * Opens the activity for the stored module and clears the task so that back does not return to
     * login. Terminal and terminal mini also schedule the ObdeRa prompt.
     */
    public static void chooseModuleFragment(LoginActivity loginActivity, Bundle savedInstanceState) {
        // A null module, meaning no preferences or a stored -1, falls through to the final else
        // branch.
        Module currentModule = getModule();
        if (currentModule == Module.terminal) {
            // Each branch follows the same order: build the intent with its task flags, attach the
            // notification extras, start the activity, set the slide animation, then finish the
            // login activity.
            Intent terminal = new Intent(loginActivity, ComposeOrderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, terminal);
            // Only the terminal and terminal mini branches schedule this broadcast. It is posted
            // before the activity starts and fires 3 seconds later.
            notifyObderaAdd(loginActivity.getApp());
            loginActivity.startActivity(terminal);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.delivery_settlement) {
            Intent deliverySettlement = new Intent(loginActivity, DeliverySettlementActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, deliverySettlement);
            loginActivity.startActivity(deliverySettlement);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.kitchen) {
            Intent kitchen = new Intent(loginActivity, KitchenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, kitchen);
            loginActivity.startActivity(kitchen);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.emenu) {
            Intent emenu = new Intent(loginActivity, EmenuActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, emenu);
            loginActivity.startActivity(emenu);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.terminal_mini) {
            Intent terminalMini = new Intent(loginActivity, TMMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, terminalMini);
            notifyObderaAdd(loginActivity.getApp());
            loginActivity.startActivity(terminalMini);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.vanseller) {
            Intent vanseller = new Intent(loginActivity, VanSellerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, vanseller);
            loginActivity.startActivity(vanseller);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.cfd) {
            Intent cfd = new Intent(loginActivity, ClientDisplayActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            attachNotificationData(loginActivity, cfd);
            loginActivity.startActivity(cfd);
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.presentation) {
            Intent presentation = new Intent(loginActivity, PresentationActivity.class);
            attachNotificationData(loginActivity, presentation);
            // Here the flags are set when the activity is started rather than when the intent is
            // built, which gives the same result as the branches above.
            loginActivity.startActivity(presentation.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.pickup) {
            Intent pickup = new Intent(loginActivity, KitchenActivity.class);
            // Pickup reuses KitchenActivity, and this extra marks the kitchen type as pickup.
            pickup.putExtra("bundle_kitchen_type", KitchenType.KitchenServiceType.pickup);
            attachNotificationData(loginActivity, pickup);
            loginActivity.startActivity(pickup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else if (currentModule == Module.booking) {
            Intent booking = new Intent(loginActivity, BookingActivity.class);
            attachNotificationData(loginActivity, booking);
            loginActivity.startActivity(booking.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            loginActivity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            loginActivity.finish();
        } else {
            // No module is stored. A fresh start clears the user data and shows the login form,
            // while a recreated activity shows the module choice instead.
            if (savedInstanceState == null) {
                loginActivity.getApp().removeUserData();
                LoginFragment loginFragment = new LoginFragment();
                loginActivity.switchFragment(loginFragment, LoginFragment.class.getSimpleName());
                loginActivity.setCurrentDisplayLoginFragment(loginFragment);
            } else {
                LoginModuleFragment loginModuleFragment = new LoginModuleFragment();
                // Here the fragment is recorded as current before it is switched in, the reverse
                // of the fresh start branch.
                loginActivity.setCurrentDisplayLoginFragment(loginModuleFragment);
                loginActivity.switchFragment(loginModuleFragment, LoginModuleFragment.class.getSimpleName());
            }
        }
    }

    /**
     * Posts "action_obdera_add_new" on the main looper after 3000 ms, but only when the device is
     * ready for ObdeRa and has no localhost ObdeRa printer. Exceptions from these checks are
     * logged, not rethrown.
     */
    public static void notifyObderaAdd(GalmelorApplication application) {
        try {
            if (PBLDeviceUtils.isReadyForObdeRa(application) && !PBLDeviceUtils.hasObdeRaLocalhostPrinter(application)) {
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        application.sendBroadcast(new Intent("action_obdera_add_new")), 3000);
            }
        } catch (Exception e) {
            Log.e("LoginUtils", e.toString(), e);
        }
    }

    /**
     * Passes push notification data on to the module activity. When the login activity's intent
     * extras contain a "title" key, all of its extras are wrapped in a FirebaseContainer under
     * "notification_data". Without a title, nothing is added.
     */
    public static void attachNotificationData(LoginActivity loginActivity, Intent intentActivity) {
        if (loginActivity.getIntent() != null && loginActivity.getIntent().getExtras() != null &&
                loginActivity.getIntent().getExtras().containsKey("title")) {
            intentActivity.putExtra("notification_data", new FirebaseContainer(loginActivity.getIntent().getExtras()));
        }
    }
}
