package org.velterix.galmelor.activities.orderactivities.emenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class EmenuActivity_ViewBinding implements Unbinder {
  public EmenuActivity activity;

  public View buttonSettingsView;

  @UiThread
  public EmenuActivity_ViewBinding(EmenuActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public EmenuActivity_ViewBinding(final EmenuActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'backgroundImage'", ImageView.class);
    activity.sidePanelLogo = Utils.findRequiredViewAsType(source, R.id.emenu_logo, "field 'sidePanelLogo'", ImageView.class);
    activity.group = Utils.findRequiredViewAsType(source, R.id.settings_emenu, "field 'group'", RadioGroup.class);
    activity.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    activity.menuLayout = Utils.findRequiredViewAsType(source, R.id.menu_layout, "field 'menuLayout'", ScrollView.class);
    activity.searchButton = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchButton'", RadioButton.class);
    activity.menuButton = Utils.findRequiredViewAsType(source, R.id.menu, "field 'menuButton'", RadioButton.class);
    activity.scannerButton = Utils.findRequiredViewAsType(source, R.id.scanner, "field 'scannerButton'", RadioButton.class);
    activity.langButton = Utils.findRequiredViewAsType(source, R.id.lang, "field 'langButton'", RadioButton.class);
    activity.callButton = Utils.findRequiredViewAsType(source, R.id.call, "field 'callButton'", RadioButton.class);
    activity.orderButton = Utils.findRequiredViewAsType(source, R.id.order, "field 'orderButton'", RadioButton.class);
    activity.orderCountLabel = Utils.findRequiredViewAsType(source, R.id.order_count, "field 'orderCountLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_settings, "method 'openSettings'");
    buttonSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.openSettings();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EmenuActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.backgroundImage = null;
    activity.sidePanelLogo = null;
    activity.group = null;
    activity.mainLayout = null;
    activity.menuLayout = null;
    activity.searchButton = null;
    activity.menuButton = null;
    activity.scannerButton = null;
    activity.langButton = null;
    activity.callButton = null;
    activity.orderButton = null;
    activity.orderCountLabel = null;

    buttonSettingsView.setOnClickListener(null);
    buttonSettingsView = null;
  }
}

