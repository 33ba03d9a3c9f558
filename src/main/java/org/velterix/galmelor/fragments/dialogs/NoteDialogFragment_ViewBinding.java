/*
 * Binds only the remove-note button of NoteDialogFragment to onRemoveNoteClicked; the save button
 * and the note input are found by the fragment itself. unbind clears that listener and throws if
 * run a second time.
 */
package org.velterix.galmelor.fragments.dialogs;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class NoteDialogFragment_ViewBinding implements Unbinder {
  public NoteDialogFragment target;

  public View removeNoteButton;

  @UiThread
  public NoteDialogFragment_ViewBinding(final NoteDialogFragment target, View source) {
    this.target = target;

    View view;
    // dialog_note must contain remove_note_button, or binding throws an IllegalStateException
    // naming onRemoveNoteClicked.
    view = Utils.findRequiredView(source, R.id.remove_note_button, "method 'onRemoveNoteClicked'");
    removeNoteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRemoveNoteClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    removeNoteButton.setOnClickListener(null);
    removeNoteButton = null;
  }
}
