/*
 * Runs a full-screen WebView presentation screen that a kitchen PresentationHandler drives, in one
 * of two modes chosen by the boolean extra "emenu_show_presentation". In normal mode the first
 * creation starts services, users, KDSes and crash handling, records the presentation module, and
 * registers the screenshot receiver; any touch inside the web page only reveals the settings
 * button. In the e-menu mode all of that is skipped and any touch finishes the activity. The
 * handler builds the HTML, pushes updates through refreshBean as JavaScript, and sets the slide
 * delay that refreshPage polls.
 */
package org.velterix.galmelor.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.galmelor.poslib.utils.PBLUtils;

import java.util.UUID;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.activities.viewmodels.PresentationViewModel;
import org.velterix.galmelor.adapters.kitchen.AbstractHandler;
import org.velterix.galmelor.adapters.kitchen.KitchenServerWebInterface;
import org.velterix.galmelor.adapters.kitchen.PresentationHandler;
import org.velterix.galmelor.utils.PBDisplayUtils;
import org.velterix.galmelor.utils.PBKDSUtils;

public class PresentationActivity extends BaseOrderActivity implements Constants, KitchenServerWebInterface {
  @BindView(R.id.webview)
  WebView webView;
  public PresentationHandler presentationHandler;

  @Override
  public AbstractHandler getKitchenHandler() {
    return presentationHandler;
  }

  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_presentation);
    ButterKnife.bind(this);
    viewToHide = findViewById(R.id.button_settings);
    PBDisplayUtils.lockOrientation(this);

    // Runs only on a fresh start in normal mode, so a recreation after rotation or a restored
    // state does not start services or KDSes a second time.
    if (savedInstanceState == null && !(getIntent() != null && getIntent().hasExtra("emenu_show_presentation") && getIntent().getBooleanExtra("emenu_show_presentation", false))) {
      startServices();
      new LoadUsersTask(PresentationActivity.this, getApp().getTerminalShortId()).start();

      PBKDSUtils.startKDSes(getApp());

      handleCrashes();

      Preferences preferences = Preferences.getPreferences();

      if (preferences != null) {
        preferences.setModule(Module.presentation.getIndex()).persist();
      }
    }

    if (getApp().getKitchenType() == null) {
      try {
        getApp().setKitchenType(PBKDSUtils.getKDSes().get(PRESENTATION_TYPE_PORT));
      } catch (Exception e) {
        Log.e("GalmeLor", e.toString(), e);
      }

      if (getApp().getKitchenType() == null) {
        getApp().setKitchenType(new KitchenType());
      }
    }

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSaveFormData(false);
    webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    WebView.setWebContentsDebuggingEnabled(true);

    webView.setFocusable(false);
    webView.setFocusableInTouchMode(false);

    presentationHandler = new PresentationHandler(getApp(), this, true, getApp().getKitchenType().getChannel(), getApp().getKitchenType());
    // With a null base URL the inline HTML is loaded as if it came from about:blank.
    webView.loadDataWithBaseURL(null, presentationHandler.makeHTML(false), "text/html", "utf-8", null);
    webView.setOnTouchListener(touchListener);

    // Registers this handler only when no presentation activity is already known to the broadcast
    // receiver, so a second instance does not replace the first.
    if (getApp().getKitchenBroadcastReceiver().getPresentationActivity() == null) {
      getApp().getKitchenBroadcastReceiver().registerWithoutRefresh(presentationHandler);
    }

    // Starts the slide polling loop 300 ms after creation; refreshPage keeps it going.
    getHandler().postDelayed(() -> refreshPage(), 300);

    if (getIntent() != null && getIntent().hasExtra("emenu_show_presentation") && getIntent().getBooleanExtra("emenu_show_presentation", false)) {
      viewToHide.post(() -> hideViewToHide());
    } else {
      viewToHide.postDelayed(() -> hideViewToHide(), 3000);
      showHintPopup(getString(R.string.exit_hint), viewToHide);
    }

    // This condition must stay the exact opposite of the e-menu check and match the one in
    // onDestroy, because unregisterReceiver throws IllegalArgumentException for a receiver that
    // was never registered.
    if (getIntent() == null || !(getIntent().hasExtra("emenu_show_presentation") && getIntent().getBooleanExtra("emenu_show_presentation", false))) {
      IntentFilter filter = new IntentFilter();
      filter.addAction("action_get_screenshot");
      ContextCompat.registerReceiver(this, globalReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }
  }

  /**
   * On API 19 and above the script is evaluated and its result is ignored; on older versions it is
   * handed to loadUrl.
   */
  public final void runJavaScript(String script) {
    if (PBLUtils.isApi19Above()) {
      webView.evaluateJavascript(script, null);
    } else {
      webView.loadUrl(script);
    }
  }

  @Override
  public void onDestroy() {
    if (getIntent() == null || !(getIntent().hasExtra("emenu_show_presentation") && getIntent().getBooleanExtra("emenu_show_presentation", false))) {
      unregisterReceiver(globalReceiver);
    }

    // Drops any pending auto-hide so it cannot run against a destroyed activity.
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
    getHandler().removeCallbacks(hideViewRunnable);
    final Intent intent = new Intent(getCurrentFragmentActivity(), SettingsActivity.class);
    intent.setAction("action_immersive_mode");

    if (getIntent() != null && getIntent().hasExtra("bundle_activity_result"))
      intent.putExtra("bundle_activity_result",
          getIntent().getStringExtra("bundle_activity_result"));

    intent.putExtra("bundle_activity", this.getClass().getSimpleName());
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

    this.openActivityForResult(intent, SettingsActivity.class, this::onSettingsResult);
    overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
  }

  /**
   * Hides the settings button on whichever instance the app has registered for this class, which
   * may differ from this one.
   */
  private void onSettingsResult(Intent intent) {
    BistroActivity activity = getApp().getBistroActivity(PresentationActivity.class);
    if (activity instanceof PresentationActivity) {
      activity.hideViewToHide();
    }
  }

  @Override
  public void onDeviceResult(String type, Intent data) {
  }

  /**
   * The tag is run as JavaScript in the page on the handler thread; the uuid is unused and true is
   * returned on every call.
   */
  @Override
  public boolean refreshBean(String tag, UUID uuid) {
    getHandler().post(() -> runJavaScript(tag));
    return true;
  }

  @SuppressLint("NewApi")
  @Override
  public void refreshPage() {
    if (!isDestroyed() && webView != null) {
      int slideDelayMessage = presentationHandler.getSlideMessage();

      if (slideDelayMessage > 0) {
        getHandler().postDelayed(() -> refreshPage(), slideDelayMessage);
      }
    }
  }

  /**
   * Returning false lets the WebView still receive every touch.
   */
  @SuppressLint("ClickableViewAccessibility")
  public View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (getIntent() != null && getIntent().hasExtra("emenu_show_presentation") && getIntent().getBooleanExtra("emenu_show_presentation", false)) {
        finish();
      }

      // A tap that ends in the bottom-right area the size of the settings button reveals it; for
      // example with a 1280x800 page and a 100x80 button, x must exceed 1180 and y 720. Each such
      // tap restarts the 3 s hide timer.
      if (viewToHide != null && event.getAction() == MotionEvent.ACTION_UP
          && event.getX() > (webView.getWidth() - viewToHide.getWidth()) && event.getY() > (webView.getHeight() - viewToHide.getHeight())) {
        showHiddenView();
        getHandler().removeCallbacks(hideViewRunnable);
        getHandler().postDelayed(hideViewRunnable, 3000);
      }

      return false;
    }
  };

  public PresentationHandler getPresentationHandler() {
    return presentationHandler;
  }

  @Override
  public PresentationViewModel getViewModel() {
    // The provider is scoped to this activity, so repeated calls return the same view model
    // instance.
    return new ViewModelProvider(this).get(PresentationViewModel.class);
  }

  @Override
  public KitchenType getKitchenType() {
    return null;
  }

  @Override
  public void reloadContent(String tag, Order order) {}

  @Override
  public void setFinished(int messageOrderID, int state) {}
}
