/*
 * Hosts a web dashboard in a WebView, opened with either a route relative to the dashboard base
 * URL or a full URL, but not both. Creation inflates the layout, checks the extras, sets up the
 * progress bar and view switcher, then requests a one-time token over RPC. When the token arrives,
 * it is folded into the URL and the page loads. The page calls back through a JavaScript object
 * named "Android". Its send method parses JSON and posts it to the main thread, where
 * processMessage checks the token and runs the directive. Replies go to the page as an
 * 'AndroidSends' DOM event.
 */
package com.fenvevo.merchant.ui.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.LogType;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetDashboardToken;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDashboardToken;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.events.PythiaLogEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.UrlUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends SumUpBaseActivity {

    /**
     * Route string, which should be appended to Dashboard base url.
     */
    public static final String EXTRA_ROUTE = "route";

    /**
     * Location string "lat,lon", appended to the route url.
     */
    public static final String EXTRA_LOCATION = "location";

    /**
     * Full URL to be loaded.
     */
    public static final String EXTRA_URL = "url";

    /**
     * Extra string containing the referral source.
     */
    public static final String EXTRA_REFERRAL_SOURCE = "referral_source";

    /**
     * The bar's range is 150: the first 50 cover native preloading and the last 100 map the page's
     * own percentage from show_progress, so a page report of 40 shows as 90 of 150.
     */
    private static final int PROGRESS_TOTAL = 150;
    private static final int PROGRESS_PRELOADING = 50;

    public static final int REQUEST_DASHBOARD = 1;
    /**
     * In URL mode, getUrl replaces every occurrence of this text in the supplied URL with the
     * fetched token.
     */
    public static final String PLACEHOLDER_TOKEN = "SMP_OTP";

    private String mUrl;
    private String mRoute;
    private String mLocationLatLon;
    private String mReferralSource;
    /**
     * Set only when fetchToken succeeds. Until then, bridge messages fail the token check, because
     * a non-null token never equals null, except show_progress.
     */
    private String mToken;

    private ViewSwitcher mViewSwitcher;
    private ProgressBar mProgressLoading;
    private WebView mWebView;
    /**
     * Bridge calls arrive on a WebView worker thread, so incoming processing and outgoing loadUrl
     * calls are both posted through this main-looper handler.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Inject EventTracker mTracker;

    public static void openForRoute(@NonNull Activity activity, @NonNull String route) {
        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtra(EXTRA_ROUTE, route);
        activity.startActivity(i);
    }

    /**
     * The route is fixed to "referrals"; getUrl later appends the source as the
     * referral_app_source query parameter.
     */
    public static void openForReferral(@NonNull Activity activity, @NonNull String referralSource) {
        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtra(EXTRA_ROUTE, "referrals");
        i.putExtra(EXTRA_REFERRAL_SOURCE, referralSource);
        activity.startActivity(i);
    }

    /**
     * Opens {@link DashboardActivity} for request result. Response will be available in onActivityResult
     *
     * @param url    full URL to be loaded
     * @param activity activity
     */
    public static void openForResult(Activity activity, String url) {

        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(i, REQUEST_DASHBOARD);
    }

    /**
     * Opens {@link DashboardActivity} for request result. Response will be available in onActivityResult
     *
     * @param extras  Bundle containing the activity extras
     * @param activity activity
     */
    public static void openForResult(Activity activity, Bundle extras) {

        // The bundle itself must carry exactly one of EXTRA_ROUTE or EXTRA_URL, or onSafeCreate
        // throws.
        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, REQUEST_DASHBOARD);
    }

    @Override
    public void onSafeCreate(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        CoreState.Instance().inject(this);

        // Inflating a layout that contains a WebView throws InflateException when the system
        // WebView cannot be created. The screen then shows a toast, posts an error log event on
        // the bus and finishes before any extras are read.
        try {
            setContentView(R.layout.activity_dashboard);
        } catch (InflateException ex) {
            Toast.makeText(getApplicationContext(), getString(R.string.sumup_error) + " WV-OUTDTD: " + getString(R.string.sumup_error_system_webview_exception), Toast.LENGTH_LONG).show();
            CoreState.getBus().post(new PythiaLogEvent(LogType.ERROR, "web_view_exception"));
            finish();
            return;
        }

        // Extras are required; each launcher above supplies at least one.
        mUrl = getIntent().getExtras().getString(EXTRA_URL);
        mRoute = getIntent().getExtras().getString(EXTRA_ROUTE);
        mLocationLatLon = getIntent().getExtras().getString(EXTRA_LOCATION);
        mReferralSource = getIntent().getExtras().getString(EXTRA_REFERRAL_SOURCE);

        // Exactly one of route or URL must be given; neither or both throws
        // IllegalArgumentException.
        if (mRoute == null && mUrl == null) {
            throw new IllegalArgumentException("Please supply route or url");
        } else if (mRoute != null && mUrl != null) {
            throw new IllegalArgumentException("Please supply either route or url");
        }
        initUI();
        // Runs after initUI because the success callback writes to mProgressLoading and mWebView.
        fetchToken();
    }

    @Override
    public boolean requiresAccessToken() {

        return false;
    }

    @Override
    public void onResume() {

        super.onResume();
        mTracker.screen("/signup/dashboard");
    }

    @Override
    public void onDestroy() {

        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy so its resources are released while
            // the activity still exists.
            mWebView.destroy();
        }

        super.onDestroy();
    }

    private void initUI() {

        mWebView = (WebView) findViewById(R.id.webview);
        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        mProgressLoading.setMax(PROGRESS_TOTAL);
        // Starts at 5 of 150 so the bar is visibly non-empty before the token arrives.
        mProgressLoading.setProgress(5);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        Animation animIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation animOut = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        mViewSwitcher.setInAnimation(animIn);
        mViewSwitcher.setOutAnimation(animOut);
    }

    private void fetchToken() {

        rpcManager.Instance().postAction(new rpcActionGetDashboardToken(), new RpcEventProgressHelper.ResponseProgressHandler<rpcEventGetDashboardToken>() {
            @Override
            public void onSuccess(rpcEventGetDashboardToken event) {

                // The RPC reply can arrive after the user has left; loading into a finishing
                // activity is skipped.
                if (isFinishing()) {
                    return;
                }
                mProgressLoading.setProgress(25);
                mToken = event.getToken();
                loadDashboard(getUrl(mToken));
            }

            @Override
            public void onError(rpcEvent event) {

                // Any RPC failure closes the screen without showing a message.
                finish();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadDashboard(String url) {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCachePath(getFilesDir().getPath() + this.getPackageName() + "/cache");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUserAgentString("AndroidWebView");
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {

                // Page finish moves the bar to 50. From there, show_progress reports add to that
                // base.
                mProgressLoading.setProgress(PROGRESS_PRELOADING);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // A load error only shows a toast; the screen stays open.
                showGenericErrorToast();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // While child 0, the loading view, is still shown, every navigation is consumed
                // and blocked. After the switch, URLs containing "/acct" reload in this WebView
                // through loadDashboard. Other http(s) links go to UrlUtils.openUrl, and any other
                // scheme returns false so the WebView handles it itself.
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    return true;
                }
                if (url.contains("/acct")) {
                    loadDashboard(url);
                    return true;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    UrlUtils.openUrl(DashboardActivity.this, Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        // Exposes WebAppInterface to page scripts as window.Android.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                consoleMessage.message();
                consoleMessage.lineNumber();
                consoleMessage.sourceId();
                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    private void showGenericErrorToast() {

        // Route mode, where isResumeSignup is true, shows the account error text; URL mode shows
        // the signup error text.
        String errorMessage = getString(isResumeSignup() ? R.string.sumup_dashboard_error_account : R.string.sumup_dashboard_error_signup);
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    private boolean isResumeSignup() {

        return !TextUtils.isEmpty(mRoute);
    }

    /**
     * Process JsBridge-message from webview.
     *
     * @param message JSON message from webview.
     */
    private void processMessage(@NonNull JSONObject message) {

        // The dotted path reads message.directive.action. A missing or empty action closes the
        // screen after a toast.
        final String action = jsonUtil.getString(message, "directive.action");
        if (action == null || action.isEmpty()) {
            Log.e("Action missing!");
            showGenericErrorToast();
            finish();
            return;
        }
        // The "show_progress" action is accepted without a token check.
        final String token = jsonUtil.getString(message, "token");
        // Because && binds tighter than ||, this means: the token matches, or the action is
        // show_progress whatever the token.
        if (token != null && token.equals(mToken) || action.equals("show_progress")) {
            String.format("Received directive with action %s", action);
            switch (action) {
            case "get_device_info":
                try {
                    sendToJs(getDeviceInfoObject());
                } catch (JSONException e) {
                    Log.e("Error creating device info", e);
                }
                break;
            // Saves the credentials to user preferences and sets RESULT_OK, so a caller using
            // openForResult sees success once the screen closes; the screen is not finished here.
            case "store_credentials":
                String user = jsonUtil.getString(message, "directive.params.credentials.user");
                String pwd = jsonUtil.getString(message, "directive.params.credentials.pwd");
                CoreState.Instance().getUserPreferences().setUserName(user);
                CoreState.Instance().getUserPreferences().setPassword(pwd);
                setResult(RESULT_OK);
                break;
            case "show_progress":
                // A missing value defaults to -1, giving 50 + -1 = 49, which is below the 50 set
                // on page finish and so changes nothing. A value of 40 gives 90, and 99.9
                // truncates to 99, giving 149. The bar only moves forward.
                Double progress = jsonUtil.getDouble(message, "directive.params.progress", -1.0);
                String.format("Dashboard loading is %s%% complete", progress);
                // The Double is unboxed and compared numerically, so only exactly 100 dismisses
                // the loading screen.
                if (progress == 100) {
                    dismissLoadingScreen();
                } else {
                    int interpolatedProgress = PROGRESS_PRELOADING + progress.intValue();
                    if (interpolatedProgress > mProgressLoading.getProgress()) {
                        mProgressLoading.setProgress(interpolatedProgress);
                    }
                }
                break;
            case "dismiss":
                // Behaves like the back button, so the result set earlier, if any, is returned to
                // the caller.
                onBackPressed();
                break;
            }
        } else {
            Log.e("OTP Token is missing or does not match. Ignoring bridge message");
        }
    }

    private void dismissLoadingScreen() {

        // ViewSwitcher.showNext cycles between its two children. The check stops a repeated 100
        // report from flipping back to the loading view.
        if (mViewSwitcher.getCurrentView().getId() == R.id.ll_loading) {
            mViewSwitcher.showNext();
        }
    }

    /**
     * Send some data to JS.
     */
    private void sendToJs(final JSONObject message) {

        Runnable sendMessage = new Runnable() {
            @Override
            public void run() {

                // The JSON object literal becomes the init argument of a CustomEvent dispatched on
                // document; loadUrl must run on the main thread, hence the post.
                mWebView.loadUrl("javascript:document.dispatchEvent(new CustomEvent('AndroidSends', " + message.toString() + "));");
            }
        };
        mMainHandler.post(sendMessage);
    }

    /**
     * Build JSON containing device info.
     */
    private JSONObject getDeviceInfoObject() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        // The envelope's device info is nested under the key "device".
        jsonObject.put("device", jsonEnvelope.getDeviceInfoObject());
        return jsonObject;
    }

    /**
     * 2-way bridge to JS.
     */
    public class WebAppInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public WebAppInterface(Context c) {

            mContext = c;
        }

        /**
         * Called from page script as Android.send(jsonString) on a WebView worker thread. Parsing
         * happens there and processing is posted to the main thread; malformed JSON is dropped
         * silently.
         */
        @JavascriptInterface
        public void send(String jsonString) {

            try {
                final JSONObject jsonObject = new JSONObject(jsonString);
                Runnable processMessage = new Runnable() {
                    @Override
                    public void run() {

                        processMessage(jsonObject);
                    }
                };
                mMainHandler.post(processMessage);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    private String getUrl(String token) {

        // Route mode example: base + "settings" with location "1.0,2.0" becomes base +
        // "settings?c=TOKEN&in_app&ll=1.0,2.0". The values are appended as given, with no
        // encoding.
        if (mRoute != null) {

            String url;
            url = CoreState.Instance().getApiDashboardUrl() + mRoute;
            url += "?c=" + token + "&in_app";
            if (mLocationLatLon != null) { // Optional location
                url += "&ll=" + mLocationLatLon;
            }
            if (mReferralSource != null) { // Optional
                url += "&referral_app_source=" + mReferralSource;
            }
            return url;
        } else {
            // replace the token placeholder in the supplied URL
            return mUrl.replace(PLACEHOLDER_TOKEN, token);
        }
    }
}
