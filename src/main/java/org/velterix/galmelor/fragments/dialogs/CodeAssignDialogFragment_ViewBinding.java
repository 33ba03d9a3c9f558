package org.velterix.galmelor.fragments.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kuterna.phelv.PinnedHeaderExpListView;
import org.velterix.galmelor.R;

public class CodeAssignDialogFragment_ViewBinding implements Unbinder {
  public CodeAssignDialogFragment target;

  public View closeView;

  @UiThread
  public CodeAssignDialogFragment_ViewBinding(final CodeAssignDialogFragment target, View source) {
    this.target = target;

    View view;
    target.messageDesc = Utils.findRequiredViewAsType(source, R.id.message_label, "field 'messageDesc'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.message, "field 'desc'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", PinnedHeaderExpListView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CodeAssignDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageDesc = null;
    target.title = null;
    target.desc = null;
    target.listView = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}

