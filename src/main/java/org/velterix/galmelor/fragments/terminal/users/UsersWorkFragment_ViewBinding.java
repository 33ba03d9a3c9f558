package org.velterix.galmelor.fragments.terminal.users;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class UsersWorkFragment_ViewBinding implements Unbinder {
  public UsersWorkFragment target;

  @UiThread
  public UsersWorkFragment_ViewBinding(UsersWorkFragment target, View source) {
    this.target = target;

    target.recyclerViewUsers = Utils.findRequiredViewAsType(source, R.id.users, "field 'recyclerViewUsers'", RecyclerView.class);
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UsersWorkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewUsers = null;
    target.search = null;
    target.searchLayout = null;
  }
}

