/*
 * Drives a customer-facing display by turning display events into fragments placed in the left,
 * right and center frames of a host reached through ClientDisplayHelperInterface, while a WebView
 * shows the HTML built by PresentationHandler. Events arrive either as sticky EventBus posts or as
 * local broadcasts carrying a serialized event, and both paths end in showEvent. initHelper must
 * run once the host's WebView and fragment manager exist: it loads the page, registers the
 * receiver, starts the Bluetooth server when allowed, replays the last event and subscribes to
 * EventBus; destroy undoes those registrations. The last event, its source terminal and the slide
 * index are kept in static fields, so a helper created later for a new host can resume where the
 * previous one stopped.
 */
package org.velterix.galmelor.utils.helpers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.MerchantCredential;
import com.galmelor.poslib.helpers.CFDEvent;
import com.galmelor.poslib.kitchen.KitchenType;
import com.galmelor.poslib.sync.ClientDisplayBTServer;
import com.galmelor.poslib.utils.CFDInfoContainer;
import com.galmelor.poslib.utils.PBLDeviceUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.velterix.galmelor.GalmelorApplication;
import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.ClientDisplayActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.adapters.kitchen.AbstractHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayBLIKFragment;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayItemDetailsFragment;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayLogoFragment;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayMultipleIngredientsFragment;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayOrderDetailsFragment;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayTipFragment;

public class ClientDisplayHelper implements Constants, KitchenServerWebInterface {
    public final GalmelorApplication app;
    public final ClientDisplayHelperInterface display;
    public ClientDisplayBTServer btServer;
    /**
     * Time in milliseconds of the latest showEvent call; checkIdleTimeout compares against it.
     */
    public long lastEventTime;
    /**
     * Bound to the main looper, so the delayed idle checks, slide refreshes and sticky-event
     * removals all run on the UI thread.
     */
    public final Handler handler;
    /**
     * Static so that it outlives this helper; refreshPage writes it and the constructor reads it
     * back into a new PresentationHandler.
     */
    public static int currentSlide = 0;
    /**
     * The last shown event, static so initHelper on a later helper can replay it; cleared by
     * clearAllFragments so a finished or idle display is not restored.
     */
    public static CFDInfoContainer pendingEvent;
    /**
     * Terminal id that sent pendingEvent, kept beside it so the replay addresses the same
     * terminal.
     */
    public static String lastTerminalShortId;
    public final PresentationHandler presentationHandler;
    public final KitchenType kitchenType;

    public ClientDisplayHelper(GalmelorApplication app, KitchenType kitchenType, ClientDisplayHelperInterface display) {
        this.app = app;
        this.display = display;
        handler = new Handler(Looper.getMainLooper());
        this.kitchenType = kitchenType;
        // This helper is passed as the handler's KitchenServerWebInterface, and the saved static
        // slide is restored right after so the slideshow continues rather than restarting.
        presentationHandler = new PresentationHandler(app, this, true, kitchenType.getChannel(), kitchenType);
        presentationHandler.setCurrentSlide(currentSlide);
    }

    /**
     * Registered in initHelper and unregistered in destroy; each action is matched by string, and
     * unknown actions fall through untouched.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(ClientDisplayHelper.class.getSimpleName(), "onReceive: " + action + " " + display.isWorking());
            // While the host is not working every broadcast is dropped, including Bluetooth state
            // changes, so the server is neither started nor stopped during that time.
            if (!display.isWorking()) {
                return;
            }
            if ("action_cfd_event".equals(action)) {
                handleIntent(intent);
            } else if ("action_cfd_default_text".equals(action)) {
                if (presentationHandler != null) {
                    presentationHandler.setDefaultText(PBLPreferencesUtils.isDefaultText());
                }
            } else if ("action_cfd_show_images".equals(action)) {
                // When no item details fragment is attached, the getter returns a new instance, so
                // this setting reaches a fragment that is not on screen.
                getItemDetailsFragment().setAvatarVisible(PBLPreferencesUtils.isShowImages());
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    // A server is started only if none exists or the existing one has stopped, so
                    // repeated "enabled" broadcasts do not start a second one.
                    if (btServer == null || !btServer.isRunning()) {
                        btServer = new ClientDisplayBTServer(app);
                        btServer.start();
                    }
                } else if (btServer != null) {
                    btServer.stopServer();
                    btServer = null;
                }
            }
        }
    };

    /**
     * Removes the six fragment types by their class-name tags, leaving the frames empty; with
     * pendingEvent cleared, a later initHelper has nothing to replay.
     */
    public void clearAllFragments() {
        removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
        removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
        removeFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
        removeFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
        removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
        removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        pendingEvent = null;
    }

    /**
     * The receiver is unregistered whether or not the display still reports working, as
     * initHelper registered it unconditionally; a failure here is logged and must not stop the
     * Bluetooth server from shutting down.
     */
    public void destroy() {
        try {
            app.unregisterReceiver(receiver);
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            Log.e(ClientDisplayHelper.class.getSimpleName(), e.toString(), e);
        }
        if (btServer != null) {
            btServer.stopServer();
            btServer = null;
        }
    }

    @Override
    public AbstractHandler getKitchenHandler() {
        return presentationHandler;
    }

    @Override
    public KitchenType getKitchenType() {
        return kitchenType;
    }

    public PresentationHandler getPresentationHandler() {
        return presentationHandler;
    }

    /**
     * Being sticky, an event posted before registration is delivered the moment initHelper
     * registers; it is shown with this device's own terminal id and dropped from the sticky store
     * after 500 ms so later registrations do not show it again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(CFDInfoContainer container) {
        Log.d(ClientDisplayHelper.class.getSimpleName(), "handleEvent: " + display.isWorking() + " " + display.getActivity().getSimpleName());
        showEvent(container, app.getTerminalShortId());
        handler.postDelayed(() -> EventBus.getDefault().removeStickyEvent(container), 500);
    }

    /**
     * The WebViewClient is set before the page is loaded so that onPageFinished fires and starts
     * the refreshPage loop for the loaded HTML.
     */
    public void initHelper() {
        display.getWebView().setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(ClientDisplayHelper.class.getSimpleName(), "onPageFinished");
                refreshPage();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

            }
        });
        display.getWebView().loadDataWithBaseURL(null, presentationHandler.makeHTML(false), "text/html", "utf-8", null);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_cfd_event");
        intentFilter.addAction("action_cfd_default_text");
        intentFilter.addAction("action_cfd_show_images");
        // Bluetooth state changes are listened for only when the host allows Bluetooth; otherwise
        // btServer stays null and the tip and BLIK fragments receive a null server.
        if (display.isBtEnabled()) {
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        // Registered without export, so the cfd actions are only accepted from within this app.
        ContextCompat.registerReceiver(app, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (display.isBtEnabled() && BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            btServer = new ClientDisplayBTServer(app);
            btServer.start();
        }
        // Replay happens only when PBLDeviceUtils.isCFD accepts this device's terminal id; the
        // stored sender id is preferred so tip and BLIK fragments are pointed back at the terminal
        // that started the event.
        if (PBLDeviceUtils.isCFD(app.getTerminalShortId())) {
            if (pendingEvent != null) {
                showEvent(pendingEvent, lastTerminalShortId != null ? lastTerminalShortId : app.getTerminalShortId());
            }
        }
        // Registering last means a sticky event delivered here is shown after the page, receiver
        // and Bluetooth server are set up, so the fragments get the server if it could start.
        EventBus.getDefault().register(this);
    }

    /**
     * The BLIK fragment is cleared before it is removed; the removal commits immediately, so a
     * later findFragmentByTag in the same call no longer finds it, and it still runs after the
     * host has saved its state.
     */
    public final void removeFragmentByTag(String tag) {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            if (fragment instanceof ClientDisplayBLIKFragment) {
                ((ClientDisplayBLIKFragment) fragment).clear();
            }
            display.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * Each fragment getter reuses the instance found under its class-name tag, or creates a new
     * one; showFragment adds new instances under that same tag, so the next lookup finds them.
     */
    public final ClientDisplayBLIKFragment getBlikFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayBLIKFragment) {
            return (ClientDisplayBLIKFragment) fragment;
        } else {
            return new ClientDisplayBLIKFragment();
        }
    }

    public final ClientDisplayItemDetailsFragment getItemDetailsFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayItemDetailsFragment) {
            return (ClientDisplayItemDetailsFragment) fragment;
        } else {
            return new ClientDisplayItemDetailsFragment();
        }
    }

    public final ClientDisplayLogoFragment getLogoFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayLogoFragment) {
            return (ClientDisplayLogoFragment) fragment;
        } else {
            return new ClientDisplayLogoFragment();
        }
    }

    public final ClientDisplayMultipleIngredientsFragment getMultipleIngredientsFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayMultipleIngredientsFragment) {
            return (ClientDisplayMultipleIngredientsFragment) fragment;
        } else {
            return new ClientDisplayMultipleIngredientsFragment();
        }
    }

    public final ClientDisplayOrderDetailsFragment getOrderDetailsFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayOrderDetailsFragment) {
            return (ClientDisplayOrderDetailsFragment) fragment;
        } else {
            return new ClientDisplayOrderDetailsFragment();
        }
    }

    public final ClientDisplayTipFragment getTipFragment() {
        Fragment fragment = display.getSupportFragmentManager().findFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
        if (fragment instanceof ClientDisplayTipFragment) {
            return (ClientDisplayTipFragment) fragment;
        } else {
            return new ClientDisplayTipFragment();
        }
    }

    /**
     * The event text comes from the "bundle_object" extra and the sender from "terminal_short_id";
     * a broadcast without extras is ignored, and any parse or display failure is logged and the
     * event dropped.
     */
    public final void handleIntent(Intent intent) {
        try {
            if (intent.getExtras() == null) {
                return;
            }
            String strEvent = intent.getExtras().getString("bundle_object");
            String terminalShortId = intent.getExtras().getString("terminal_short_id");
            final CFDInfoContainer containerInfo = CFDEvent.parseContent(strEvent);
            showEvent(containerInfo, terminalShortId);
        } catch (Exception e) {
            Log.e(ClientDisplayActivity.class.getSimpleName(), e.toString(), e);
        }
    }

    @Override
    public boolean refreshBean(String js, UUID uuid) {
        Log.d(ClientDisplayHelper.class.getSimpleName(), "refreshBean " + display.getActivity().getSimpleName());
        if (display.getWebView() != null && display.isWorking()) {
            if (PBLUtils.isApi19Above()) {
                display.getWebView().evaluateJavascript(js, null);
            } else {
                display.getWebView().loadUrl(js);
            }
            Log.d(ClientDisplayHelper.class.getSimpleName(), "evaluateJavascript: " + js + ", " + display.getActivity().getSimpleName());
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void refreshPage() {
        Log.d(ClientDisplayHelper.class.getSimpleName(), "refreshPage " + display.isWorking() + " " + display.getActivity().getSimpleName());
        if (display.isWorking()) {
            currentSlide = presentationHandler.getCurrentSlide();
            int slideTimeout = presentationHandler.getSlideMessage();
            if (slideTimeout > 0) {
                Log.d(ClientDisplayHelper.class.getSimpleName(), "Timeout:" + slideTimeout);
                getHandler().postDelayed(this::refreshPage, slideTimeout);
            }
        }
    }

    private Handler getHandler() {
        return handler;
    }

    /**
     * The event and its sender are stored before dispatch so that they can be replayed later; each
     * branch shows its own fragments and removes the others by tag, and an event matching no
     * branch only updates these fields and the timer.
     */
    public final void showEvent(CFDInfoContainer container, String terminalShortId) {
        lastEventTime = System.currentTimeMillis();
        pendingEvent = container;
        lastTerminalShortId = terminalShortId;
        Log.d(ClientDisplayHelper.class.getSimpleName(), "onReceiveEvent: " + container.getEvent() + " " + display.getActivity().getSimpleName());
        if (container.getEvent() == CFDEvent.item_show) {
            ClientDisplayOrderDetailsFragment orderDetailsFragment = getOrderDetailsFragment();
            orderDetailsFragment.setOrder(container.getOrder());
            showFragment(orderDetailsFragment, R.id.left_frame);

            ClientDisplayItemDetailsFragment fragment = getItemDetailsFragment();
            // An event may carry either a single item or an item set; the item takes priority when
            // both are present.
            fragment.setItem(container.getItem() != null ? container.getItem() : container.getItemSet());
            showFragment(fragment, R.id.right_frame);
            // Views are refreshed after showFragment so that a newly added fragment already has
            // its views when refreshed.
            fragment.refreshViews();

            removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        } else if (container.getEvent() == CFDEvent.multiple_ingredients_show) {
            ClientDisplayMultipleIngredientsFragment fragment = getMultipleIngredientsFragment();
            fragment.setOrderItem(container.getOrderItem());
            fragment.setPosition(container.getPosition());
            showFragment(fragment, R.id.center_frame);
            // The ingredient position is applied after the fragment is shown so the refresh can
            // target its views.
            fragment.refreshView(container.getIngredientPosition());

            removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        } else if (container.getEvent() == CFDEvent.order_completed) {
            // After a completed order nothing is left to replay, so a new helper starts with an
            // empty display.
            clearAllFragments();
            pendingEvent = null;
        } else if (container.getEvent() == CFDEvent.tip_show && PBLPreferencesUtils.isShowTip()) {
            ClientDisplayTipFragment fragment = getTipFragment();
            fragment.setOrder(container.getOrder());
            fragment.setTerminalShortIdSource(terminalShortId);
            fragment.setServer(btServer);
            // The customer chooses the tip here; in tip_server_selected the flag is true and the
            // tip comes from the event instead.
            fragment.setTipFromServer(false);
            showFragment(fragment, R.id.center_frame);

            removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        } else if (container.getEvent() == CFDEvent.tip_server_selected) {
            // With tips turned off this event changes nothing on screen, though it is still stored
            // for replay and restarts the idle timer.
            if (PBLPreferencesUtils.isShowTip()) {
                ClientDisplayTipFragment fragment = getTipFragment();
                fragment.setOrder(container.getOrder());
                fragment.setTerminalShortIdSource(terminalShortId);
                fragment.setServer(btServer);
                fragment.setServerTip(container.getTip());
                fragment.setTipFromServer(true);
                showFragment(fragment, R.id.center_frame);

                removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
            }
        } else if (container.getEvent() == CFDEvent.blik_show) {
            // The BLIK screen is shown only when MerchantCredential.isBlikCredential holds;
            // otherwise the current screen stays.
            if (MerchantCredential.isBlikCredential()) {
                ClientDisplayBLIKFragment fragment = getBlikFragment();
                fragment.setTerminalShortIdSource(terminalShortId);
                fragment.setServer(btServer);
                fragment.setAmount(container.getAmount());
                showFragment(fragment, R.id.center_frame);

                removeFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayOrderDetailsFragment.class.getSimpleName());
                removeFragmentByTag(ClientDisplayLogoFragment.class.getSimpleName());
            }
        } else if (container.getEvent() == CFDEvent.order_show
                || container.getEvent() == CFDEvent.discount_added
                || container.getEvent() == CFDEvent.item_added
                || container.getEvent() == CFDEvent.card_added
                || container.getEvent() == CFDEvent.multiple_ingredients_hide
                || container.getEvent() == CFDEvent.item_hide
                || (container.getEvent() == CFDEvent.tip_show && !PBLPreferencesUtils.isShowTip())) {
            // All of these events show the order summary on the left and the logo on the right, so
            // items added, removed or discounted keep the customer looking at the running order.
            Log.d(ClientDisplayHelper.class.getSimpleName(), "onReceiveEvent: " + container.getEvent() + " " + container.getOrder().isLoyaltyCard() + " " + display.getActivity().getSimpleName());
            ClientDisplayOrderDetailsFragment orderDetailsFragment = getOrderDetailsFragment();
            orderDetailsFragment.setOrder(container.getOrder());
            showFragment(orderDetailsFragment, R.id.left_frame);

            ClientDisplayLogoFragment logoFragment = getLogoFragment();
            showFragment(logoFragment, R.id.right_frame);
            // The loyalty card is checked only for card_added with both a client and a card on the
            // order; every other event in this group, or a card_added lacking either, hides it.
            if (container.getEvent() == CFDEvent.card_added && container.getOrder().getOrderClient() != null && container.getOrder().getOrderClient().getCard() != null) {
                logoFragment.checkLoyaltyCard();
            } else {
                logoFragment.hideLoyaltyCard();
            }

            removeFragmentByTag(ClientDisplayItemDetailsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayMultipleIngredientsFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayTipFragment.class.getSimpleName());
            removeFragmentByTag(ClientDisplayBLIKFragment.class.getSimpleName());
        }
        // 2 * 60 * 1000 = 120000 ms; each event posts its own check, and only the one posted by
        // the newest event can clear, since earlier checks see a later lastEventTime.
        getHandler().postDelayed(() -> checkIdleTimeout(), 2 * 60 * 1000);
    }

    /**
     * A fragment that is already added is left in place; otherwise it replaces whatever occupies
     * the container under its class-name tag, and when the host is not working the transaction is
     * built but never committed, so nothing changes on screen.
     */
    public final void showFragment(Fragment fragment, int containerResId) {
        if (!fragment.isAdded()) {
            String fragmentTag = fragment.getClass().getSimpleName();
            FragmentTransaction ft = display.getSupportFragmentManager().beginTransaction();
            ft.replace(containerResId, fragment, fragmentTag);
            if (display.isWorking()) {
                ft.commitNowAllowingStateLoss();
            }
        }
    }

    // Clears the display when no event has arrived for two minutes.
    public final void checkIdleTimeout() {
        // Example: last event at 0, check run at 121000 ms finds 0 + 120000 below 121000 and
        // clears, unless the host has stopped working.
        if (lastEventTime + 2 * 60 * 1000 < System.currentTimeMillis() && display.isWorking()) {
            clearAllFragments();
        }
    }

    @Override
    public void setFinished(int uid, int stack) {

    }

    /**
     * Host contract: getActivity is used only in log messages, the fragment manager for every
     * transaction, the WebView for the HTML and scripts, isBtEnabled for the Bluetooth server, and
     * isWorking gates broadcasts, commits, scripts and refreshes.
     */
    public interface ClientDisplayHelperInterface {
        BaseOrderActivity getActivity();

        FragmentManager getSupportFragmentManager();

        WebView getWebView();

        boolean isBtEnabled();

        boolean isWorking();
    }
}
