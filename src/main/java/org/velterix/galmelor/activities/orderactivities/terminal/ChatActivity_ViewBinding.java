package org.velterix.galmelor.activities.orderactivities.terminal;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmelor.poslib.views.CircularImageView;
import org.velterix.galmelor.R;

public class ChatActivity_ViewBinding implements Unbinder {
  public ChatActivity activity;

  public View buttonFiltersView;
  public View buttonOldFiltersView;
  public View btnSendView;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity activity, View source) {
    this.activity = activity;

    View view;
    activity.divider = Utils.findRequiredViewAsType(source, R.id.divider, "field 'divider'", View.class);
    activity.channelName = Utils.findOptionalViewAsType(source, R.id.channel_name, "field 'channelName'", TextView.class);
    activity.messageLayout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'messageLayout'", LinearLayout.class);
    activity.channelInfoLayout = Utils.findOptionalViewAsType(source, R.id.channel_info_layout, "field 'channelInfoLayout'", LinearLayout.class);
    activity.channelAvatar = Utils.findOptionalViewAsType(source, R.id.channel_avatar, "field 'channelAvatar'", CircularImageView.class);
    activity.recyclerChat = Utils.findRequiredViewAsType(source, R.id.recycler_chat, "field 'recyclerChat'", RecyclerView.class);
    activity.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    activity.listViewUsers = Utils.findRequiredViewAsType(source, R.id.users, "field 'listViewUsers'", ListView.class);
    activity.messageEditText = Utils.findRequiredViewAsType(source, R.id.edittext_message, "field 'messageEditText'", EditText.class);
    activity.authorizationFiltersLayout = Utils.findOptionalViewAsType(source, R.id.authorization_filters_layout, "field 'authorizationFiltersLayout'", RelativeLayout.class);
    view = source.findViewById(R.id.button_filters);
    activity.buttonFilters = Utils.castView(view, R.id.button_filters, "field 'buttonFilters'", ImageView.class);
    if (view != null) {
      buttonFiltersView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          activity.onButtonFiltersClick();
        }
      });
    }
    view = source.findViewById(R.id.button_old_filters);
    if (view != null) {
      buttonOldFiltersView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          activity.onButtonFiltersClick();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.btn_send, "method 'onSendClick'");
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        activity.onSendClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity activity = this.activity;
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    activity.divider = null;
    activity.channelName = null;
    activity.messageLayout = null;
    activity.channelInfoLayout = null;
    activity.channelAvatar = null;
    activity.recyclerChat = null;
    activity.swipeRefreshLayout = null;
    activity.listViewUsers = null;
    activity.messageEditText = null;
    activity.authorizationFiltersLayout = null;
    activity.buttonFilters = null;

    if (buttonFiltersView != null) {
      buttonFiltersView.setOnClickListener(null);
      buttonFiltersView = null;
    }
    if (buttonOldFiltersView != null) {
      buttonOldFiltersView.setOnClickListener(null);
      buttonOldFiltersView = null;
    }
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}

