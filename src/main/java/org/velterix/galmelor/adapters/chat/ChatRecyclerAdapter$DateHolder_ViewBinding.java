/*
 * Connects a DateHolder to its layout. The constructor looks up the view with id date and stores
 * it as the holder's dateLabel, failing if that view is absent. unbind clears that field and the
 * stored target, and throws IllegalStateException if it is called a second time.
 */
package org.velterix.galmelor.adapters.chat;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class ChatRecyclerAdapter$DateHolder_ViewBinding implements Unbinder {
  public ChatRecyclerAdapter.DateHolder target;

  @UiThread
  public ChatRecyclerAdapter$DateHolder_ViewBinding(ChatRecyclerAdapter.DateHolder target, View source) {
    this.target = target;

    target.dateLabel = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatRecyclerAdapter.DateHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateLabel = null;
  }
}
