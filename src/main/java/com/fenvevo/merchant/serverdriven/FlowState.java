/*
 * Holds the client-side state of a server-driven checkout flow that is parsed from JSON.
 * createScreens replaces the screen map along with the order total, readers, notification,
 * transaction messages and last transaction. addScreens merges further screens into that same map,
 * so createScreens must run first, because mScreens starts as null. getScreen turns a stored
 * screen into a fragment through CheckoutFragmentFactory and passes this state along. A static
 * table maps fixed screen refs to local fragment or activity classes. The object is Serializable,
 * and its parser is rebuilt after deserialization.
 */
package com.fenvevo.merchant.serverdriven;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonHelper;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.serverdriven.model.LastTransaction;
import com.fenvevo.merchant.serverdriven.model.Notification;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.serverdriven.model.RpcResult;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.ui.Activities.DashboardActivity;
import com.fenvevo.merchant.ui.Activities.MainActivity;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Fragments.CashCheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.CheckoutFragmentFactory;
import com.fenvevo.merchant.ui.Fragments.SignatureFragment;
import com.fenvevo.merchant.util.BackendMoneyFormatUtils;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FlowState implements Serializable {

    /**
     * Filled once in the static initializer. ACTIVATION_SCREEN has no entry, so looking up its ref
     * returns null.
     */
    private static Map<StaticScreen, StaticScreenEntry> sStaticScreens;

    private Map<String, Screen> mScreens;
    private String mOrderTotal;
    private List<Reader> mReaders;
    private Notification mUnmatchedReaderNotification;
    private Map<String, String> mTransactionMessages;
    /**
     * Transient because the parser is not serialized; the constructor and readObject both create
     * it again.
     */
    private transient JsonHelper mJsonHelper;
    private LastTransaction mLastTransaction;

    public enum StaticScreen {
        CASH_PAYMENT_SCREEN, ACTIVATION_SCREEN, SIGNATURE_SCREEN, CHECKOUT_PREFERENCE_SCREEN, DASHBOARD, VERIFICATION_SCREEN;

        @Override
        public final String toString() {
            // Gives the lowercase form used as a screen ref; for example SIGNATURE_SCREEN becomes
            // "signature_screen", and getStaticScreenForRef uppercases it again to find the
            // constant.
            return name().toLowerCase();
        }
    }

    static {
        sStaticScreens = new HashMap<>();
        // Fragment-based entries pass true as a second argument, while activity entries use the
        // one-argument constructor.
        sStaticScreens.put(StaticScreen.CASH_PAYMENT_SCREEN, new StaticScreenEntry(CashCheckoutFragment.class, true));
        sStaticScreens.put(StaticScreen.SIGNATURE_SCREEN, new StaticScreenEntry(SignatureFragment.class, true));
        sStaticScreens.put(StaticScreen.CHECKOUT_PREFERENCE_SCREEN, new StaticScreenEntry(PaymentSettingsActivity.class));
        sStaticScreens.put(StaticScreen.DASHBOARD, new StaticScreenEntry(DashboardActivity.class));
        sStaticScreens.put(StaticScreen.VERIFICATION_SCREEN, new StaticScreenEntry(MainActivity.class));
    }

    public FlowState() {
        mJsonHelper = JsonHelperFactory.getParser();
    }

    /**
     * Converts the backend integer amount with BackendMoneyFormatUtils, then formats it using the
     * currency held by the OrderModel singleton, so that currency should be set before screens are
     * created.
     */
    private String formatTotalAmount(Integer total) {
        double doubleTotal = BackendMoneyFormatUtils.toDouble(total);
        return LocalMoneyFormatUtils.formatAmount(doubleTotal, OrderModel.Instance().getCurrency());
    }

    /**
     * An explicit show-screen value wins; otherwise the ref of the first listed screen is used;
     * null is returned when neither is present.
     */
    private String getShowScreenName(RpcResult parse) {
        String screenNameToShow = parse.getShowScreen();
        if (screenNameToShow == null) {
            if (parse.getScreens() != null && !parse.getScreens().isEmpty()) {
                screenNameToShow = parse.getScreens().get(0).getRef();
            }
        }
        return screenNameToShow;
    }

    /**
     * For example, "signature_screen" gives the signature entry, "activation_screen" gives null
     * without any log, and "foo" makes valueOf throw, which is logged as a warning before
     * returning null.
     */
    public static StaticScreenEntry getStaticScreenForRef(String screenRef) {
        if (screenRef != null) {
            try {
                StaticScreen staticScreenEnum = StaticScreen.valueOf(screenRef.toUpperCase(Locale.ROOT));
                return sStaticScreens.get(staticScreenEnum);
            } catch (IllegalArgumentException e) {
                Log.w(String.format("Unknown static screen type: %s", screenRef));
            }
        }
        return null;
    }

    /**
     * defaultReadObject restores the non-transient fields; without the next line mJsonHelper would
     * stay null and both screen-parsing methods would fail after deserialization.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        mJsonHelper = JsonHelperFactory.getParser();
    }

    /**
     * Returns null, after logging, when parsing fails. Otherwise it returns the screen to show,
     * chosen as in createScreens. The order total, readers, notification, messages and last
     * transaction are left untouched.
     */
    public String addScreens(String jsonString) {
        RpcResult parse;
        try {
            parse = mJsonHelper.parseResult(jsonString);
        } catch (JsonParsingException e) {
            Log.e("Unable to parse a screen sorry! :( ", e);
            return null;
        }

        if (parse.getScreens() != null) {
            for (Screen screen : parse.getScreens()) {
                String.format("Registering new screen: %s", screen.getRef());
                // A screen whose ref is already in the map replaces the stored one.
                mScreens.put(screen.getRef(), screen);
            }
        }

        String screenNameToShow = getShowScreenName(parse);

        String.format("Screen to show is: %s", screenNameToShow);
        return screenNameToShow;
    }

    /**
     * Null or empty input is rejected before parsing with a JsonParsingException. Every field is
     * then replaced rather than merged, so screens left from an earlier flow are discarded.
     */
    public String createScreens(String jsonString) throws JsonParsingException {
        if (TextUtils.isEmpty(jsonString)) {
            Log.w("Not creating screens from empty/null JSON.");
            throw new JsonParsingException("Cannot create screens from empty json", null);
        }

        RpcResult parse = mJsonHelper.parseResult(jsonString);

        // addScreens later calls put on this same map object.
        mScreens = parse.getScreenMap();

        mOrderTotal = formatTotalAmount(parse.getTotal());
        mReaders = parse.getReaders();
        mUnmatchedReaderNotification = parse.getNotificationUnmatchedReader();
        mTransactionMessages = parse.getEmvErrors();
        mLastTransaction = parse.getLastTransaction();

        String screenNameToShow = getShowScreenName(parse);

        String.format("Added screens: %s, next screen to show is: %s", mScreens.keySet(), screenNameToShow);

        return screenNameToShow;
    }

    public LastTransaction getLastTransaction() {
        return mLastTransaction;
    }

    public String getOrderTotal() {
        return mOrderTotal;
    }

    public List<Reader> getReaders() {
        return mReaders;
    }

    /**
     * Returns null for a null or unknown ref. Otherwise it builds a new fragment on every call,
     * handing this state to the factory.
     */
    public Fragment getScreen(String screenRef) {
        if (screenRef != null && mScreens.containsKey(screenRef)) {
            return CheckoutFragmentFactory.createScreenFragment(mScreens.get(screenRef), this);
        } else {
            return null;
        }
    }

    /**
     * Has no null guard of its own, and returns null for an unknown ref. It needs createScreens to
     * have run first.
     */
    public Screen getScreenData(String screenRef) {
        return mScreens.get(screenRef);
    }

    public Map<String, String> getTransactionMessages() {
        return mTransactionMessages;
    }

    public Notification getUnmatchedReaderNotification() {
        return mUnmatchedReaderNotification;
    }
}
