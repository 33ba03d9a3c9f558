/*
 * Wires only the remove-note button to the note dialog's handler through a debouncing listener.
 * The note field and save button are set up by the fragment itself.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class TMNoteDialogFragment_ViewBinding implements Unbinder {
	public TMNoteDialogFragment target;

	public View removeNoteButton;

	@UiThread
	public TMNoteDialogFragment_ViewBinding(final TMNoteDialogFragment target, View source) {
		this.target = target;

		View view;
		// Missing remove_note_button in the layout makes this throw, naming the handler method.
		view = Utils.findRequiredView(source, R.id.remove_note_button, "method 'onRemoveNoteClicked'");
		removeNoteButton = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onRemoveNoteClicked();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		TMNoteDialogFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Nulling target first makes a second unbind throw.
		this.target = null;

		// Detaching the listener releases the anonymous class that holds the fragment.
		removeNoteButton.setOnClickListener(null);
		removeNoteButton = null;
	}
}
