/*
 * Holds the app-wide singleton. Built from a Context, it opens a Toothpick dependency scope,
 * configures the image loader and picks an images folder. It then builds and registers an
 * EventBus, creates the checkout and payment controllers, registers configuration callbacks, sets
 * feature flags and fixes the service URLs from the "production" environment. Static getters reach
 * the object through Instance(), so init must run before any of them. Reader predicates come from
 * the UserModel's selected reader type, resolved through the scope, plus per-reader settings kept
 * in a lazily created PreferencesManager.
 */
package com.fenvevo.merchant;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.fenvevo.android.logging.LogConfig;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionLog;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.Reporting.HockeyUtil;
import com.fenvevo.merchant.controllers.CheckoutFlowController;
import com.fenvevo.merchant.controllers.PaymentController;
import com.fenvevo.merchant.helpers.PythiaHelper;
import com.fenvevo.merchant.helpers.VatRateHelper;
import com.fenvevo.merchant.managers.PreferencesManager;
import com.fenvevo.merchant.util.EnvironmentUtil;
import com.fenvevo.merchant.util.FeatureUtils;
import com.fenvevo.merchant.util.OSUtils;
import com.fenvevo.merchant.util.StringUtils;
import com.fenvevo.merchant.util.TimeUtils;
import com.fenvevo.merchant.util.Utils;
import com.fenvevo.readerlib.model.BackendLogEvent;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public class CoreState {

    /**
     * Base for static assets; getStaticUrl returns it unchanged.
     */
    private static final String STATIC_URL = "https://static.fenvevo.com/";

    /**
     * Replaced each time a CoreState is constructed; built to rethrow exceptions raised inside
     * subscribers.
     */
    private static EventBus sBus;

    /**
     * Ends with a file separator once the constructor completes, so callers can append a file name
     * directly.
     */
    private static String sImagePathDirectory;

    /**
     * Last constructed instance; null until init or the constructor has run.
     */
    private static CoreState sInstance;

    private String mApiBaseUrl;

    private String mApiDashboardUrl;

    private String mApiTransactionGatewayUrl;

    private String mApiTriangleUrl;

    /**
     * Set true by onTrimMemory at TRIM_MEMORY_UI_HIDDEN; only setAppInBackground sets it back.
     */
    private boolean mAppInBackground;

    private CheckoutFlowController mCheckoutFlowController;

    private Context mContext;

    private String mEnvironmentName;

    private PaymentController mPaymentController;

    private String mPosUrl;

    private String mResetPasswordUrl;

    private boolean mSecureGrpcConnection;

    /**
     * Opened in the constructor via createGraph; get and inject both resolve against it.
     */
    private final Scope mScope;

    /**
     * Created on the first call to getUserPreferences, so read it through that method rather than
     * directly.
     */
    private PreferencesManager mUserPreferences = null;

    /**
     * This constructor sets up the following:
     * <p>
     * Logging levels
     * Dependency graph
     * Image loader
     * Folder for user images (sdcard or cache folder)
     * Event Bus
     * Controllers
     * Configuration handler
     * Features
     * Environment URLs
     */
    public CoreState(final Context context) {
        // Published before any other setup, so static accessors called during the remaining steps
        // already resolve to this object.
        sInstance = this;

        // set logging level to warnings
        LogConfig.setLogLevel("WARN");
        LogConfig.setDeobfuscateMode(isHockeyCrashReports());

        // The application context is kept instead of the passed one, so an Activity handed in is
        // not held for the life of this singleton.
        mContext = context.getApplicationContext();
        // Used only as the last-resort images folder, when both storage lookups throw.
        final String mApplicationPackageName = mContext.getPackageName();
        final String APP_PACKAGE_NAME = this.getClass().getPackage().getName();

        // Must run after mContext is assigned, because getGraphModules passes mContext to both
        // modules.
        mScope = createGraph();

        // Set up image loader
        initialiseImageLoader(mContext);

        // getExternalFilesDir can return null; getAbsolutePath then throws a NullPointerException,
        // and the catch falls back to the cache dir.
        try {

            if (isSdPresent()) {
                // get app images folder, if the sdcard is available use it
                sImagePathDirectory = mContext.getExternalFilesDir(null).getAbsolutePath();
            } else {
                // get app images folder, if the sdcard is not available use the cache dir
                sImagePathDirectory = mContext.getCacheDir().getAbsolutePath();
            }
        } catch (final Exception e) {
            try {
                // try to get the cache dir, otherwise use the package name
                sImagePathDirectory = mContext.getCacheDir().getAbsolutePath();
            } catch (final Exception e1) {
                // A bare package name, not an absolute path; reached only when getCacheDir itself
                // throws.
                sImagePathDirectory = mApplicationPackageName;
            }
        }

        // Registering this instance makes logEvent and onReaderLibLogEvent receive posts on the
        // main thread.
        sBus = EventBus.builder().throwSubscriberException(true).build();
        sBus.register(this);

        // Appended after the try, so every branch, including the package-name fallback, ends in a
        // separator. For example, a cache path ".../cache" becomes ".../cache/".
        sImagePathDirectory += File.separator;

        sumUpInitialize();
        updateLocales();
        createControllers();
        isHockeyUpdates();
        isHockeyCrashReports();
        initComponentCallback();
        initFeatures();

        // The URLs come from whatever EnvironmentUtil returns for "production"; setEnvironment
        // always throws, so nothing replaces them later.
        setUrls(EnvironmentUtil.getEnvironment("production"));

        // When isSDK is true, the PythiaHelper initialisation is skipped and construction ends
        // here.
        if (isSDK()) {
            return;
        }

        get(PythiaHelper.class).init();
    }

    /**
     * @return the singleton instance of this class
     */
    public static CoreState Instance() {
        // Returns null if init has not run; the static getters below dereference it and would then
        // throw a NullPointerException.
        return sInstance;
    }

    /**
     * Clears both stored Bluetooth addresses and sets the GMX connection mode to NOT_SET; the Air
     * connection mode stays as stored.
     */
    public static void clearCardTerminalSettings() {
        Instance().getUserPreferences().setPinPlusGmxBtSmartAddress(null);
        Instance().getUserPreferences().setPinPlusGmxConnectionMode(ConnectionMode.NOT_SET);
        Instance().getUserPreferences().setPinPlusAirBtSmartAddress(null);
    }

    private void createControllers() {
        mCheckoutFlowController = new CheckoutFlowController();
        mPaymentController = new PaymentController();
    }

    /**
     * Constant false, consistent with setEnvironment always throwing.
     */
    public static boolean areEnvironmentChangesAllowed() {
        return false;
    }

    public static String getApiBaseUrl() {
        return Instance().mApiBaseUrl;
    }

    public static String getApiTransactionGatewayUrl() {
        return Instance().mApiTransactionGatewayUrl;
    }

    public static String getApiTriangleUrl() {
        return Instance().mApiTriangleUrl;
    }

    public static EventBus getBus() {
        return sBus;
    }

    /**
     * Returns null when no reader is selected. CHIPSIG is always CABLE, and the GMX and Air types
     * read their own stored mode. Any other type, such as PAX_STONE_READER, throws
     * IllegalStateException.
     */
    @Nullable
    public static ConnectionMode getConnectionMode() {
        final ReaderType readerType = getReaderType();

        if (readerType == null) {
            return null;
        }
        switch (readerType) {
            case PINPLUS_GMX:
                return Instance().getUserPreferences().getPinPlusGmxConnectionMode();
            case PINPLUS_AIR:
                return Instance().getUserPreferences().getPinPlusAirConnectionMode();
            case CHIPSIG:
                return ConnectionMode.CABLE;
            default:
                throw new IllegalStateException("Unknown reader type " + readerType);
        }
    }

    public static String getCurrentEnvironmentName() {
        return Instance().mEnvironmentName;
    }

    public static String getImagesFolder() {
        return sImagePathDirectory;
    }

    @Nullable
    public static ReaderType getReaderType() {
        // Resolves UserModel from the scope on every call, so it needs the scope opened by the
        // constructor.
        return Instance().get(UserModel.class).getSelectedReaderType();
    }

    public static String getResetPasswordUrl() {
        return Instance().mResetPasswordUrl;
    }

    public static void init(final Context context) {
        LogConfig.setStackTraceElementIndex(LogConfig.StackTraceElementIndex.ON_DEVICE);
        new CoreState(context);
    }

    /**
     * The callback is registered on the application context, so it lives as long as the app. It
     * writes this instance's mAppInBackground but reloads locales through Instance().
     */
    private void initComponentCallback() {

        // Create a new component callback handler to handle device configuration
        // changes
        mContext.registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(final Configuration newConfig) {
                // Handle the configuration change and determine if the update is for
                // a locale change
                Instance().updateLocales();
            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onTrimMemory(final int level) {
                // Only the UI-hidden level marks the app as backgrounded; other levels leave the
                // flag unchanged, and nothing here clears it when the UI returns.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    mAppInBackground = true;
                }
            }
        });
    }

    /**
     * Four flags are enabled and the troubleshooting flow is disabled. Because this runs in the
     * constructor, every new CoreState writes these values again.
     */
    private void initFeatures() {
        FeatureUtils.setFeature("sumup_reward_history", true);
        FeatureUtils.setFeature("sumup_feature_sumup_2_0", true);
        FeatureUtils.setFeature("sumup_reward_bonus_progress", true);
        FeatureUtils.setFeature("sumup_feature_catalog_2_0", true);

        FeatureUtils.setFeature("sumup_new_troubleshooting_flow", false);
    }

    /**
     * Configure the Universal Image Loader utility
     */
    private static void initialiseImageLoader(final Context context) {
        // Avoid reinitializing the Image Loader to prevent cache issues
        if (ImageLoader.getInstance().isInited()) {
            // Keeps the first configuration when the loader singleton is already initialised, for
            // example on a second CoreState construction.
            return;
        }

        // DEFAULT image loading options
        final DisplayImageOptions defaultOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

        // Memory and disk caching are both enabled as defaults for any display call that passes no
        // options of its own.
        final ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions);

        // IMAGE LOADER SINGLETON INSTANCE
        // Initialise the image loder with the configuration provided above
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * @return true if the current application is the SumUp App
     */
    public static boolean isApp() {
        // The exact complement of isSDK.
        return !isSDK();
    }

    public static boolean isBetaApp() {
        // Checks a fixed package string, so the result is constant: "com.fenvevo.merchant" contains
        // neither "beta", "dev0" nor "kiwi".
        return StringUtils.containsIgnoreCase("com.fenvevo.merchant", "beta");
    }

    public static boolean isBluetoothReaderSelected() {
        // Delegates entirely to the GMX and Air Bluetooth check, so CHIPSIG and the other types
        // give false.
        return isPinPlusBluetoothReaderSelected();
    }


    public static boolean isChipSigReaderSelected() {
        return ReaderType.CHIPSIG == getReaderType();
    }

    public static boolean isDev0App() {
        return StringUtils.containsIgnoreCase("com.fenvevo.merchant", "dev0");
    }

    public static boolean isHockeyCrashReports() {
        return false;
    }

    public static boolean isHockeyUpdates() {
        return false;
    }

    public static boolean isKiwiApp() {
        return StringUtils.containsIgnoreCase("com.fenvevo.merchant", "kiwi");
    }

    public static boolean isPaylevenReaderType() {
        // Same test as isStoneReaderSelected: true only for PAX_STONE_READER.
        final ReaderType readerType = getReaderType();
        if (readerType == null) {
            return false;
        }
        return readerType == ReaderType.PAX_STONE_READER;
    }

    public static boolean isPinLite() {
        // True only when a GMX reader is selected and its stored lite flag is set; the flag is
        // ignored for other types.
        if (getReaderType() != ReaderType.PINPLUS_GMX) {
            return false;
        }
        return Instance().getUserPreferences().getPinPlusIsPinLiteReader();
    }

    public static boolean isPinPlusAirSelected() {
        return ReaderType.PINPLUS_AIR == getReaderType();
    }

    public static boolean isPinPlusAirUsbSelected() {
        // True only for Air over CABLE; for example, an Air stored as BLUETOOTH_SMART gives false.
        return isPinPlusAirSelected() && Instance().getUserPreferences().getPinPlusAirConnectionMode() == ConnectionMode.CABLE;
    }

    public static boolean isPinPlusBluetoothReaderSelected() {
        // Either right-hand term already implies isPinPlusSelected. The result is therefore true
        // for Air in any mode, or for GMX stored as BLUETOOTH_SMART.
        return isPinPlusSelected() && (isPinPlusAirSelected() || isPinPlusGMXBtSmartSelected());
    }

    public static boolean isPinPlusGMXBtSmartSelected() {
        return isPinPlusGMXSelected()
                && Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.BLUETOOTH_SMART;
    }

    public static boolean isPinPlusGMXSelected() {
        return ReaderType.PINPLUS_GMX == getReaderType();
    }

    public static boolean isPinPlusGmxAudioSelected() {
        // A GMX reader whose stored mode is CABLE counts as the audio connection.
        return isPinPlusGMXSelected()
                && Instance().getUserPreferences().getPinPlusGmxConnectionMode() == ConnectionMode.CABLE;
    }

    public static boolean isPinPlusSelected() {
        final ReaderType readerType = getReaderType();
        if (readerType == null) {
            return false;
        }
        switch (readerType) {
            case PINPLUS_GMX:
            case PINPLUS_AIR:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPrintingEnabled() {
        return true;
    }

    public static boolean isProxyMode() {
        return false;
    }

    public static boolean isSDK() {
        return StringUtils.containsIgnoreCase("sdkProd", "sdk");
    }

    public static boolean isSdPresent() {
        // True only for MEDIA_MOUNTED; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
        // counts as absent.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static boolean isSdkApp() {
        return StringUtils.containsIgnoreCase("sdkProd", "sdkapp");
    }

    public static boolean isStoneReaderSelected() {
        final ReaderType readerType = getReaderType();
        if (readerType == null) {
            return false;
        }
        return readerType == ReaderType.PAX_STONE_READER;
    }

    public static boolean isWakeUpPinPlusBtSmartReader() {
        // For Air, the result depends on the stored connection mode. For GMX, either of two stored
        // reader flags decides, whatever the connection mode. Other types give false.
        // getReaderType may run twice, resolving UserModel each time.
        if (getReaderType() == ReaderType.PINPLUS_AIR) {
            return Instance().getUserPreferences().getPinPlusAirConnectionMode() == ConnectionMode.BLUETOOTH_SMART;
        } else if (getReaderType() == ReaderType.PINPLUS_GMX) {
            return Instance().getUserPreferences().getPinPlusIsWubleReader()
                    || Instance().getUserPreferences().getPinPlusIsPinCSRReader();
        }
        return false;
    }

    public static void logout() {
        // Utils.logout runs first; the stored user name is cleared afterwards.
        Utils.logout();

        // clears user name
        Instance().getUserPreferences().setUserName(null);
    }


    private void setUrls(Environment environment) {

        String.format("Using environment: %s", environment);
        String apiUrl = environment.getApiUrl();
        String grpcUrl = environment.getEmvUrl();
        String dashboardUrl = environment.getDashboardUrl();
        String posUrl = environment.getPosUrl();

        mEnvironmentName = environment.getName();
        mApiBaseUrl = apiUrl + "api/0.1/";
        // The triangle URL is the raw API root, without the version suffix added to the base URL.
        mApiTriangleUrl = apiUrl;
        mApiTransactionGatewayUrl = grpcUrl;

        mResetPasswordUrl = dashboardUrl + "reset_password";
        mApiDashboardUrl = dashboardUrl;
        mPosUrl = posUrl;
        mSecureGrpcConnection = environment.isGrpcSecureConnection();
    }

    private void sumUpInitialize() {
        OSUtils.initialize();
    }

    /**
     * Create the dependency scope and install the graph modules
     *
     * @return the dependency scope
     */
    public Scope createGraph() {
        // The scope is keyed by this new instance, so each construction opens a distinct scope.
        Scope scope = Toothpick.openScope(this);
        scope.installModules(getGraphModules());
        return scope;
    }

    /**
     * Get instance and inject dependencies to it.
     *
     * @param cls - class to get instance from
     * @return an instance of given class with dependencies injected
     */
    public <T> T get(Class<T> cls) {
        return mScope.getInstance(cls);
    }

    public String getApiDashboardUrl() {
        return mApiDashboardUrl;
    }

    public CheckoutFlowController getCheckoutFlowController() {
        return mCheckoutFlowController;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @return the dependency scope
     */
    public Scope getGraph() {
        return mScope;
    }

    /**
     * @return CoreState modules
     */
    public Module[] getGraphModules() {
        // Both modules receive the application context, so mContext must already be set when
        // createGraph calls this.
        return new Module[] {new ToothpickCoreModule(mContext),
                new ToothpickAppModule(mContext)};
    }

    /**
     * Example: package "com.kaching.app" with version code 42 gives "com.fenvevo.app (42)".
     */
    public String getId(final boolean includeVersion) {
        // String.replace swaps every occurrence of the substring, not just the first.
        String id = mContext.getPackageName().replace("kaching", "sumup");
        if (includeVersion) {
            id += " (" + getVersionCode() + ")";
        }
        return id;
    }

    public PaymentController getPaymentController() {
        return mPaymentController;
    }

    public String getPosUrl() {
        return mPosUrl;
    }

    public String getPythiaEnvironment() {
        // Falls back to "production" when nothing is stored under the key; getSelectedEnvironment
        // and getStoneEnvironment follow the same pattern with their own keys.
        final String environmentName = getUserPreferences().getString("pythia_environment_name", null);
        return environmentName == null ? "production" : environmentName;
    }

    public String getSelectedEnvironment() {
        final String environmentName = getUserPreferences().getString("environment_name", null);
        return environmentName == null ? "production" : environmentName;
    }

    public String getStaticUrl() {
        return STATIC_URL;
    }

    public String getStoneEnvironment() {
        final String environmentName = getUserPreferences().getString("stone_environment_name", null);
        return environmentName == null ? "production" : environmentName;
    }

    public String getSumUpReaderName() {
        // Air checks the 3G flag before the pin-pad flag, so a 3G Air gives "3g" whatever its
        // pin-pad setting. A null or unlisted reader type gives "unknown".
        if (getReaderType() == ReaderType.PINPLUS_AIR) {
            // Goes through getUserPreferences(), so the preferences are created on first use.
            if (getUserPreferences().isThreeG()) {
                return "3g";
            } else {
                if (getUserPreferences().getPinPlusAirHasPinPad()) {
                    return "air";
                } else {
                    return "air lite";
                }
            }
        } else if (getReaderType() == ReaderType.PINPLUS_GMX) {
            if (getUserPreferences().getPinPlusIsPinLiteReader()) {
                return "pin+ lite";
            } else {
                return "pin+";
            }
        } else if (getReaderType() == ReaderType.CHIPSIG) {
            return "C&S";
        }

        return "unknown";
    }

    public PreferencesManager getUserPreferences() {
        // Created on first use and reused by every later call on this instance.
        if (mUserPreferences == null) {
            mUserPreferences = new PreferencesManager();
        }
        return mUserPreferences;
    }

    public int getVersionCode() {

        final PackageInfo pInfo;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            // No name found
        }

        // Integer.MAX_VALUE is returned when the package lookup fails.
        return Integer.MAX_VALUE;
    }

    public String getVersionText() {
        final PackageInfo pInfo;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // No name found
        }

        // An empty string is returned when the package lookup fails.
        return "";
    }

    public void inject(Object context) {
        // Fills the injectable fields of the given object from this instance's scope.
        Toothpick.inject(context, mScope);
    }

    public boolean isAppInBackground() {
        return mAppInBackground;
    }

    public boolean isDhlApp() {
        return false;
    }

    public boolean isProductionEnvironment() {
        // A prefix match, so any environment name starting with "production" counts.
        return getCurrentEnvironmentName().startsWith("production");
    }

    public boolean isSecureGrpcConnection() {
        return mSecureGrpcConnection;
    }

    /**
     * Subscribes to Object, so the bus delivers every posted event here as well, on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logEvent(final Object event) {
        String.format("%s event posted", event.getClass().getSimpleName() + ", details: " + event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReaderLibLogEvent(final BackendLogEvent event) {
        Objects.toString(event);
        // Each reader-library log event is forwarded as an rpc log action; the same event also
        // reaches logEvent.
        rpcManager.Instance().postAction(new rpcActionLog(event.getMessage()));
    }

    public void setAppInBackground(final boolean appInBackground) {
        // The only way to clear the flag that onTrimMemory sets.
        this.mAppInBackground = appInBackground;
    }

    public void setEnvironment(Environment environment) {
        throw new IllegalStateException("Environment changes not allowed");
    }

    public void setPythiaEnvironment(String environment) {
        // Stored under the key that getPythiaEnvironment reads.
        getUserPreferences().setKV("pythia_environment_name", environment);
    }

    public void setStoneEnvironment(String environment) {
        // Stored under the key that getStoneEnvironment reads.
        getUserPreferences().setKV("stone_environment_name", environment);
    }

    public void showHockeyAppUpdateNofiticationIfApplicable(final Activity activity) {
        HockeyUtil.showHockeyAppUpdateNofiticationIfApplicable(activity);
    }

    public void updateLocales() {
        // Runs from the constructor and on every configuration change, not only on locale changes.
        VatRateHelper.configChanged();
        TimeUtils.configChanged();
    }

    /**
     * Holds one set of base URLs; all fields are final except the custom and secure-connection
     * flags.
     */
    public static final class Environment implements Serializable {

        private final String mApiUrl;
        private final String mDashboardUrl;
        private final String mEmvUrl;
        private final String mName;
        private final String mPosUrl;

        /**
         * Not set by the constructor, so it stays false until setCustom is called.
         */
        private boolean mIsCustom;
        private boolean mIsGrpcSecureConnection;

        public Environment(String name, String apiUrl, String emvUrl, String dashboardUrl, String posUrl, boolean isSecureConnection) {
            mName = name;
            mApiUrl = apiUrl;
            mEmvUrl = emvUrl;
            mDashboardUrl = dashboardUrl;
            mPosUrl = posUrl;
            mIsGrpcSecureConnection = isSecureConnection;
        }

        public final String getApiUrl() {
            return mApiUrl;
        }

        public final String getDashboardUrl() {
            return mDashboardUrl;
        }

        public final String getEmvUrl() {
            return mEmvUrl;
        }

        public final String getName() {
            return mName;
        }

        public final String getPosUrl() {
            return mPosUrl;
        }

        public final boolean isCustom() {
            return mIsCustom;
        }

        public final boolean isGrpcSecureConnection() {
            return mIsGrpcSecureConnection;
        }

        public final void setCustom(boolean setCustom) {
            mIsCustom = setCustom;
        }
    }
}
