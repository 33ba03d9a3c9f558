/*
 * Runs the customer-facing e-menu screen: a side panel of radio buttons swaps the content area
 * between search, menu, scanner, language, call-waiter and order fragments, while a Cart owned by
 * the current user collects the chosen items. onCreate builds its state from saved instance state,
 * intent extras or stored preferences, and onSaveInstanceState writes it back under the same keys.
 * Card, sync and scan broadcasts reach onDeviceResult, which replaces the cart or marks its items
 * synced and then refreshes the count badge and any visible order fragment. Two handler runnables,
 * a presentation screen saver and an inactivity dialog, are rescheduled by restartScreenSaver on
 * every user interaction. In simple-access mode the scanner and call buttons are hidden and every
 * exit path hands the cart to PBEmenuUtils.addToOrderOnEmenuExit before finishing.
 */
package org.velterix.galmelor.activities.orderactivities.emenu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.android.lockpattern.LockPatternActivity;
import com.galmelor.poslib.db.beans.Cart;
import com.galmelor.poslib.db.beans.CartItem;
import com.galmelor.poslib.db.beans.LoyaltyCard;
import com.galmelor.poslib.db.beans.Menu;
import com.galmelor.poslib.db.beans.Order;
import com.galmelor.poslib.db.beans.Preferences;
import com.galmelor.poslib.db.beans.Room;
import com.galmelor.poslib.db.beans.Table;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.EmenuMode;
import com.galmelor.poslib.enums.EmenuOption;
import com.galmelor.poslib.enums.PaymentType;
import com.galmelor.poslib.enums.ScannedBarcodeType;
import com.galmelor.poslib.enums.Status;
import com.galmelor.poslib.enums.Target;
import com.galmelor.poslib.helpers.ScannedBarcodeTypeContainer;
import com.galmelor.poslib.tasks.LoadUsersTask;
import com.galmelor.poslib.utils.PBLEmenuDisplayUtils;
import com.galmelor.poslib.utils.PBLEmenuUtils;
import com.galmelor.poslib.utils.PBLPreferencesUtils;
import com.galmelor.poslib.utils.PBLUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.PresentationActivity;
import org.velterix.galmelor.activities.SettingsActivity;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.EmenuViewModel;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuLoyaltyCardDialogFragment;
import org.velterix.galmelor.fragments.dialogs.emenu.EmenuRemoveCartDialogFragment;
import org.velterix.galmelor.fragments.emenu.EmenuCallWaiterFragment;
import org.velterix.galmelor.fragments.emenu.EmenuCategoriesFragment;
import org.velterix.galmelor.fragments.emenu.EmenuCoverFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemDetailsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuItemSetDetailsFragment;
import org.velterix.galmelor.fragments.emenu.EmenuLanguageFragment;
import org.velterix.galmelor.fragments.emenu.EmenuMenuFragment;
import org.velterix.galmelor.fragments.emenu.EmenuOrderFragment;
import org.velterix.galmelor.fragments.emenu.EmenuScannerFragment;
import org.velterix.galmelor.fragments.emenu.EmenuSearchFragment;
import org.velterix.galmelor.utils.PBEmenuDisplayUtils;
import org.velterix.galmelor.utils.PBEmenuUtils;
import org.velterix.galmelor.utils.helpers.LanguageContextWrapper;
import org.welroria.generated.EmenuSettingsTableWelroRia;
import org.welroria.generated.OrderTableWelroRia;
import org.welroria.generated.UserTableWelroRia;

public class EmenuActivity extends BaseOrderActivity {
    @BindView(R.id.background_image)
    ImageView backgroundImage;
    @BindView(R.id.emenu_logo)
    ImageView sidePanelLogo;
    @BindView(R.id.settings_emenu)
    RadioGroup group;
    @BindView(R.id.main_layout)
    RelativeLayout mainLayout;
    @BindView(R.id.menu_layout)
    ScrollView menuLayout;
    @BindView(R.id.search)
    RadioButton searchButton;
    @BindView(R.id.menu)
    RadioButton menuButton;
    @BindView(R.id.scanner)
    RadioButton scannerButton;
    @BindView(R.id.lang)
    RadioButton langButton;
    @BindView(R.id.call)
    RadioButton callButton;
    @BindView(R.id.order)
    RadioButton orderButton;
    /**
     * Count badge beside the order button; refreshCart sets its text to the summed item quantity
     * and hides it when that sum is zero.
     */
    @BindView(R.id.order_count)
    TextView orderCountLabel;

    /**
     * Owner passed to every PBLEmenuUtils.createCart call in this class, so a cart rebuilt after a
     * removal, payment or send keeps the same user. It may stay null when the preference lookup in
     * onCreate fails.
     */
    public User user;
    /**
     * Set by the first back press outside simple access and cleared 2 seconds later; a second
     * press while it is still set finishes the activity.
     */
    public boolean exitPending = false;

    public Date getLastCallWaiterDate() {
        return lastCallWaiterDate;
    }

    public void setLastCallWaiterDate(Date lastCallWaiterDate) {
        this.lastCallWaiterDate = lastCallWaiterDate;
    }

    /**
     * Saved and restored under "bundle_object2", so the last call-waiter time survives recreation.
     */
    public Date lastCallWaiterDate;
    /**
     * Saved under "bundle_object1"; in order_emenu mode onCreate overwrites it with the table
     * stored in preferences.
     */
    public Table table;
    /**
     * onCreate creates a cart when none was restored or passed in, and refreshCart, sendCart and
     * the border setup rely on it being set from then on.
     */
    public Cart cart;
    // Reveals the hidden settings button when the bottom-right corner of the side panel is touched.
    public View.OnTouchListener hideViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // viewToHide is looked up in onCreate; until then the listener does nothing.
            if (viewToHide != null) {
                // Hit-tests the bottom-right corner of the panel: with a 300 px wide panel and a
                // 60 px wide settings view, only a touch-down with x above 240 qualifies, and the
                // same rule applies to y and the heights.
                if (event.getAction() == MotionEvent.ACTION_DOWN &&
                        event.getX() > menuLayout.getWidth() - viewToHide.getWidth() &&
                        event.getY() > menuLayout.getHeight() - viewToHide.getHeight()) {
                    showHiddenView();
                    // Removing before posting restarts the 3-second hide timer on each qualifying
                    // touch instead of queuing several hide callbacks.
                    getHandler().removeCallbacks(hideViewRunnable);
                    getHandler().postDelayed(hideViewRunnable, 3000L);
                }
            }
            // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
            return false;
        }
    };

    /**
     * Tinted first layer of the selected item-border resource, prepared in onCreate together with
     * the two drawables below.
     */
    public GradientDrawable selectedBorderDrawable;
    public GradientDrawable borderDrawable;
    public GradientDrawable selectedPressedBorderDrawable;
    public boolean simpleAccess;
    public EmenuViewModel viewModel;

    /**
     * Outside simple access an exit takes two back presses: the first sets exitPending and shows a
     * hint, and a second within 2000 ms finishes; after that the flag resets and the count starts
     * over.
     */
    public final void handleExitRequest() {
        if (simpleAccess) {
            PBEmenuUtils.addToOrderOnEmenuExit(cart, EmenuActivity.this);
            this.finish();
        } else {
            if (exitPending) {
                this.finish();
            } else {
                exitPending = true;
                showToast(R.string.emenu_exit_info, 0);
                // A new Handler on the main thread clears the flag once the 2-second window ends.
                new Handler().postDelayed(() -> exitPending = false, 2000L);
            }
        }
    }

    /**
     * Unregisters both receivers registered in onCreate and drops a pending hide callback so it
     * cannot run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderReceiver);
        unregisterReceiver(globalReceiver);
        getHandler().removeCallbacks(hideViewRunnable);
    }

    /**
     * Wrapping the base context before onCreate makes every resource string in this activity
     * resolve in the stored e-menu language; the context's own locale string is handed to
     * getEmenuLanguage.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageContextWrapper.wrap(newBase, new Locale(PBLPreferencesUtils.getEmenuLanguage(PBLUtils.getLocaleString(newBase)))));
    }

    /**
     * A tab switch clears the back stack and leaves one entry, so back pops only deeper screens
     * such as item details; from a tab's root fragment it falls through to the exit handling.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStackImmediate();
            return;
        }
        handleExitRequest();
    }

    /**
     * Clears the current order and starts a fresh one before updating the order display.
     */
    @Override
    public void holdCurrentOrder(boolean printReceipt) {
        setCurrentOrder(null);
        startNewOrder();
        updateOrder(true);
    }

    /**
     * The listener has to be attached before the check, otherwise checking the menu button would
     * not inject the menu fragment.
     */
    public final void selectMenuTab() {
        group.setOnCheckedChangeListener(onCheckedChangeListener);
        menuButton.setChecked(true);
    }

    /**
     * Stops both timers; nothing reschedules them until restartScreenSaver runs again.
     */
    public void cancelScreenSaver() {
        getHandler().removeCallbacks(presentationRunnable);
        getHandler().removeCallbacks(inactiveDialogRunnable);
    }

    /**
     * ViewModelProvider keeps one EmenuViewModel per activity scope, so repeated calls and
     * recreation return the same model.
     */
    @Override
    public EmenuViewModel getViewModel() {
        return new ViewModelProvider(this).get(EmenuViewModel.class);
    }

    /**
     * Yields a one-element list with the current menu's id as text; the menu tab uses it in simple
     * access instead of the configured menu list.
     */
    public List<String> getCurrentMenuList() {
        return Collections.singletonList(getApp().getCurrentMenu().getId().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getViewModel();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Active e-menu settings are stored in a static field of PBLEmenuDisplayUtils before any
        // theming call below runs.
        PBLEmenuDisplayUtils.emenuSettings = EmenuSettingsTableWelroRia.getFirst("active=1", null);
        PBLEmenuUtils.setMeanPrice(getApp().getCurrentLocation().isAveragePizzaPrice());

        setContentView(R.layout.activity_emenu);
        ButterKnife.bind(this);
        new LoadUsersTask(this, getApp().getTerminalShortId()).start();
        // Must be found before the restore branch translates it and before the corner touch
        // listener is attached.
        viewToHide = findViewById(R.id.button_settings);
        // Read from the intent first; the saved-state or extras branch below may override it.
        simpleAccess = getIntent().getBooleanExtra("bundle_emenu_simple_access", false);
        // Recreation path: keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            table = (Table) savedInstanceState.getSerializable("bundle_object1");
            lastCallWaiterDate = (Date) savedInstanceState.getSerializable("bundle_object2");
            cart = (Cart) savedInstanceState.getSerializable("bundle_cart_id");
            user = (User) savedInstanceState.getSerializable("user");
            simpleAccess = savedInstanceState.getBoolean("bundle_emenu_simple_access", false);
            // Posting defers attaching the listener until after the view hierarchy has restored
            // the group's checked button, so that restore does not inject a fresh tab fragment
            // over the restored ones.
            group.post(() -> group.setOnCheckedChangeListener(onCheckedChangeListener));
            // Before layout the width is 0; measure(0, 0) gives a measured width so the settings
            // view can be shifted right by its own width, out of sight.
            if (viewToHide.getWidth() == 0) {
                viewToHide.measure(0, 0);
            }
            viewToHide.animate().translationX(viewToHide.getMeasuredWidth()).setInterpolator(new AccelerateInterpolator(0));
        } else {
            // Fresh start with extras: the same keys as saved state are read from the intent.
            if (getIntent() != null && getIntent().getExtras() != null) {
                table = (Table) getIntent().getExtras().getSerializable("bundle_object1");
                lastCallWaiterDate = (Date) getIntent().getExtras().getSerializable("bundle_object2");
                cart = (Cart) getIntent().getExtras().getSerializable("bundle_cart_id");
                user = (User) getIntent().getExtras().getSerializable("user");
                simpleAccess = getIntent().getExtras().getBoolean("bundle_emenu_simple_access", false);
            } else {
                // Without extras the user comes from the stored e-menu user id, or else the first
                // user whose email matches the preferences email; any failure is logged and user
                // stays null.
                try {
                    String emenuUserId = PBLPreferencesUtils.getEmenuUserId();
                    if (emenuUserId != null) {
                        user = UserTableWelroRia.getUser(UUID.fromString(emenuUserId));
                    } else {
                        // Single quotes are doubled to keep the email inside the SQL string
                        // literal; String.valueOf turns a null email into the text "null".
                        user = UserTableWelroRia.getFirst("email='" + String.valueOf(Preferences.getPreferences().getEmail()).replace("'", "''") + "'", null);
                    }
                } catch (Exception e) {
                    Log.e(BistroActivity.LOG_TAG, e.toString(), e);
                }
            }
            // A cart is created only when none came from the intent.
            if (cart == null) {
                cart = PBLEmenuUtils.createCart(user);
            }
            // Both steps are posted so the menu tab opens after layout and the settings view
            // slides away one second later.
            group.post(this::selectMenuTab);
            viewToHide.postDelayed(this::hideViewToHide, 1000);
        }
        // Outside simple access the e-menu is recorded as the active module; simple access instead
        // restyles the settings button and hides the call and scanner buttons.
        if (!simpleAccess) {
            Preferences.getPreferences().setModule(com.galmelor.poslib.enums.Module.emenu.getIndex()).persist();
        } else {
            findViewById(R.id.button_settings).setBackgroundResource(R.drawable.button_settings_back);
            callButton.setVisibility(View.GONE);
            scannerButton.setVisibility(View.GONE);
        }
        applyThemeColors();
        // Services start only on first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            startServices();
        }
        menuLayout.setOnTouchListener(hideViewTouchListener);
        Table emenuTable = PBLPreferencesUtils.getEmenuTable();
        // A table stored in preferences is applied only in order_emenu mode and then replaces any
        // restored or passed table.
        if (emenuTable != null && PBLPreferencesUtils.getEmenuMode(EmenuMode.only_emenu) == EmenuMode.order_emenu) {
            setTable(emenuTable);
        }
        // The card, sync and scan actions registered here include those onDeviceResult handles;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (orderReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_card_updated");
            filter.addAction("action_card_rejected");
            filter.addAction("action_card_paid");
            filter.addAction("action_card_removed");
            filter.addAction("action_card_removed_cancelled");
            filter.addAction("action_sync_device_new_held_order");
            filter.addAction("action_sync_device_remove_order");
            filter.addAction("action_sync_service_new_held_order");
            filter.addAction("action_sync_service_remove_order");
            filter.addAction("action_scanned_object");
            ContextCompat.registerReceiver(this, orderReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // The order button opens its fragment through its own click listener rather than the group
        // listener; the badge gets the selected button background tinted with the main color.
        if (PBLEmenuUtils.checkEmenuOption(EmenuOption.order) || simpleAccess) {
            orderButton.setOnClickListener(this::showOrderFragment);
            Drawable orderButtonBackground = ContextCompat.getDrawable(this, R.drawable.button_emenu_selected);
            orderButtonBackground.setColorFilter(PBLEmenuDisplayUtils.getMainColor(this), PorterDuff.Mode.SRC_ATOP);
            orderCountLabel.setTextColor(PBLEmenuDisplayUtils.getTextColor(this, PBLEmenuDisplayUtils.eMenuViewType.cta));
            orderCountLabel.setBackground(orderButtonBackground);

        } else {
            findViewById(R.id.order_layout).setVisibility(View.GONE);
        }
        // Sets the badge from the cart before the screen is first shown.
        refreshCart();
        selectedBorderDrawable = (GradientDrawable) ((LayerDrawable) ContextCompat.getDrawable(this, R.drawable.emenu_item_border_selected)).getDrawable(0);
        selectedBorderDrawable.setColor(PBLEmenuDisplayUtils.getActiveMainColor(this));
        borderDrawable = (GradientDrawable) ((LayerDrawable) ContextCompat.getDrawable(this, R.drawable.emenu_item_border)).getDrawable(0);
        borderDrawable.setColor(PBLEmenuDisplayUtils.getTileColor(this));
        // mutate() gives this drawable its own state; without it, setting the pressed color would
        // also recolor selectedBorderDrawable, which is loaded from the same resource.
        selectedPressedBorderDrawable = (GradientDrawable) ((LayerDrawable) ContextCompat.getDrawable(this, R.drawable.emenu_item_border_selected)).getDrawable(0).mutate();
        selectedPressedBorderDrawable.setColor(PBLEmenuDisplayUtils.getActiveMainColorPressed(this));
        // Schedules the screen saver and inactivity timers for the first time.
        restartScreenSaver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_get_screenshot");
        // The screenshot action has its own filter and, unlike the order actions, is registered as
        // exported.
        ContextCompat.registerReceiver(this, globalReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

    }

    /**
     * The group listener is detached while every other button is unchecked so those setChecked
     * calls cannot inject their tab fragments, then reattached after the order fragment is shown.
     */
    private void showOrderFragment(View v) {
        group.setOnCheckedChangeListener(null);
        scannerButton.setChecked(false);
        callButton.setChecked(false);
        langButton.setChecked(false);
        menuButton.setChecked(false);
        searchButton.setChecked(false);
        orderButton.setChecked(true);

        injectEmenuFragment(new EmenuOrderFragment(), true);
        group.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * The presentation runs only when enabled, the inactivity dialog always; both delays are
     * configured in seconds, so a setting of 60 posts after 60000 ms.
     */
    public void restartScreenSaver() {
        getHandler().removeCallbacks(presentationRunnable);
        if (PBLPreferencesUtils.isShowEMenuPresentation()) {
            getHandler().postDelayed(presentationRunnable, PBLPreferencesUtils.getEMenuPresentationTime() * 1000);
        }
        getHandler().removeCallbacks(inactiveDialogRunnable);
        getHandler().postDelayed(inactiveDialogRunnable, PBLPreferencesUtils.getInActiveEmenuDialogTime() * 1000);
    }

    /**
     * When visible it may first show the remove-cart dialog for a non-empty, unsynced cart that
     * lacks one, then opens the presentation with a slide transition; when not visible it only
     * re-posts itself, and after destruction it does nothing.
     */
    public final void showPresentation() {
        if (!isDestroyed()) {
            if (isVisible()) {
                if (getSupportFragmentManager().findFragmentByTag(EmenuRemoveCartDialogFragment.class.getSimpleName()) == null) {
                    if (getCart() != null && !getCart().isEmpty() && !getCart().isCartItemsSynced()) {
                        EmenuRemoveCartDialogFragment.newInstance().show(getSupportFragmentManager(), EmenuRemoveCartDialogFragment.class.getSimpleName());
                    }
                }
                Intent intent = new Intent(getCurrentFragmentActivity(), PresentationActivity.class);
                intent.putExtra("emenu_show_presentation", true);
                openActivityForResult(intent, PresentationActivity.class, this::onPresentationResult, this::onPresentationCanceled);
                getCurrentFragmentActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            } else if (PBLPreferencesUtils.isShowEMenuPresentation()) {
                getHandler().postDelayed(presentationRunnable, PBLPreferencesUtils.getEMenuPresentationTime() * 1000);
            }
        }

    }

    /**
     * Kept as fields so removeCallbacks cancels the same instances that were posted.
     */
    public Runnable presentationRunnable = () -> showPresentation();

    public Runnable inactiveDialogRunnable = () -> showInactiveDialog();

    /**
     * Shows the remove-cart dialog once one is missing and the cart holds unsynced items;
     * otherwise it re-posts itself, so the check repeats at each configured interval until the
     * dialog is shown or the activity is destroyed.
     */
    public final void showInactiveDialog() {
        if (!isDestroyed()) {
            if (getSupportFragmentManager().findFragmentByTag(EmenuRemoveCartDialogFragment.class.getSimpleName()) == null
                    && getCart() != null && !getCart().isEmpty() && !getCart().isCartItemsSynced()) {
                EmenuRemoveCartDialogFragment.newInstance().show(getSupportFragmentManager(), EmenuRemoveCartDialogFragment.class.getSimpleName());
            } else {
                getHandler().postDelayed(inactiveDialogRunnable, PBLPreferencesUtils.getInActiveEmenuDialogTime() * 1000);
            }
        }
    }

    /**
     * Returning from the presentation, whether with a result or cancelled, restarts both timers.
     */
    public final void onPresentationResult(Intent data) {
        restartScreenSaver();
    }

    public final void onPresentationCanceled(Intent data) {
        restartScreenSaver();
    }

    /**
     * Does nothing while a SettingsActivity is already in the app's activity pool; otherwise
     * passes the current activity's class name and the user.
     */
    public final void openSettingsActivity(User user) {
        if (!getApp().bistroActivityPoolContainsBistroActivity(SettingsActivity.class)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("bundle_activity", getCurrentFragmentActivity().getClass().getSimpleName());
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            openActivityForResult(intent, SettingsActivity.class, this::onSettingsResult, this::onSettingsCanceled);
        }
    }

    /**
     * Detaching and reattaching leaves onCheckedChangeListener installed on the group after
     * settings returns.
     */
    public final void onSettingsResult(Intent data) {
        group.setOnCheckedChangeListener(null);
        group.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public final void onSettingsCanceled(Intent data) {
        group.setOnCheckedChangeListener(null);
        group.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Settings are opened for the user returned by the pattern screen under "user", not for this
     * activity's user.
     */
    public final void onLockPatternResult(Intent data) {
        openSettingsActivity((User) data.getSerializableExtra("user"));
    }

    public final void onLockPatternCanceled(Intent data) {
        group.setOnCheckedChangeListener(null);
        group.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Simple access exits at once after handing over the cart; otherwise a lock pattern is
     * requested when permission is needed, and only then does settings open.
     */
    @OnClick(R.id.button_settings)
    public void openSettings() {
        if (simpleAccess) {
            PBEmenuUtils.addToOrderOnEmenuExit(cart, this);
            finish();
            return;
        }
        if (shouldAskForPermission("exit", "Emenu", getString(R.string.pattern_operation_exit_emenu))) {
            openActivityForResult(LockPatternActivity.getOpeningIntent(getCurrentFragmentActivity(),
                    getString(R.string.pattern_operation_exit_emenu), null, "exit", "Emenu",
                    getString(R.string.pattern_operation_exit_emenu)), LockPatternActivity.class,
                    this::onLockPatternResult, this::onLockPatternCanceled);
            return;
        }
        openSettingsActivity(user);
    }

    @Override
    public void onDeviceResult(String action, Intent intent) {
        // A removed card starts a fresh cart, refreshes the badge and order fragment, and restarts
        // the timers.
        if ("action_card_removed".equals(action)) {
            cart = PBLEmenuUtils.createCart(user);
            refreshCart();
            refreshOrderFragment();
            restartScreenSaver();
        } else if ("action_card_removed_cancelled".equals(action)) {
            restartScreenSaver();
        } else if ("action_card_updated".equals(action)) {
            // Acts only when the broadcast names the current cart's id; broadcasts for other carts
            // are ignored.
            final String cartId = intent.getStringExtra("bundle_cart_id");
            if (cart != null && cart.getId().equals(UUID.fromString(cartId))) {
                Order order = OrderTableWelroRia.getOrder(UUID.fromString(intent.getStringExtra("bundle_order_id")));
                cart.setOrder(order);
                // The broadcast order is attached to the cart; if it exists and is no longer open
                // the cart is replaced, otherwise only the listed items are marked synced. With
                // ids for items a and b and a cart of a, b and c, c stays unsynced and keeps the
                // inactivity dialog eligible.
                if (order != null && order.getStatus() != Status.open) {
                    cart = PBLEmenuUtils.createCart(user);
                    refreshCart();
                } else {
                    ArrayList<String> cartItemIds = intent.getStringArrayListExtra("bundle_cart_item_id");
                    for (CartItem cartItem : cart.getCartItems()) {
                        if (cartItemIds.contains(cartItem.getId().toString())) {
                            cartItem.setSynced(true);
                        }
                    }
                }
                refreshOrderFragment();
            }
        } else if ("action_card_rejected".equals(action)) {
            // Rejected and paid carts are both replaced by a fresh cart for the same user.
            final String cartId = intent.getStringExtra("bundle_cart_id");
            if (cart != null && cart.getId().equals(UUID.fromString(cartId))) {
                cart = PBLEmenuUtils.createCart(user);
                refreshCart();
                refreshOrderFragment();
            }
        } else if ("action_card_paid".equals(action)) {
            final String cartId = intent.getStringExtra("bundle_cart_id");
            if (cart != null && cart.getId().equals(UUID.fromString(cartId))) {
                cart = PBLEmenuUtils.createCart(user);
                refreshCart();
                refreshOrderFragment();
            }
        } else if ("action_scanned_object".equals(action)) {
            // The scanned result is fetched from the app by the id in the extras. Unknown codes
            // and inactive or expired cards produce toasts; a valid card pays through an open
            // loyalty dialog or else shows its points, formatted so 12.5 reads "12.5" and 3.0
            // reads "3".
            if (intent.getExtras() != null && intent.getExtras().containsKey("bundle_scanned_object_id")) {
                ScannedBarcodeTypeContainer container = (ScannedBarcodeTypeContainer) getApp().getPassableBean(intent.getExtras().getString("bundle_scanned_object_id"));
                if (container != null) {
                    if (container.getType() == ScannedBarcodeType.unknown) {
                        showToast(R.string.loyalty_card_did_not_find_card, 2);
                    } else if (container.getType() == ScannedBarcodeType.loyaltyCard) {
                        LoyaltyCard loyaltyCard = (LoyaltyCard) container.getObject();
                        if (!loyaltyCard.isActive()) {
                            showToast(R.string.loyalty_card_disabled, 2, loyaltyCard.getNumber());
                        } else if (loyaltyCard.isExpired()) {
                            showToast(loyaltyCard.getExpiredMessage(this), 2);
                        } else {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag(EmenuLoyaltyCardDialogFragment.class.getSimpleName());
                            if (fragment instanceof EmenuLoyaltyCardDialogFragment) {
                                ((EmenuLoyaltyCardDialogFragment) fragment).payByLoyaltyCard(loyaltyCard);
                            } else {
                                showToast(String.format(Locale.getDefault(),
                                        "%s %s", getString(R.string.client_loyalty_cards_points_count),
                                        new DecimalFormat("0.###").format(loyaltyCard.getPoints())), 0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tab injects its fragment with the back stack cleared and unchecks the order button; the
     * order button has no case here because showOrderFragment handles it.
     */
    public RadioGroup.OnCheckedChangeListener onCheckedChangeListener = (group, checkedId) -> {
        switch (checkedId) {
            case R.id.search:
                injectEmenuFragment(new EmenuSearchFragment(), true);
                orderButton.setChecked(false);
                searchButton.setChecked(true);
                break;
            case R.id.menu:
                // With a cover configured the cover is shown; otherwise one menu opens its
                // categories directly with the one-menu flag, and several menus open the menu
                // list. Simple access uses only the current menu.
                if (PBLEmenuDisplayUtils.isCover()) {
                    injectEmenuFragment(new EmenuCoverFragment(), true);
                    orderButton.setChecked(false);
                    menuButton.setChecked(true);
                } else {
                    try {
                        List<Menu> menus = Menu.getMenusByIds(isSimpleAccess() ? getCurrentMenuList() : PBLPreferencesUtils.getEmenuMenusList(), getApp());
                        if (menus.size() == 1) {
                            Fragment fragment = new EmenuCategoriesFragment();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundle_current_menu_fragment", menus.get(0));
                            bundle.putBoolean("bundle_one_menu", true);
                            fragment.setArguments(bundle);
                            injectEmenuFragment(fragment, true);
                        } else {
                            injectEmenuFragment(new EmenuMenuFragment(), true);
                        }
                        orderButton.setChecked(false);
                        menuButton.setChecked(true);
                    } catch (Exception e) {
                        Log.e("GalmeLor", e.toString(), e);
                    }
                }
                break;
            case R.id.scanner:
                injectEmenuFragment(new EmenuScannerFragment(), true);
                orderButton.setChecked(false);
                scannerButton.setChecked(true);
                break;
            case R.id.lang:
                injectEmenuFragment(new EmenuLanguageFragment(), true);
                orderButton.setChecked(false);
                langButton.setChecked(true);
                break;
            case R.id.call:
                injectEmenuFragment(new EmenuCallWaiterFragment(), true);
                orderButton.setChecked(false);
                callButton.setChecked(true);
                break;
        }
    };

    /**
     * Keys must stay in step with the two restore branches in onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("bundle_object1", table);
        outState.putSerializable("bundle_object2", lastCallWaiterDate);
        outState.putSerializable("bundle_cart_id", cart);
        outState.putSerializable("user", user);
        outState.putBoolean("bundle_emenu_simple_access", simpleAccess);
        super.onSaveInstanceState(outState);
    }

    /**
     * Every touch or key press pushes both the screen saver and the inactivity dialog back by
     * their full delays.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        restartScreenSaver();
    }

    /**
     * Only an order that has left the open status and equals the cart's order replaces the cart.
     */
    @Override
    public void reloadContent(String key, Order order) {
        if (order != null && order.getStatus() != Status.open) {
            if (cart != null && cart.getOrder() != null && order.equals(cart.getOrder())) {
                cart = PBLEmenuUtils.createCart(user);
                refreshOrderFragment();
                refreshCart();
            }
        }
    }

    public void returnBack(View v) {
        returnToPreviousFragment();
    }

    /**
     * popBackStack is queued and runs later, unlike popBackStackImmediate used in onBackPressed.
     */
    public void returnToPreviousFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    public void injectEmenuFragment(Fragment fragment, boolean clearBackStack) {
        injectEmenuFragment(fragment, clearBackStack, true);
    }

    /**
     * If the shown fragment has the same class name, a separate injectFragment call is made with
     * the last two flags swapped and the back stack left alone. Otherwise a clear pops every entry
     * (null name with INCLUSIVE), and a pop refused with IllegalStateException is only logged.
     * With animate false, 0 is passed for both animators.
     */
    public void injectEmenuFragment(Fragment fragment, boolean clearBackStack, boolean animate) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && !isFinishing()) {
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_layout);
            if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                injectFragment(fragment, R.id.content_layout, animate ? R.animator.anim_fade_in : 0, animate ? R.animator.anim_fade_out : 0, false, true);
                return;
            }
            if (clearBackStack) {
                try {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    Log.e(BistroActivity.LOG_TAG, e.toString(), e);
                }
            }
            injectFragment(fragment, R.id.content_layout, animate ? R.animator.anim_fade_in : 0, animate ? R.animator.anim_fade_out : 0, true, false);
        }
    }

    /**
     * Only a displayed order fragment is refreshed, and its payment is cancelled because the cart
     * it showed may have changed.
     */
    public final void refreshOrderFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_layout);
            if (currentFragment instanceof EmenuOrderFragment) {
                ((EmenuOrderFragment) currentFragment).refreshCart();
                ((EmenuOrderFragment) currentFragment).cancelPayment();
            }
        }
    }

    /**
     * Acts only while a detail fragment is shown. The queued pop runs before the new transaction,
     * so the old detail is replaced. With left true the new one enters from the left and the old
     * exits right, and a later pop reverses the directions.
     */
    public void refreshEmenuItemDetailsFragment(Fragment fragment, boolean left) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null && !isFinishing()) {
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.content_layout);
            if (currentFragment instanceof EmenuItemDetailsFragment
                    || currentFragment instanceof EmenuItemSetDetailsFragment) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentManager.popBackStack();
                fragmentTransaction.setCustomAnimations(left ? R.animator.enter_from_left : R.animator.enter_from_right,
                        left ? R.animator.exit_to_right : R.animator.exit_to_left,
                        !left ? R.animator.enter_from_left : R.animator.enter_from_right,
                        !left ? R.animator.exit_to_right : R.animator.exit_to_left)
                        .addToBackStack(fragment.getClass().getSimpleName())
                        .add(R.id.content_layout, fragment, fragment.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Checking fires the group listener only when the menu button was not already checked.
     */
    public void backToMenu() {
        menuButton.setChecked(true);
    }

    /**
     * Calls refresh on the table's room before returning the table.
     */
    public Table getTable() {
        if (table != null) {
            table.getRoom().refresh();
        }
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public Cart getCart() {
        return cart;
    }

    public RadioGroup getGroup() {
        return group;
    }

    /**
     * Sums the quantities of parent items, truncating the running total to int at each step:
     * quantities 1.5 and 1.5 give 1, then 2. A zero total hides the badge without freeing its
     * space, and the pop animation runs only when the displayed number changes.
     */
    public void refreshCart() {
        int itemsCount = 0;
        for (CartItem cartItem : cart.getCartItemParents()) {
            itemsCount = (int) (itemsCount + cartItem.getQuantity());
        }
        if (itemsCount == 0) {
            orderCountLabel.setVisibility(View.INVISIBLE);
        } else {
            orderCountLabel.setVisibility(View.VISIBLE);
            if (!String.valueOf(itemsCount).contentEquals(orderCountLabel.getText())) {
                ScaleAnimation scale = new ScaleAnimation(0.5F, 1F, 0.5F, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                scale.setDuration(250);
                orderCountLabel.startAnimation(scale);
            }
        }
        orderCountLabel.setText(String.valueOf(itemsCount));
    }

    /**
     * Tints the first three layer drawables of the given state list drawable
     * with the active, pressed and tile colors.
     */
    public void createMenuStates(Drawable menuButtonIconDrawable) {
        Drawable[] imageStateDrawables = ((DrawableContainer.DrawableContainerState) menuButtonIconDrawable.getConstantState()).getChildren();

        LayerDrawable menuSelected = (LayerDrawable) imageStateDrawables[0];
        menuSelected.setColorFilter(PBLEmenuDisplayUtils.getActiveMainColor(this), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable menuPressed = (LayerDrawable) imageStateDrawables[1];
        menuPressed.setColorFilter(PBLEmenuDisplayUtils.getActiveMainColorPressed(this), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable menuNormal = (LayerDrawable) imageStateDrawables[2];
        menuNormal.setColorFilter(PBLEmenuDisplayUtils.getTileColor(this), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Tints the first three color drawables of the given state list drawable
     * with the active, pressed and tile colors.
     */
    public void createColorsMenuStates(Drawable cartIconDrawable) {
        Drawable[] imageStateDrawables = ((DrawableContainer.DrawableContainerState) cartIconDrawable.getConstantState()).getChildren();

        ColorDrawable normal = (ColorDrawable) imageStateDrawables[0];
        normal.setColorFilter(PBLEmenuDisplayUtils.getActiveMainColor(this), PorterDuff.Mode.SRC_ATOP);

        ColorDrawable pressed = (ColorDrawable) imageStateDrawables[1];
        pressed.setColorFilter(PBLEmenuDisplayUtils.getActiveMainColorPressed(this), PorterDuff.Mode.SRC_ATOP);

        ColorDrawable selected = (ColorDrawable) imageStateDrawables[2];
        selected.setColorFilter(PBLEmenuDisplayUtils.getTileColor(this), PorterDuff.Mode.SRC_ATOP);
    }

    public boolean isSimpleAccess() {
        return simpleAccess;
    }

    /**
     * An in-restaurant cart without payment settings is sent and kept, with its parent items
     * marked synced so more can be added; any other cart is sent as an order and replaced.
     */
    public void sendCart(Room room, Table table, PaymentType paymentType, int onlineReservationIndex) {
        if (cart.getTarget() == Target.in_restaurant && cart.getPaymentSettings() == null) {
            PBLEmenuUtils.sendCart(cart, room, table, paymentType, onlineReservationIndex);
            for (CartItem ci : cart.getCartItemParents()) {
                ci.setSynced(true);
            }
        } else {
            PBEmenuUtils.sendOrder(cart, room, table, paymentType, onlineReservationIndex, this);
            cart = PBLEmenuUtils.createCart(user);
        }
        refreshCart();
    }

    /**
     * Preorders are sent without room or table, with index 1, and the cart is then replaced.
     */
    public void sendCartPreorder(PaymentType paymentType) {
        cart.setTarget(Target.preorder);
        PBEmenuUtils.sendOrder(cart, null, null, paymentType, 1, this);
        cart = PBLEmenuUtils.createCart(user);
        refreshCart();
    }

    public final void applyThemeColors() {
        PBEmenuDisplayUtils.setSidePanelIcon(sidePanelLogo, getApp());
        PBEmenuDisplayUtils.setBackgroundIcon(backgroundImage, getApp());
        mainLayout.setBackgroundColor(PBLEmenuDisplayUtils.getBackgroundColor(this));
        PBLEmenuDisplayUtils.setMenuBackgroundColor(menuLayout);

        // ColorStateList uses the first matching row, so checked wins over pressed, and a checked,
        // pressed button takes the active color; every other enabled state falls to the plain
        // function color.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled}
        };

        int[] colors = new int[]{
                PBLEmenuDisplayUtils.getMenuFunctionActiveColor(this),
                PBLEmenuDisplayUtils.getMenuFunctionActiveColor(this),
                PBLEmenuDisplayUtils.getMenuFunctionColor(this),
        };

        ColorStateList colorSLSearch = new ColorStateList(states, colors);

        // Index 1 of getCompoundDrawables is the top icon; it is wrapped so the tint list applies,
        // then set back on top.
        Drawable searchIconDrawable = DrawableCompat.wrap(searchButton.getCompoundDrawables()[1]);
        DrawableCompat.setTintList(searchIconDrawable, colorSLSearch);
        searchButton.setCompoundDrawables(null, searchIconDrawable, null, null);
        searchButton.setTextColor(colorSLSearch);
        searchButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));

        Drawable menuIconDrawable = DrawableCompat.wrap(menuButton.getCompoundDrawables()[1]);
        DrawableCompat.setTintList(menuIconDrawable, colorSLSearch);
        menuButton.setCompoundDrawables(null, menuIconDrawable, null, null);
        menuButton.setTextColor(colorSLSearch);
        menuButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));

        // The scanner button is themed only when a camera, beacon or table-picker option is
        // enabled and is hidden otherwise.
        if (PBLEmenuUtils.checkEmenuOption(EmenuOption.camera) || PBLEmenuUtils.checkEmenuOption(EmenuOption.beacon) || PBLEmenuUtils.checkEmenuOption(EmenuOption.table_picker)) {
            Drawable scannerIconDrawable = DrawableCompat.wrap(scannerButton.getCompoundDrawables()[1]);
            DrawableCompat.setTintList(scannerIconDrawable, colorSLSearch);
            scannerButton.setCompoundDrawables(null, scannerIconDrawable, null, null);
            scannerButton.setTextColor(colorSLSearch);
            scannerButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));
        } else {
            scannerButton.setVisibility(View.GONE);
        }

        Drawable orderIconDrawable = DrawableCompat.wrap(orderButton.getCompoundDrawables()[1]);
        DrawableCompat.setTintList(orderIconDrawable, colorSLSearch);
        orderButton.setCompoundDrawables(null, orderIconDrawable, null, null);
        orderButton.setTextColor(colorSLSearch);
        orderButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));

        if (PBLEmenuUtils.checkEmenuOption(EmenuOption.call_waiter)) {
            Drawable callIconDrawable = DrawableCompat.wrap(callButton.getCompoundDrawables()[1]);
            DrawableCompat.setTintList(callIconDrawable, colorSLSearch);
            callButton.setCompoundDrawables(null, callIconDrawable, null, null);
            callButton.setTextColor(colorSLSearch);
            callButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));

        } else {
            callButton.setVisibility(View.GONE);
        }
        // The language icon is replaced with a drawable from the display utils and is not tinted,
        // but its text follows the same color list.
        langButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, PBLEmenuDisplayUtils.getLanguageDrawable(this), null, null);
        langButton.setTextColor(colorSLSearch);
        langButton.setBackground(PBLEmenuDisplayUtils.getMenuFunctionBackgroundStates(this));
    }

    public User getEmenuUser() {
        return this.user;
    }
}
