/*
 * Runs the app's sign-in flow inside one container, replacing the shown fragment as each step
 * finishes: terms, permissions, the login form or demo screens, the location list, the initial
 * sync and the module choice. The tasks it starts are given this activity as their listener, so
 * their results arrive in the callback methods, which pick the next fragment.
 * currentDisplayLoginFragment is the shared state: login clicks, back presses, logo clicks and
 * state saving all branch on its type or tag. Orientation is locked when a location is picked and
 * unlocked when the access-token step returns no preferences or when the sync ends.
 */
package org.velterix.galmelor.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.BistroDatabaseHelper;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.DisabledModule;
import com.galmelor.poslib.db.beans.Location;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.PushableAbstractBean;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.db.beans.UserRoles;
import com.galmelor.poslib.enums.AlertType;
import com.galmelor.poslib.interfaces.OnAccessTokenRetrievedListener;
import com.galmelor.poslib.interfaces.OnInitialSyncCompleteListener;
import com.galmelor.poslib.interfaces.OnLocationListPulledListener;
import com.galmelor.poslib.interfaces.OnLocationSelectedListener;
import com.galmelor.poslib.interfaces.OnResetPasswordListener;
import com.galmelor.poslib.tasks.AnchorTerminalTask;
import com.galmelor.poslib.tasks.LoginResult;
import com.galmelor.poslib.tasks.LoginTask;
import com.galmelor.poslib.tasks.ResetPasswordTask;
import com.galmelor.poslib.utils.PBLCommunicationUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLDisplayUtils;
import com.galmelor.poslib.utils.PBLNetworkUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLStringUtils;
import com.galmelor.poslib.utils.PBLUtils;
import com.galmelor.poslib.utils.UserCredentials;

import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.viewmodels.LoginViewModel;
import org.velterix.galmelor.fragments.AbstractSyncFragment;
import org.velterix.galmelor.fragments.dialogs.BistroErrorDialog;
import org.velterix.galmelor.fragments.dialogs.TermsDialogFragment;
import org.velterix.galmelor.fragments.loginactivity.CheckDemoFragment;
import org.velterix.galmelor.fragments.loginactivity.ForgotPasswordFragment;
import org.velterix.galmelor.fragments.loginactivity.GetDemoAccessDataFragment;
import org.velterix.galmelor.fragments.loginactivity.InitialSyncFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginLocationsFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginModuleFragment;
import org.velterix.galmelor.fragments.loginactivity.LoginPermissionsFragment;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBUtils;
import org.velterix.galmelor.utils.login.LoginUtils;
import org.welroria.WelroRiaDatabaseHelper;
import org.welroria.generated.DisabledModuleTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

/**
 * Implements the listener interfaces because LoginTask, AnchorTerminalTask and ResetPasswordTask
 * receive this activity and report back through them.
 */
@SuppressWarnings({"squid:MaximumInheritanceDepth"})
public class LoginActivity extends BistroActivity implements
        Constants, OnAccessTokenRetrievedListener, OnLocationSelectedListener, OnLocationListPulledListener, OnInitialSyncCompleteListener, OnResetPasswordListener {
    public static final String TAG = "LoginActivity";

    @BindView(R.id.galmelor_version)
    TextView galmelorVersion;
    @BindView(R.id.image_galmelor_logo)
    ImageView galmelorLogoImageView;

    // Set to true only after a successful initial sync; onResume then shows LoginModuleFragment
    // again instead of the login screens.
    public boolean initialSyncComplete = false;
    // Set from outside through setError; onResume shows a fresh LoginFragment once and clears the
    // flag.
    public boolean error = false;
    // Created and registered only on the not-logged-in path of onPermissionGranted, so it stays
    // null for users who are already logged in.
    protected BroadcastReceiver receiver;

    // Holds the fragment this class last asked switchFragment to show. Its tag is read in
    // onBackPressed and onSaveInstanceState, so it must be assigned before the switch.
    public Fragment currentDisplayLoginFragment;
    public Location selectedLocation;
    // Three states: null means the logo has not been clicked on the locations screen, false means
    // it was clicked once, and true means a second click turned it on; onCreate resets it to null.
    public Boolean turbo;

    // The last address a reset was requested for. A repeat click with the same address shows
    // success without starting another request, and either failure callback clears it so the user
    // can retry.
    public String resetPasswordEmail;

    // Gives run() a way to reach the instance's own runnable so it can schedule itself again.
    public static Runnable getConnectionCheckRunnable(LoginActivity loginActivity) {
        return loginActivity.connectionCheckRunnable;
    }

    // While the device reports no connection, it shows a toast and posts itself again after 60000
    // ms, which is one minute. The first check that finds a connection does not repost, and that
    // ends the loop.
    public final Runnable connectionCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!PBLNetworkUtils.isDeviceConnected(LoginActivity.this)) {
                LoginActivity.this.showToast(R.string.error_connection, 2);
                LoginActivity.this.getHandler().postDelayed(LoginActivity.getConnectionCheckRunnable(LoginActivity.this),
                        60000L);
                Log.e("CONNECTION", "network connection failed");
            }
        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView adds content; Android throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Phones are held in portrait, flipped or not, following the sensor; tablets keep any
        // orientation.
        if (!PBDisplayUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.activity_login);
        // Fills the @BindView fields, so it must run after setContentView has inflated the views.
        ButterKnife.bind(this);

        // Turns on the kiosk flag that dispatchKeyEvent checks before handling volume-down.
        getApp().setCheckKioskMode(true);
        getApp().kioskModeCheck();
        getApp().initBistroDataBaseHelper();

        BistroDatabaseHelper.getInstance(this);
        WelroRiaDatabaseHelper.getDB();

        // A logged-in user counts as having accepted the terms. Otherwise permissions are checked
        // only after acceptance, and the tag lookup keeps a second terms dialog from being added
        // when one is already attached, for example after recreation.
        if(LoginUtils.isLogged()) {
            PBLPreferencesUtils.putTermsAccepted(true);
            checkPermissions(savedInstanceState);
        } else {
            if (PBLPreferencesUtils.isTermsAccepted(false)) {
                checkPermissions(savedInstanceState);
            } else {
                Fragment termsDialogFragment = getSupportFragmentManager().findFragmentByTag(TermsDialogFragment.class.getSimpleName());
                if (termsDialogFragment == null) {
                    showDialogFragment(new TermsDialogFragment(), new Bundle());
                }
            }
        }

        turbo = null;

        String versionName = null;

        // If the package lookup fails, versionName stays null and %s prints the text "null" in the
        // label.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info for package " + getPackageName(), e);
        }
        galmelorVersion.setText(String.format("%s %s %s", getString(R.string.app_name), versionName, POSlibApp.getBuildType().toString()));

        // Refers to the same view as galmelorLogoImageView, swapped to another logo when
        // isPOSwalker() is true.
        if(getApp().isPOSwalker()) {
            ImageView posWalkerLogo = findViewById(R.id.image_galmelor_logo);
            posWalkerLogo.setImageResource(R.drawable.poswalker_logo);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the down action of volume-down is consumed, and only while the kiosk check is on;
        // every other key goes to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN && getApp().isCheckKioskMode()) {
            PBUtils.deactivateAdmin(this);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //to hide keyboard when user click beside text input.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            if (w != null) {
                w.getLocationOnScreen(scrcoords);
                // Converts the raw screen point into the focused view's parent coordinates.
                // Example: a view with left 100 shown at screen x 150, tapped at raw x 120, gives
                // 120 + 100 - 150 = 70, which is below left, so it counts as outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];
                // The keyboard is hidden only on finger-up outside the focused field, so taps
                // inside it keep the keyboard open.
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (getWindow().getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                .getWindowToken(), 0);
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate. Without permission it always falls
        // back to the permissions screen; with permission and neither flag set, it leaves the
        // current fragment alone.
        if (PBLUtils.isPermitted(this)) {
            if (initialSyncComplete) {
                currentDisplayLoginFragment = new LoginModuleFragment();
                switchFragment(currentDisplayLoginFragment,
                        LoginModuleFragment.class.getSimpleName());
            } else if (error){
                currentDisplayLoginFragment = new LoginFragment();
                switchFragment(currentDisplayLoginFragment,
                        LoginFragment.class.getSimpleName());
                error = false;
            }
        } else {
            currentDisplayLoginFragment = new LoginPermissionsFragment();
            switchFragment(currentDisplayLoginFragment,
                    LoginPermissionsFragment.class.getSimpleName());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when onPermissionGranted actually registered a receiver.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onPermissionDenied() {
        currentDisplayLoginFragment = new LoginPermissionsFragment();
        switchFragment(currentDisplayLoginFragment,
                LoginPermissionsFragment.class.getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // currentTag comes from currentDisplayLoginFragment, which must be non-null and shown with
        // a tag at this point.
        String currentTag = currentDisplayLoginFragment.getTag();
        // On the two demo screens, a new instance of the same fragment replaces the shown one
        // before the default back handling runs; super.onBackPressed runs in every case.
        if (currentTag.equals(CheckDemoFragment.class.getSimpleName())) {
            currentDisplayLoginFragment = new CheckDemoFragment();
            switchFragment(currentDisplayLoginFragment,
                    CheckDemoFragment.class.getSimpleName());
        } else if (currentTag.equals(GetDemoAccessDataFragment.class.getSimpleName())) {
            currentDisplayLoginFragment = new GetDemoAccessDataFragment();
            switchFragment(currentDisplayLoginFragment,
                    GetDemoAccessDataFragment.class.getSimpleName());
        }
        super.onBackPressed();
    }

    @Override
    public void onPermissionGranted(final Bundle savedInstanceState) {
        // For a logged-in user, the module screen opens and the method returns early, so the
        // receiver and the logo click listener are never set up. An exception while opening the
        // database or checking login is logged and sends the user down the login path.
        getApp().checkLocation();
        try {
            WelroRiaDatabaseHelper.getDB();
            if (LoginUtils.isLogged()) {
                LoginUtils.chooseModuleFragment(this, savedInstanceState);
                return;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        // Stops any pending connection-check loop before the login screen is shown.
        getHandler().removeCallbacks(connectionCheckRunnable);
        LoginUtils.chooseLoginFragment(this, savedInstanceState);

        findViewById(R.id.image_galmelor_logo).setOnClickListener(this::onLogoClicked);

        // Shows a BistroErrorDialog built from the extras of each "action_show_alert_dialog"
        // broadcast. State loss is allowed because a broadcast can arrive after the state has been
        // saved.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if ("action_show_alert_dialog".equals(intent.getAction())) {
                    final BistroErrorDialog bistroAlertDialogFragment = new BistroErrorDialog();
                    final Bundle extras = intent.getExtras();
                    showDialogFragmentAllowingStateLoss(bistroAlertDialogFragment, extras);
                }
            }
        };
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_show_alert_dialog");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void accessTokenRetrievedStared() {
        showLoadingDialog(getString(R.string.login_task_connecting));
    }

    @Override
    public void loginTaskStarted() {
        showLoadingDialog(getString(R.string.login_task_connecting));
    }

    @Override
    public void onAccessTokenRetrieved(Preferences preferences, Location location) {
        // The task can finish after the user has left, and switching fragments on a finishing
        // activity has to be avoided.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        hideLoadingDialog();

        // Non-null preferences mean the terminal was anchored: the location is persisted and made
        // current before the sync screen starts. Null sends the user back to the login form and
        // undoes the orientation lock from onLocationSelected.
        if (preferences != null) {
            location.persist();
            getApp().setCurrentLocation(location);
            currentDisplayLoginFragment = new InitialSyncFragment();
            switchFragment(currentDisplayLoginFragment,
                    InitialSyncFragment.class.getSimpleName());
        } else {
            PBLDisplayUtils.unlockOrientation(this);
            final LoginFragment loginFragment = new LoginFragment();
            setCurrentDisplayLoginFragment(loginFragment);
            switchFragment(loginFragment, LoginFragment.class.getSimpleName());
        }
    }

    @Override
    public void onLocationListPulled(LoginResult loginResult) {
        hideLoadingDialog();
        if (loginResult.isSuccessful()) {
            Bundle loginResultBundle = new Bundle();
            // The LoginResult is passed through prepareObjectToPass under a key built from a new
            // random UUID, so each pass gets its own key.
            prepareObjectToPass(loginResultBundle, loginResult, "bundle_login_result", PBLCommunicationUtils.getPassBetweenFragmentsKey(UUID.randomUUID()));
            currentDisplayLoginFragment = new LoginLocationsFragment();
            currentDisplayLoginFragment.setArguments(loginResultBundle);
            switchFragment(currentDisplayLoginFragment, LoginLocationsFragment.class.getSimpleName());
        } else {
            // In prod the server address stored by the login button is removed again, so the next
            // attempt stores it afresh.
            if (getApp().isProd()) {
                PBLPreferencesUtils.removeURLServer();
            }
            Log.e(TAG, "unable to sign in to server ", loginResult.getException());
            // A TLS handshake failure is handled the same as a wrong-time result and shows the
            // time alert dialog.
            if(loginResult.getException() instanceof SSLHandshakeException || loginResult.isWrongTime()) {
                BistroErrorDialog bistroAlertDialogFragment = new BistroErrorDialog();
                Bundle extras = new Bundle();
                extras.putString("dialog_title", getString(R.string.error_time_title));
                extras.putString("dialog_message", getString(R.string.error_time));
                extras.putString("dialog_image", String.valueOf(R.drawable.dialog_alert_time));
                extras.putSerializable("dialog_alert", AlertType.timeAlert);
                showDialogFragment(bistroAlertDialogFragment, extras);
            } else {
                if (!PBLNetworkUtils.isDeviceConnected(this)) {
                    // Removing first keeps only one connection-check loop running when logins fail
                    // more than once.
                    getHandler().removeCallbacks(connectionCheckRunnable);
                    getHandler().post(connectionCheckRunnable);
                } else {
                    showToast(R.string.bistro_error_login_fail, 2);
                }
            }
        }
    }

    @Override
    public void onLocationSelected(Location location, LoginResult loginResult) {
        // The lock lasts through anchoring and the initial sync and is lifted in
        // onAccessTokenRetrieved on failure or at the end of onInitialSyncComplete.
        lockOrientationChanges();
        selectedLocation = location;
        new AnchorTerminalTask(getApp(), this, loginResult.getCredentials(), location, PushableAbstractBean.Source.terminal).start();
    }

    @Override
    public void onInitialSyncComplete(OnInitialSyncCompleteListener.SyncStatus syncStatus) {
        final Location currentLocation = getApp().getCurrentLocation();
        // Success needs a status that reports success and a current location; a null status or
        // location takes the failure branch.
        if(syncStatus != null && syncStatus.isSuccessful() && currentLocation != null) {
            currentLocation.setDisabledModules(DisabledModuleTableWelroRia.getAll(null, 0, 0));
            currentLocation.getBusiness().refresh();

            // Rooms are loaded only when the tables module is enabled and none are loaded yet.
            if (PBLUtils.isModuleEnabled(DisabledModule.ModuleType.tables, currentLocation) &&
                    getApp().getRooms().isEmpty()) {
                getApp().initLocationRooms(true);
            }

            getApp().retrievePrinter(getApp().getTerminalShortId());
            PBLDeviceUtils.connectWithDevices(getApp());
            initialSyncComplete = true;
            com.galmelor.poslib.enums.Module module = null;

            // single quotes in the e-mail are doubled so the SQL literal stays intact
            final User loggedUser =
                    UserTableWelroRia.getFirst(("email='" + String.valueOf(Preferences.getPreferences().getLoggedUser()).replace("'", "''") + "'"), null);

            // The app-variant checks win over the user's role; only when none of them applies does
            // the role's default module decide.
            if (getApp().isPOSwalker()) {
                module = com.galmelor.poslib.enums.Module.terminal;
            } else if (getApp().isEMenu()) {
                module = com.galmelor.poslib.enums.Module.emenu;
            } else if (getApp().isPOSdelivery()) {
                module = com.galmelor.poslib.enums.Module.delivery_settlement;
            } else if (getApp().isVANSeller()) {
                module = com.galmelor.poslib.enums.Module.vanseller;
            } else if (loggedUser != null) {
                UserRoles userRole = loggedUser.getUserRole();

                if (userRole != null && userRole.getDefaultModule() != null) {
                    module = userRole.getDefaultModule();
                }
            }

            // With a module known, it is stored and opened directly. Otherwise the user picks one
            // on LoginModuleFragment, and the logged flag is persisted on both paths.
            if (module != null) {
                getApp().createNetworkInfo();
                Preferences.getPreferences().setModule(module.getIndex()).persist();
                LoginUtils.chooseModuleFragment(this, null);
            } else {
                currentDisplayLoginFragment = new LoginModuleFragment();
                switchFragment(currentDisplayLoginFragment, LoginModuleFragment.class.getSimpleName());
            }

            Preferences.getPreferences().setLogged(true).persist();
            PBLUtils.prepareSentry(getApp());

        } else {
            // Failure mirrors onLocationListPulled: the prod server address is dropped and the
            // login form returns with a toast.
            if (getApp().isProd()) {
                PBLPreferencesUtils.removeURLServer();
            }
            currentDisplayLoginFragment = new LoginFragment();
            switchFragment(currentDisplayLoginFragment,
                    LoginFragment.class.getSimpleName());
            showToast(R.string.bistro_error_sync_failed, 2);
        }
        // Runs on both branches, so the lock taken in onLocationSelected is always released here.
        unlockOrientationChanges();
    }


    // Shared click handler that dispatches on the clicked view's id. The login cases read the text
    // fields by id, so those fields must be in the layout of the fragment currently shown.
    public void loginButtons(View view) {
        switch (view.getId()) {
            case R.id.button_get_demo_data:
            case R.id.button_register_demo:
                currentDisplayLoginFragment = new GetDemoAccessDataFragment();
                switchFragment(currentDisplayLoginFragment,
                        GetDemoAccessDataFragment.class.getSimpleName());
                break;

            case R.id.button_check_demo_version:
                currentDisplayLoginFragment = new CheckDemoFragment();
                switchFragment(currentDisplayLoginFragment,
                        CheckDemoFragment.class.getSimpleName());
                galmelorLogoImageView.setImageResource(R.drawable.logo_galmelor_demo);
                break;

            case R.id.button_login:
                // Ignored unless the login form is the current fragment, so a stale click from
                // another screen starts nothing.
                if (currentDisplayLoginFragment instanceof LoginFragment) {

                    // In prod builds the production server address is stored before the task
                    // starts; failures in onLocationListPulled and onInitialSyncComplete remove
                    // it.
                    if(getApp().isProd()) {
                        PBLPreferencesUtils.putURLServer("https://api.vendor.example");
                    }

                    final String email = ((EditText) findViewById(R.id.edittext_username))
                            .getText().toString();
                    final String password = ((EditText) findViewById(R.id.edittext_password))
                            .getText().toString();

                    if (PBLStringUtils.isMailValid(email)) {
                        // The task is stored on the fragment before it starts, so the fragment
                        // owns the running task.
                        LoginTask loginTask = new LoginTask(getApp(), this, new UserCredentials(email, password));
                        ((LoginFragment) currentDisplayLoginFragment).setTask(loginTask);
                        ((LoginFragment) currentDisplayLoginFragment).getTask().start();
                    } else {
                        getApp().showToast(R.string.bistro_error_validate_mail, 2);
                    }
                }
                break;

            case R.id.button_login_check_demo:
                if (currentDisplayLoginFragment instanceof CheckDemoFragment) {

                    final String email = ((EditText) findViewById(R.id.edittext_username))
                            .getText().toString();
                    final String password = ((EditText) findViewById(R.id.edittext_password))
                            .getText().toString();

                    if (PBLStringUtils.isMailValid(email)) {
                        // The demo server address is stored in every build type, unlike the
                        // prod-only step in the login case.
                        PBLPreferencesUtils.putURLServer("https://demo-api.vendor.example");

                        LoginTask loginTask = new LoginTask(getApp(), this, new UserCredentials(email, password));
                        ((CheckDemoFragment) currentDisplayLoginFragment).setTask(loginTask);
                        ((CheckDemoFragment) currentDisplayLoginFragment).getTask().start();
                    } else {
                        getApp().showToast(R.string.bistro_error_validate_mail, 2);
                    }
                }
                break;

            case R.id.text_forgot_password:
                currentDisplayLoginFragment = new ForgotPasswordFragment();
                switchFragment(currentDisplayLoginFragment,
                        ForgotPasswordFragment.class.getSimpleName());
                break;

            case R.id.button_reset_password:
                onResetPasswordClicked(view);
                break;

            default:
                break;
        }
    }

    public void onResetPasswordClicked(View v) {
        PBLUtils.hideKeyboard(this);
        String email = ((EditText) findViewById(R.id.edittext_username)).getText().toString();
        // Example: the first valid click with an address starts a ResetPasswordTask; a second
        // click with the same address only shows the success toast until a failure callback clears
        // resetPasswordEmail.
        if(TextUtils.isEmpty(email) || !PBLStringUtils.isMailValid(email)) {
            showToast(R.string.reset_password_mail, 2);
        } else {
            if(resetPasswordEmail != null && resetPasswordEmail.equals(email)) {
                showToast(R.string.reset_password_mail_success, 0);
            } else {
                resetPasswordEmail = email;
                new ResetPasswordTask(email, getApp()).subscribe(this);
            }
        }
    }

    @Override
    public void onResetPassword(boolean successful) {
        if(successful) {
            showToast(R.string.reset_password_mail_success, 0);
        } else {
            resetPasswordEmail = null;
            showToast(R.string.reset_password_mail_invalid, 2);
        }
    }

    @Override
    public void onResetError() {
        resetPasswordEmail = null;
        showToast(R.string.error_connection_title, 2);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public void switchFragment(Fragment fragment, String fragmentTag) {
        // Replaces the container's content without adding to the back stack.
        // commitAllowingStateLoss lets async callbacks switch screens after the state has been
        // saved, and any exception is logged and swallowed.
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment,
                    fragmentTag).commitAllowingStateLoss();
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The tag is saved under "bundle_current_login_fragment". The locations screen also saves
        // its LoginResult, and the sync screen saves its progress maximum; super runs last.
        if (currentDisplayLoginFragment != null && currentDisplayLoginFragment.getTag() != null) {
            outState.putString("bundle_current_login_fragment",
                    currentDisplayLoginFragment.getTag());
            if(currentDisplayLoginFragment.getTag().equals(LoginLocationsFragment.class.getSimpleName())) {
                prepareObjectToPass(outState, ((LoginLocationsFragment) currentDisplayLoginFragment).getLoginResult(), "bundle_login_result",
                        PBLCommunicationUtils.getPassBeanOnInstanceSaveKey(UUID.randomUUID()));
            } else if(currentDisplayLoginFragment.getTag().equals(InitialSyncFragment.class.getSimpleName())) {
                outState.putInt("bundle_login_sync_bar_progress_max_value", ((AbstractSyncFragment) currentDisplayLoginFragment).getMaxprogress() );
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    @NonNull
    public LoginViewModel getViewModel() {
        // ViewModelProvider returns the same LoginViewModel for this activity across calls and
        // configuration changes.
        return new ViewModelProvider(this).get(LoginViewModel.class);
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public boolean isTurbo() {
        // A null value (logo not yet clicked) reads as false.
        return turbo == null ? false : turbo;
    }

    public Fragment getCurrentDisplayLoginFragment() {
        return currentDisplayLoginFragment;
    }

    public void setCurrentDisplayLoginFragment(Fragment currentDisplayLoginFragment) {
        this.currentDisplayLoginFragment = currentDisplayLoginFragment;
    }

    public ImageView getGalmelorLogoImageView() {
        return galmelorLogoImageView;
    }

    public Location getSelectedLocation() {
        return selectedLocation;
    }

    public final void onLogoClicked(@NonNull final View view) {
        // On the locations screen, the first click opens the website and sets turbo to false, the
        // second sets it to true and shows "Nitro", and later clicks do nothing. On any other
        // screen each click opens the website.
        if (currentDisplayLoginFragment instanceof LoginLocationsFragment) {
            if(turbo == null) {
                openWebsite();
                turbo = false;
            } else if (!turbo) {
                turbo = true;
                showToast("Nitro", 0);
            }
        } else {
            openWebsite();
        }
    }

    public final void openWebsite() {
        try {
            // A Custom Tab needs a browser; without one the launch throws, and the exception is
            // logged and shown as a toast.
            final String url = getApp().isPOSwalker() ? "https://handheld.vendor.example/" : "https://www.vendor.example/";
            new CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(url));
        } catch (final Exception ex) {
            Log.e(TAG, ex.toString());
            showToast(R.string.no_browser_error, 2);
        }
    }
}
