/*
 * Runs a full-screen customer display built on a WebView. On a fresh launch it starts services,
 * loads users for this terminal, starts the KDSes and stores the cfd module in the preferences. It
 * then makes sure the app has a kitchen type before it builds a ClientDisplayHelper, which reaches
 * the web view and activity state through the ClientDisplayHelperInterface methods here. The
 * settings button is hidden after three seconds, and a tap in the web view's bottom-right corner
 * shows it again. onDestroy undoes the helper, the receiver and the pending hide.
 */
package org.velterix.galmelor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.tasks.LoadUsersTask;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.ClientDisplayViewModel;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.velterix.galmelor.utils.helpers.ClientDisplayHelper;

public class ClientDisplayActivity extends BaseOrderActivity implements ClientDisplayHelper.ClientDisplayHelperInterface {

    @BindView(R.id.webview) WebView webView;

    public ClientDisplayHelper helper;

    /**
     * Reacts only to a touch released inside a rectangle at the web view's bottom-right corner
     * that is the size of viewToHide. For example, a 1000x600 web view with a 100x80 button
     * accepts releases with x > 900 and y > 520. Each such tap cancels the pending hide and
     * schedules it again three seconds later, so repeated taps keep the button visible.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (viewToHide != null && motionEvent.getAction() == MotionEvent.ACTION_UP
                    && motionEvent.getX() > webView.getWidth() - viewToHide.getWidth()
                    && motionEvent.getY() > webView.getHeight() - viewToHide.getHeight()) {
                showHiddenView();
                getHandler().removeCallbacks(hideViewRunnable);
                getHandler().postDelayed(hideViewRunnable, 3000);
            }
            // Returning false leaves the event unconsumed, so the web page still receives every
            // touch.
            return false;
        }
    };

    /**
     * Ignores the returned data and hides the settings control again when returning from settings.
     */
    public final void onSettingsResult(Intent data) {
        hideViewToHide();
    }

    public PresentationHandler getPresentationHandler() {
        return helper.getPresentationHandler();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean isWorking() {
        // Lets the helper tell whether the activity is still alive before it does more work.
        return !isDestroyed() && !isFinishing();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_presentation);
        ButterKnife.bind(this);
        viewToHide = findViewById(R.id.button_settings);
        PBDisplayUtils.lockOrientation(this);

        // Runs only when there is no saved state, so recreating the activity does not restart
        // services, user loading or the KDSes.
        if (savedInstanceState == null) {
            startServices();
            new LoadUsersTask(this, getApp().getTerminalShortId()).start();
            PBKDSUtils.startKDSes(getApp());

            handleCrashes();

            Preferences preferences = Preferences.getPreferences();
            if (preferences != null) {
                preferences.setModule(Module.cfd.getIndex()).persist();
            }
        }

        // Any exception from the lookup by presentation port is only logged, and the check after
        // it falls back to a new KitchenType. A kitchen type is therefore set before the helper is
        // built.
        if (getApp().getKitchenType() == null) {
            try {
                getApp().setKitchenType(PBKDSUtils.getKDSes().get(Constants.PRESENTATION_TYPE_PORT));
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }

            if (getApp().getKitchenType() == null) {
                getApp().setKitchenType(new KitchenType());
            }
        }

        webView.setOnTouchListener(touchListener);
        viewToHide.postDelayed(this::hideViewToHide, 3000);
        showHintPopup(getString(R.string.exit_hint), viewToHide);

        // Must come after the kitchen type is resolved, because the helper is built with it.
        helper = new ClientDisplayHelper(getApp(), getApp().getKitchenType(), this);
        helper.initHelper();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Turns on remote debugging of web content only in builds flagged as debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        // This registration is paired with the unregisterReceiver call in onDestroy, so the two
        // must stay together.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_screenshot");
        ContextCompat.registerReceiver(this, globalReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Tears down in reverse: helper, receiver and pending hide callback, all before the
        // superclass is destroyed.
        helper.destroy();
        unregisterReceiver(globalReceiver);
        getHandler().removeCallbacks(hideViewRunnable);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigationBar(hasFocus);
    }

    @OnClick(R.id.button_settings)
    public void openSettings() {
        // Cancels the pending hide so the button stays while settings is open; onSettingsResult
        // hides it afterwards.
        getHandler().removeCallbacks(hideViewRunnable);
        Intent intent = new Intent(getCurrentFragmentActivity(), SettingsActivity.class);
        intent.setAction("action_immersive_mode");
        // Passes on any "bundle_activity_result" extra this activity was started with, and names
        // this class under "bundle_activity".
        if (getIntent() != null && getIntent().hasExtra("bundle_activity_result")) {
            intent.putExtra("bundle_activity_result", getIntent().getStringExtra("bundle_activity_result"));
        }
        intent.putExtra("bundle_activity", getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        openActivityForResult(intent, SettingsActivity.class, this::onSettingsResult);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public boolean isBtEnabled() {
        return true;
    }

    /**
     * ViewModelProvider returns the same activity-scoped instance on each call, so calling it
     * repeatedly does not create new state.
     */
    @Override
    public ClientDisplayViewModel getViewModel() {
        return new ViewModelProvider(this).get(ClientDisplayViewModel.class);
    }

    @Override
    public BaseOrderActivity getActivity() {
        return this;
    }

    @Override
    public void reloadContent(String action, Order order) {
        //do nothing
    }

    @Override
    public void onDeviceResult(String target, Intent intent) {
        //do nothing
    }
}
