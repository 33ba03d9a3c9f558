/*
 * Shows the client display as a Presentation on a secondary screen and serves as the host that
 * ClientDisplayHelper needs. onCreate inflates the layout, binds the WebView, marks the
 * presentation working and creates the helper, and onAttachedToWindow then calls initHelper, so
 * the helper starts only after its WebView exists. Fragments go into the FragmentManager passed in
 * by the caller rather than one owned by the presentation. destroy shuts the helper down and
 * clears the working flag, after which the helper ignores broadcasts and skips fragment commits.
 */
package org.velterix.galmelor.utils.helpers;

import android.app.Presentation;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.kitchen.KitchenType;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.fragments.clientdisplay.ClientDisplayEmptyFragment;

@RequiresApi(api = Build.VERSION_CODES.M)
public class ClientDisplayLocalPresentation extends Presentation implements ClientDisplayHelper.ClientDisplayHelperInterface {
    public final BaseOrderActivity activity;
    public ClientDisplayHelper helper;
    public final FragmentManager fragmentManager;
    public final KitchenType kitchenType;
    @BindView(R.id.webview)
    WebView webView;
    public boolean working = false;

    public ClientDisplayLocalPresentation(Context context, Display display, KitchenType kitchenType, FragmentManager fragmentManager) {
        super(context, display);
        // The context must be a BaseOrderActivity, otherwise this cast throws; the activity
        // supplies the application object, its name for logging and navigation bar handling.
        activity = (BaseOrderActivity) context;
        this.fragmentManager = fragmentManager;
        this.kitchenType = kitchenType;
    }

    public void destroy() {
        Log.e(ClientDisplayLocalPresentation.class.getSimpleName(), "destroy " + activity.getSimpleName());
        // Must follow onCreate, since the helper is only created there.
        helper.destroy();
        working = false;
    }

    @Override
    public BaseOrderActivity getActivity() {
        return activity;
    }

    public ClientDisplayHelper getClientDisplayHelper() {
        return helper;
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean isWorking() {
        return working;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(ClientDisplayLocalPresentation.class.getSimpleName(), "onAttachedToWindow " + activity.getSimpleName());
        helper.initHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_presentation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);
        // Set before the helper is created so that the initHelper call in onAttachedToWindow
        // already sees a working host.
        working = true;
        helper = new ClientDisplayHelper(activity.getApp(), kitchenType, this);
        Log.e(ClientDisplayEmptyFragment.class.getSimpleName(), "onCreate " + activity.getSimpleName());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // This switch is static and affects every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(true);
        // The WebView cannot take focus, either from keys or from touch.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        activity.hideNavigationBar(hasFocus);
    }

    @Override
    public boolean isBtEnabled() {
        // Returning false means initHelper neither listens for Bluetooth state nor starts a
        // server, so tip and BLIK fragments on this display get a null server.
        return false;
    }
}
