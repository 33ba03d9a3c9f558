/*
 * Runs a kitchen display screen that renders orders as HTML inside a WebView and drives that page
 * through JavaScript calls. On creation it fixes a KitchenType service mode. Pickup mode shows a
 * bare full-screen page with a settings button that hides itself. Any other mode starts in
 * preparing, with secondary filter buttons (summary, two scroll arrows, order counter) and weight
 * and notification broadcasts. refreshPage builds HTML from ordersHandler under its lock and posts
 * a KitchenRunnable, which reloads the WebView; once onPageFinished runs pageLoadedScripts, the
 * scroll position and order count are restored. Main filter changes, clock skew, numpad keys and
 * scale weights lead to refreshes or page script calls, and onDestroy undoes the registrations
 * made in onCreate.
 */
package org.velterix.galmelor.activities.orderactivities.kitchen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galmelor.poslib.POSlibApp;
import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Device;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.enums.AppBuildType;
import com.galmelor.poslib.enums.Module;
import com.galmelor.poslib.enums.ProgressStatus;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.interfaces.OnOffsetTimeChangedListener;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.RightFilterDrawerActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.viewmodels.KitchenViewModel;
import org.velterix.galmelor.adapters.KitchenSecondaryFilterObject;
import org.velterix.galmelor.adapters.SecondaryFilterAdapterKitchen;
import org.velterix.galmelor.adapters.kitchen.AbstractHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenBroadcastReceiver;
import org.velterix.galmelor.adapters.kitchen.KitchenHTMLConfig;
import org.velterix.galmelor.adapters.kitchen.KitchenOrdersHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenPickupHTMLConfig;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.KitchenWebInterface;
import org.velterix.galmelor.fragments.MainFiltersFragment;
import org.velterix.galmelor.fragments.kitchen.KitchenFragment;
import org.velterix.galmelor.interfaces.KitchenConfigInterface;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;
import org.welroria.generated.OrderTableWelroRia;

public class KitchenActivity extends RightFilterDrawerActivity implements Constants, OnMainFiltersAdapterListener
        , OnOffsetTimeChangedListener, KitchenServerWebInterface {

    public static final String LOG_TAG = KitchenActivity.class.getSimpleName();
    public KitchenOrdersHandler ordersHandler;
    public KitchenWebInterface webInterface;
    public WebView webView;
    /**
     * Starts at 0 to match the first main filter, so onFiltersChanged does nothing until a
     * different filter index is chosen.
     */
    public int previousMainFilter = 0;
    public SecondaryFilterAdapterKitchen secondaryFilterAdapter;
    /**
     * Set while a three-character number is being typed on the numpad; numberBuffer collects its
     * digits and resetNumberEntryRunnable clears the flag after a timeout.
     */
    public boolean numberEntryActive = false;
    public String numberBuffer = "";
    /**
     * Passed to ordersHandler.makeHTML on every refresh; toggled by the summary secondary filter
     * and cleared when the taken filter is chosen.
     */
    public boolean takenOnly = false;
    public MainFiltersFragment mainFiltersFragment = new KitchenFragment();
    /**
     * Held as a single instance so removeCallbacks can cancel the pending reset; a fresh method
     * reference on each key press would not match the posted one.
     */
    private final Runnable resetNumberEntryRunnable = this::resetNumberEntry;
    /**
     * Set by KitchenRunnable after each reload and run from onPageFinished, so page scripts only
     * execute once the new document exists.
     */
    public Runnable pageLoadedScripts;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The kitchen type is shared through the application, so it is only initialised when
        // absent; a failed lookup is logged, and an empty KitchenType is the final fallback so
        // later getServiceType calls have an object to work on.
        if (getApp().getKitchenType() == null) {
            try {
                getApp().setKitchenType(PBKDSUtils.getKDSes().get(KITCHEN_TYPE_PORT));
            } catch (Exception e) {
                Log.e("GalmeLor", e.toString(), e);
            }
            if (getApp().getKitchenType() == null) {
                getApp().setKitchenType(new KitchenType());
            }
        }

        // Only on first creation, not after recreation from saved state: KDSes are started, the
        // service type is taken from the launching intent, crashes are handled and the module
        // preference is persisted.
        if (savedInstanceState == null) {
            PBKDSUtils.startKDSes(getApp());

            if (getIntent() != null && getIntent().getExtras() != null) {
                // If the extra is missing from an existing bundle, the cast yields null; any
                // non-pickup value is overwritten with preparing further down.
                getApp().getKitchenType().setServiceType((KitchenType.KitchenServiceType) getIntent().getExtras().getSerializable("bundle_kitchen_type"));
            }

            new LoadUsersTask(this, getApp().getTerminalShortId()).start();

            handleCrashes();
            Preferences preferences = Preferences.getPreferences();

            if (preferences != null) {
                // Stores the pickup module index when the service type is pickup, and the kitchen
                // index for every other type.
                preferences.setModule((getApp().getKitchenType().getServiceType()== KitchenType.KitchenServiceType.pickup ? Module.pickup.getIndex() : Module.kitchen.getIndex())).persist();
            }
        }

        PBDisplayUtils.lockOrientation(this);
        startServices();
        GalmelorApplication posb = getApp();
        webView = findViewById(R.id.webview);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webInterface = new KitchenWebInterface(getApp(), this);
        // Exposes webInterface to page scripts under the name "Android"; it is what holds the
        // scroll value read back after a reload.
        webView.addJavascriptInterface(webInterface, "Android");

        // Pickup mode shows only the web page: the filter button and menu are hidden, and the
        // settings button appears only after a tap in its corner.
        if(getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup){
            addSettingsButton();
            KitchenConfigInterface<Order> config = new KitchenPickupHTMLConfig(this);
            ordersHandler = new KitchenOrdersHandler(posb, this, posb.getKitchenType(), config, config.getHandler());

            mainFiltersButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getContentView().getLayoutParams();
            // RelativeLayout treats an anchor of 0 as false, so this clears the LEFT_OF placement
            // and lets the content view take the space of the hidden menu.
            lp.addRule(RelativeLayout.LEFT_OF, 0);
            findViewById(R.id.menu_layout).setVisibility(View.GONE);
            webView.setOnTouchListener(viewTouchListener);
            // The settings button is visible at first and is hidden 3 seconds later; the hint
            // popup tells the user how to bring it back.
            viewToHide.postDelayed(this::hideViewToHide, 3000);
            showHintPopup(getString(R.string.exit_hint), viewToHide);
            if (orderReceiver != null) {
                IntentFilter filter = new IntentFilter();
                // The filter has no actions, so this receiver matches no broadcasts in pickup
                // mode.
                ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            }
        }else{
            // Every non-pickup screen starts in preparing, which matches main filter 0 and
            // previousMainFilter.
            getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.preparing);
            KitchenConfigInterface<Order> config = new KitchenHTMLConfig(this);
            ordersHandler = new KitchenOrdersHandler(posb, this, posb.getKitchenType(), config, config.getHandler());

            // The item order matters: onSecondaryFilterSelected maps index 0 to the summary
            // toggle, 1 and 2 to the scroll arrows, and updateOrdersCounter reads index 3 as the
            // counter.
            List<KitchenSecondaryFilterObject> items = new ArrayList<>();
            items.add(new KitchenSecondaryFilterObject(KitchenSecondaryFilterObject.KitchenObjectType.summary, R.drawable.kitchen_summary_white, getString(R.string.calc_active_orders)));
            items.add(new KitchenSecondaryFilterObject(KitchenSecondaryFilterObject.KitchenObjectType.arrow, R.drawable.kitchen_arrow_right, null));
            items.add(new KitchenSecondaryFilterObject(KitchenSecondaryFilterObject.KitchenObjectType.arrow, R.drawable.kitchen_arrow_left, null));
            items.add(new KitchenSecondaryFilterObject(KitchenSecondaryFilterObject.KitchenObjectType.ordersCounter, 0, ordersHandler.getOrders().size() + ""));

            secondaryFilterAdapter = new SecondaryFilterAdapterKitchen(this, items);
            getFiltersListView().setAdapter(secondaryFilterAdapter);

            findViewById(R.id.button_settings).setVisibility(View.VISIBLE);
            findViewById(R.id.button_settings).setOnClickListener(view -> onSettingsButtonClicked(view));

            ((TextView) mainFiltersButton.findViewById(R.id.title_label)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
            ((TextView) mainFiltersButton.findViewById(R.id.title_label)).setTextColor(getResources().getColor(R.color.white));
            if (orderReceiver != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_weight");
                filter.addAction("notification_data");
                ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                // Scale threads are started only when orderReceiver exists, because their weights
                // arrive through the action_weight broadcast it listens for.
                for(Device device : PBLDeviceUtils.getSelectedScale(getApp().getTerminalShortId())){
                    PBLDeviceUtils.startDeviceThread(getApp(), device);
                }
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE, together with clearCache in KitchenRunnable, makes each reload render the
        // freshly built HTML.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The user-agent string becomes just the device language code, for example "en", which the
        // page can read from its navigator.
        webView.getSettings().setUserAgentString(Locale.getDefault().getLanguage());
        webView.getSettings().setSaveFormData(false);

        // Remote WebView debugging is turned on only for dev builds.
        if (AppBuildType.dev == POSlibApp.getBuildType()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setFocusable(false);
        webView.setFocusableInTouchMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After a refresh this hides the wait dialog shown by refreshPage and
                // KitchenRunnable, then applies the scroll and order count scripts.
                super.onPageFinished(webView, url);
                Log.d("GalmeLor", "onPageFinished");
                hideProgressDialog();
                if (pageLoadedScripts != null) {
                    pageLoadedScripts.run();
                }
            }
        });
        addRightTopClock();

        new LoadUsersTask(this, getApp().getTerminalShortId()).start();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // swallow all key events so the web view does not react to them itself
        webView.setOnKeyListener((view, i, keyEvent) -> {

            return true;
        });
        // The first refresh runs on the shared scheduler 500 ms after creation, not on the UI
        // thread; refreshPage therefore sends its UI work back through runOnUiThread and
        // getHandler.
        getApp().getScheduleTaskExecutor().schedule(this::refreshPage, 500, TimeUnit.MILLISECONDS);
        // Registers this activity for offset time changes, which arrive in refreshTime; onDestroy
        // clears the listener again.
        PBLDateUtils.setListener(this);

        IntentFilter filterScreenshot = new IntentFilter();
        filterScreenshot.addAction("action_get_screenshot");
        ContextCompat.registerReceiver(this, globalReceiver, filterScreenshot, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int getContentResId() {
        return R.layout.activity_kitchen;
    }

    @Override
    public boolean isKitchen() {
        return true;
    }

    @Override
    public KitchenViewModel getViewModel() {
        // ViewModelProvider scoped to this activity hands back the same KitchenViewModel on each
        // call, so repeated calls share state.
        return new ViewModelProvider(this).get(KitchenViewModel.class);
    }

    @Override
    public int getMainFiltersIconResId() {
        return R.drawable.progress_status_kitchen_all;
    }

    @Override
    public MainFiltersFragment getMainFiltersFragmentInstance() {
        return mainFiltersFragment;
    }

    @Override
    public MainFiltersFragment getAdditionalFiltersFragmentInstance() {
        return null;
    }

    @Override
    public List<String> getMainFiltersTitles() {
        return Arrays.asList(getResources().getStringArray(R.array.main_filter_kitchen));
    }

    @Override
    public int[] getSecondaryFiltersIcons() {
        // Four icons, one for each secondary filter position; only the first has a drawable.
        return new int[]{R.drawable.ic_tables, 0, 0, 0};
    }

    @Override
    public List<String> getSecondaryFiltersTitles() {
        // Returns an empty list; 3 is only the initial capacity.
        return new ArrayList<>(3);
    }

    @Override
    public int getSelectedAdditionalFilter() {
        return selectedMainFilterAdditional;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSecondaryFilterSelected(int which) {
        super.onSecondaryFilterSelected(which);
        // Indexes follow the items built in onCreate: 0 is the summary toggle, which refreshes
        // with takenOnly flipped, while 1 and 2 only scroll the current page.
        if (which == 0) {
            takenOnly = !takenOnly;
            refreshPage();
        } else if (which == 1) {
            // On API 19 and above the script is evaluated directly; older versions run it through
            // a javascript: URL.
            if (PBLUtils.isApi19Above())
                webView.evaluateJavascript("javascript:scrollForward()", null);
            else
                webView.loadUrl("javascript:scrollForward()");
        } else if (which == 2) {
            if (PBLUtils.isApi19Above())
                webView.evaluateJavascript("javascript:scrollBackward()", null);
            else
                webView.loadUrl("javascript:scrollBackward()");
        }
    }

    public final void runScript(String script) {
        webView.evaluateJavascript(script, null);
    }

    @Override
    public KitchenType getKitchenType() {
        return getApp().getKitchenType();
    }

    @Override
    public AbstractHandler<Order> getKitchenHandler() {
        return ordersHandler;
    }

    public void refreshOrderItemsCount(final int count) {
        // Posted to the UI handler because the counter belongs to the adapter, and this may be
        // called from the refresh path.
        getHandler().post(() -> updateOrdersCounter(count));
    }

    /**
     * Does nothing in pickup mode, where secondaryFilterAdapter is never created. Position 3 is
     * the counter added in onCreate; notifyDataSetChanged runs only when the shown number actually
     * changes, so with "12" showing, a count of 12 causes no redraw.
     */
    public final void updateOrdersCounter(int count) {
        if (secondaryFilterAdapter != null) {
            KitchenSecondaryFilterObject item = secondaryFilterAdapter.getItem(3);
            if (item != null && Integer.parseInt(item.text) != count && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.ordersCounter) {
                item.text = String.valueOf(count);
                secondaryFilterAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAdditionalFilterSelected(int which, String title) {

    }

    public KitchenWebInterface getWebInterface() {
        return webInterface;
    }

    @SuppressLint("NewApi")
    public void hideProgressDialog() {
        hideLoadingDialog();
    }

    public final void showWaitDialog() {
        // Guards against showing a dialog for an activity that has already been destroyed, since
        // refreshPage can be triggered late from the scheduler.
        if (!isDestroyed()) {
            showLoadingDialog(getString(R.string.login_task_please_wait));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the handler detached from the shared
        // KitchenBroadcastReceiver so later order events no longer reach this activity.
        webView.destroy();
        getApp().getKitchenBroadcastReceiver().unregister(ordersHandler);
        // Drops any pending hide of the settings button, so it cannot fire after destruction.
        getHandler().removeCallbacks(hideViewRunnable);

        ordersHandler = null;
        webInterface = null;
        mainFiltersFragment = null;
        PBLDateUtils.setListener(null);
        // orderReceiver is unregistered in every mode, which matches both branches that
        // register it in onCreate.
        if (orderReceiver != null) {
            unregisterReceiver(orderReceiver);
        }
        unregisterReceiver(globalReceiver);
    }

    public final void refreshIfClockSkewed() {
        // Only an offset greater than 60 * 1000 = 60000 triggers a refresh; a negative offset or
        // one of exactly 60000 does not.
        if (PBLDateUtils.getDeviceServerOffset() > 60 * 1000) {
            refreshPage();
        }
    }

    @Override
    public void refreshTime() {
        // Posted to the UI handler so the skew check and any refresh it starts begin there,
        // whatever thread reported the time change.
        getHandler().post(this::refreshIfClockSkewed);
    }

    @Override
    public boolean refreshBean(final String javascript, final UUID id) {
        // Runs the given script on the UI thread and always reports success; the id is not used.
        getHandler().post(() -> runScript(javascript));
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void refreshPage() {
        if (!isDestroyed()) {
            runOnUiThread(this::showWaitDialog);

            // Reattaches ordersHandler to the shared receiver when it has no kitchen activity,
            // which loads its orders again before the page is built.
            if (getApp().getKitchenBroadcastReceiver().getKitchenActivity() == null) {
                getApp().getKitchenBroadcastReceiver().registerAndRefresh(ordersHandler);
            }
            // Returns early if the WebView was never set, so no HTML is built without a view to
            // show it.
            if (webView == null) {
                return;
            }
            Log.e(LOG_TAG, "refreshing page");

            String html;
            int ordersSize;

            // Holding the ordersHandler lock keeps its order list from changing while it is
            // rebuilt, turned into HTML and counted, so html and ordersSize describe the same
            // list.
            synchronized (ordersHandler) {
                // The taken view rebuilds from the database rather than from the receiver. It
                // clears the list, loads active taken orders sorted newest first that are not
                // deposit, cancelled deposit, refunded or rejected, refreshes their items, and
                // passes only orders that KitchenType supports for the taken list to orderChanged.
                if (ordersHandler.getKitchenType().getServiceType() == KitchenType.KitchenServiceType.taken) {
                    ordersHandler.getOrders().clear();
                    List<Order> dbOrders = OrderTableWelroRia.get("progress_status='" + ProgressStatus.taken
                            + "' AND active=1 AND status!='" + Status.deposit + "' AND status!='"
                            + Status.deposit_cancelled + "' AND status!='" + Status.refunded + "' AND status!='"
                            + Status.rejected + "'", "created_at DESC", 10, 0);

                    for (Iterator<Order> iterator = dbOrders.iterator(); iterator.hasNext(); ) {
                        Order order = iterator.next();
                        KitchenBroadcastReceiver.refreshOrderItems(order, getApp());

                        if (!KitchenType.supportsKitchenOrdersListTaken(order)) {
                            // Dropping unsupported orders from dbOrders keeps them out of the
                            // handler; they never reach orderChanged.
                            iterator.remove();
                        } else {
                            ordersHandler.orderChanged(order, false);
                        }
                    }
                } else {
                    getApp().getKitchenBroadcastReceiver().refreshOrders(ordersHandler, false);
                }

                html = ordersHandler.makeHTML(takenOnly);
                ordersSize = ordersHandler.getOrders().size();
            }

            // The reload is posted to the UI handler because the WebView must be used from there,
            // while this method may run on the scheduler thread.
            getHandler().post(new KitchenRunnable(html, ordersSize));
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDeviceResult(String action, Intent intent) {
        // Only weight broadcasts are handled. A missing extra defaults to 0, so it is ignored like
        // any other non-positive weight, while a positive one is rounded by PBLUtils before being
        // sent to the page.
        if (action.equals("action_weight")) {
            double weight = intent.getDoubleExtra("bundle_weight", 0);
            if (weight > 0) {
                if (PBLUtils.isApi19Above()) {
                    webView.evaluateJavascript("javascript:weightReceived(" + PBLUtils.roundWeight(weight) + ")", null);
                } else {
                    webView.loadUrl("javascript:weightReceived(" + PBLUtils.roundWeight(weight) + ")");
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only pickup mode runs full screen, so only there is the navigation bar hidden again
        // whenever focus changes.
        if (getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            hideNavigationBar(hasFocus);
        }
    }

    /**
     * Reveals the hidden settings button when a touch is released inside a bottom-right area the
     * size of that button. For example, with a 1080x1920 WebView and a 150x150 button, x must
     * exceed 930 and y must exceed 1770. Returning false lets the WebView still handle the touch.
     */
    public final View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (viewToHide != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() > (webView.getWidth() - viewToHide.getWidth()) && (event.getY() > (webView.getHeight() - viewToHide.getHeight()))) {
                        showHiddenView();

                        // Restarts the 3 second hide timer so repeated taps keep the button
                        // visible.
                        getHandler().removeCallbacks(hideViewRunnable);
                        getHandler().postDelayed(hideViewRunnable, 3000);
                    }
                }
            }
            return false;
        }
    };

    public final void addRightTopClock() {
        TextClock textClock = new TextClock(this);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.kitchen_clock);
        // Converts 50 density-independent pixels to pixels using the 160 dpi baseline; at 320 dpi
        // this gives 100 px. The padding below uses the same formula for 10 dp.
        int pixels = 50 * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;

        if (drawable != null) {
            drawable.setBounds(0, 0, pixels, pixels);
        }
        textClock.setCompoundDrawables(null, drawable, null, null);
        textClock.setTextColor(getResources().getColor(R.color.white));
        // A single-argument setTextSize is read in scaled pixels.
        textClock.setTextSize(25);
        textClock.setGravity(Gravity.CENTER);
        textClock.setPadding(0, 10 * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT, 0, 0);

        replaceRightTopCornerView(textClock);
    }

    public final void addSettingsButton() {
        Button button = new Button(this);
        button.setBackgroundResource(R.drawable.button_settings);
        button.setOnClickListener(this::onPickupSettingsClicked);
        replaceRightBottomCornerView(button);
        // Makes this button the view that the touch listener shows and the hide timer hides.
        viewToHide = button;
    }

    public final void onPickupSettingsClicked(View v) {
        // Cancels the pending hide so the button stays visible while settings are open; the result
        // callbacks hide it when control returns.
        getHandler().removeCallbacks(hideViewRunnable);
        openSettings();
    }

    public final void resetNumberEntry() {
        numberEntryActive = false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A numpad 0 pressed while no number is being typed starts a three-character entry that
        // expires after 5 seconds. Numpad keys 0 to 9 have codes 144 to 153, so keyCode - 144 is
        // the digit. Pressing 0, 1 and 2 builds "012" and calls nextStatusByIndex(12). With no
        // entry active, numpad 1 to 9 send their digit at once.
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_0 && !numberEntryActive) {
            numberEntryActive = true;
            numberBuffer = "0";

            getHandler().removeCallbacks(resetNumberEntryRunnable);
            getHandler().postDelayed(resetNumberEntryRunnable, 5000);
        } else if (keyCode > 143 && keyCode < 154) {
            if (numberEntryActive) {
                // A numpad 0 pressed during an entry falls into this branch and is appended as the
                // digit 0.
                numberBuffer += keyCode - 144;

                if (numberBuffer.length() == 3) {
                    if (PBLUtils.isApi19Above()) {
                        webView.evaluateJavascript("javascript:nextStatusByIndex(" + Integer.valueOf(numberBuffer) + ")", null);
                    } else {
                        webView.loadUrl("javascript:nextStatusByIndex(" + Integer.valueOf(numberBuffer) + ")");
                    }

                    // Clearing both fields after the call lets the next numpad 0 start a new
                    // entry; a timeout clears only the flag, and numberBuffer is reset when the
                    // next entry starts.
                    numberEntryActive = false;
                    numberBuffer = "";
                }
            } else {
                if (PBLUtils.isApi19Above()) {
                    webView.evaluateJavascript("javascript:nextStatusByIndex(" + (keyCode - 144) + ")", null);
                } else {
                    webView.loadUrl("javascript:nextStatusByIndex(" + (keyCode - 144) + ")");
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT) {
            if (PBLUtils.isApi19Above()) {
                webView.evaluateJavascript("javascript:scrollBackward()", null);
            } else {
                webView.loadUrl("javascript:scrollBackward()");
            }
        } else if (keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
            if (PBLUtils.isApi19Above()) {
                webView.evaluateJavascript("javascript:scrollForward()", null);
            } else {
                webView.loadUrl("javascript:scrollForward()");
            }
        }

        // Every key-up is reported as consumed, numpad or not.
        return true;
    }

    private void onSettingsButtonClicked(View v) {
        openSettings();
    }

    private void openSettings() {
        Intent intent = new Intent(getCurrentFragmentActivity(), SettingsActivity.class);
        // Tells SettingsActivity which screen opened it, by the simple class name of the current
        // fragment activity.
        intent.putExtra("bundle_activity", getCurrentFragmentActivity().getClass().getSimpleName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // In pickup mode, settings open in immersive mode and for a result, so either callback can
        // hide the settings button again; other modes start settings without a result.
        if (getApp().getKitchenType().getServiceType() == KitchenType.KitchenServiceType.pickup) {
            intent.setAction("action_immersive_mode");
            openActivityForResult(intent, SettingsActivity.class, KitchenActivity.this::onSettingsResultReceived, KitchenActivity.this::onSettingsResultCancelled);
        } else {
            startActivity(intent);
        }
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    public final void onSettingsResultCancelled(Intent data) {
        hideViewToHide();
    }

    public final void onSettingsResultReceived(Intent data) {
        hideViewToHide();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // The orientation is locked before super.onStart, as it is in onCreate.
        PBDisplayUtils.lockOrientation(this);
        super.onStart();
    }

    @Override
    public void setFinished(int size, int min) {
        ordersHandler.checkOrderSize(size, min);
    }

    @Override
    public void onFiltersChanged() {
        // Runs only when the main filter index differs from the last one applied. Indexes 0 to 5
        // map to preparing, enqueued, in_progress, completing, taken and put_off, and each change
        // ends in a refresh.
        if (previousMainFilter != selectedMainFilter && getApp().getKitchenType() != null) {
            KitchenSecondaryFilterObject item = null;
            if (secondaryFilterAdapter != null && secondaryFilterAdapter.getCount() > 0) {
                // Position 0 is the summary item; its active flag controls whether it can be used
                // under the chosen filter.
                item = secondaryFilterAdapter.getItem(0);
            }
            if (selectedMainFilter == 0) {
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.preparing);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = true;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            } else if (selectedMainFilter == 1) {
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.enqueued);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = true;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            } else if (selectedMainFilter == 2) {
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.in_progress);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = true;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            } else if (selectedMainFilter == 3) {
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.completing);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = true;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            } else if (selectedMainFilter == 4) {
                // Taken is the one filter that deactivates the summary item and resets takenOnly,
                // because refreshPage builds the taken list from the database.
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.taken);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = false;
                    takenOnly = false;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            } else if (selectedMainFilter == 5) {
                getApp().getKitchenType().setServiceType(KitchenType.KitchenServiceType.put_off);
                if (item != null && item.objectType == KitchenSecondaryFilterObject.KitchenObjectType.summary) {
                    item.active = true;
                    secondaryFilterAdapter.notifyDataSetChanged();
                }
            }

            refreshPage();
            // Recorded after the refresh, so choosing the same filter again causes no further
            // reload.
            previousMainFilter = selectedMainFilter;
        }
    }

    /**
     * Carries HTML and an order count built together under the ordersHandler lock to the UI
     * thread, so both describe the same order list.
     */
    public class KitchenRunnable implements Runnable {
        public final int ordersSize;
        public final String html;

        public KitchenRunnable(String html, int ordersSize) {
            this.ordersSize = ordersSize;
            this.html = html;
        }

        @Override
        public void run() {
            // Skips the reload when no HTML was built or the activity has been destroyed.
            if (html != null) {
                if (!isDestroyed()) {
                    reloadPageWithScroll();
                }
            }
        }

        public final void reloadPageWithScroll() {
            showLoadingDialog(getString(R.string.login_task_please_wait));

            if (PBLUtils.isApi19Above()) {
                // Asks the current page for its scroll position before it is replaced; the value
                // is read back from webInterface once the new page has loaded.
                webView.evaluateJavascript("javascript:getScroll()", null);
            } else {
                webView.loadUrl("javascript:getScroll()");
            }
            // Loading about:blank and clearing history and cache discards the old document before
            // the new HTML is loaded from a string with no base URL.
            webView.loadUrl("about:blank");
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

            // Run by onPageFinished, once the new HTML has loaded and webInterface holds the
            // scroll the old page reported.
            pageLoadedScripts = () -> {
                if (PBLUtils.isApi19Above()) {
                    webView.evaluateJavascript("javascript:setScroll(" + webInterface.getScroll() + ")", null);
                    webView.evaluateJavascript("javascript:setOrdersSize(" + ordersSize + ")", null);
                } else {
                    webView.loadUrl("javascript:setScroll(" + webInterface.getScroll() + ")");
                    webView.loadUrl("javascript:setOrdersSize(" + ordersSize + ")");
                }
            };

            // The counter is updated as soon as the reload starts; it does not wait for the page
            // to finish.
            refreshOrderItemsCount(ordersSize);
        }
    }
}
