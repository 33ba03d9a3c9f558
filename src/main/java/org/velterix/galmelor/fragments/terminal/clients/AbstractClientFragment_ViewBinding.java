/*
 * Wires AbstractClientFragment's note and driver fields and its note click handlers to the views
 * under source, and clears them in unbind. The note button, note container, note text and time
 * button are required, and binding fails if any is absent. The three driver views are looked up
 * optionally, to match their @Nullable fields. add_note and edit_note get click listeners that
 * call onAddNote and onEditNote, and both clicked views are kept so unbind can detach them.
 */
package org.velterix.galmelor.fragments.terminal.clients;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.velterix.galmelor.R;

public class AbstractClientFragment_ViewBinding implements Unbinder {
    public AbstractClientFragment target;

    public View addNoteView;
    public View editNoteView;

    @UiThread
    public AbstractClientFragment_ViewBinding(final AbstractClientFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.add_note, "field 'addNote' and method 'onAddNote'");
        target.addNote = Utils.castView(view, R.id.add_note, "field 'addNote'", Button.class);
        addNoteView = view;
        // The debouncing listener drops extra clicks that arrive before the first is handled, so
        // one tap opens one note dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddNote();
            }
        });
        target.noteContainer = Utils.findRequiredView(source, R.id.note_container, "field 'noteContainer'");
        target.textNote = Utils.findRequiredViewAsType(source, R.id.note, "field 'textNote'", TextView.class);
        target.chooseTimeButton = Utils.findRequiredViewAsType(source, R.id.schedule_strict_time, "field 'chooseTimeButton'", Button.class);
        // Optional lookups leave the field null when the layout lacks the id, which is why
        // onDriverInfoRefresh checks these views before use.
        target.addDriverSpinnerLayout = Utils.findOptionalViewAsType(source, R.id.add_driver_spinner_layout, "field 'addDriverSpinnerLayout'", LinearLayout.class);
        target.addDriverSpinner = Utils.findOptionalViewAsType(source, R.id.add_driver_spinner, "field 'addDriverSpinner'", Spinner.class);
        target.addDriverButton = Utils.findOptionalViewAsType(source, R.id.add_driver_button, "field 'addDriverButton'", Button.class);
        // edit_note gets only a click handler and no field, so this binding is the only place that
        // keeps the view, for unbind.
        view = Utils.findRequiredView(source, R.id.edit_note, "method 'onEditNote'");
        editNoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditNote();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AbstractClientFragment target = this.target;
        // Calling unbind a second time throws, since target is already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // The optional driver fields are nulled as well, even when binding left them null.
        target.addNote = null;
        target.noteContainer = null;
        target.textNote = null;
        target.chooseTimeButton = null;
        target.addDriverSpinnerLayout = null;
        target.addDriverSpinner = null;
        target.addDriverButton = null;

        // Detaching the listeners stops the note views from calling into the fragment after
        // unbind.
        addNoteView.setOnClickListener(null);
        addNoteView = null;
        editNoteView.setOnClickListener(null);
        editNoteView = null;
    }
}
