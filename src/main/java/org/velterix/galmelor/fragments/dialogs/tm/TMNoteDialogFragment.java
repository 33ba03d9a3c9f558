/*
 * Dialog for editing the current order's note. The field is prefilled from the order's note when
 * one exists. Save is wired by hand in onCreateView and remove through ButterKnife. Both pass the
 * edit field, this dialog and the host, cast to BaseOrderActivity, to static helpers on
 * NoteDialogFragment.
 */
package org.velterix.galmelor.fragments.dialogs.tm;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Note;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.orderactivities.BaseOrderActivity;
import org.velterix.galmelor.fragments.dialogs.NoteDialogFragment;

/**
 * Note dialog displayed on tm versions of android.
 * Delegates saving and removing the note to {@link NoteDialogFragment}.
 */
public class TMNoteDialogFragment extends TMDialogAbstractFragment implements Constants {
	public EditText noteEditText;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_note_tm, container, false);
        ButterKnife.bind(this, view);

		if ((getDialog() != null) && (getDialog().getWindow() != null)) {
			getDialog().getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		}
		setRetainInstance(true);

		// This field has no @BindView, so the generated binding never sets or clears it; it is
		// looked up here instead.
		noteEditText = view.findViewById(R.id.edit_note);

		//prefilling orderNote
		final Note orderNote  = getTMActivity() != null && getTMActivity().getCurrentOrder() != null
				? getTMActivity().getCurrentOrder().getOrderNote() : null;
		// Each null check guards a step of the chain, so an attached dialog with no current order
		// or no note opens with an empty field.
		if ((getTMActivity() != null) && (getTMActivity().getCurrentOrder()!= null) &&  (orderNote != null)){
			String text = orderNote.getText();
			if (text != null) {
                noteEditText.setText(text);
			}
		}

		// The lambda captures the note read above, so save gets the note as it was when the view
		// was built, possibly null.
		view.findViewById(R.id.button_note_save).setOnClickListener(v -> saveNote(orderNote, v));

		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		return view;
	}

	@OnClick(R.id.remove_note_button)
    public void onRemoveNoteClicked() {
        // The cast needs the host to be a BaseOrderActivity as well as a BistroActivity, or it
        // throws ClassCastException.
        NoteDialogFragment.onRemoveNoteClick((BaseOrderActivity) getTMActivity(), this, noteEditText);
    }

	private void saveNote(Note orderNote, View v) {
        // Passes the note captured at view creation so the helper gets the existing note, or null
        // when the order had none.
        NoteDialogFragment.onAddNoteClick(noteEditText, (BaseOrderActivity) getTMActivity(), this, orderNote);
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
