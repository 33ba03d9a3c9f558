/*
 * Edits the free-text note attached to an order item. It lists the note templates stored for the
 * item and prefills the input with the order's current note for this item. Save creates a note
 * from the input, reloads templates, marks the item's kitchen status as note, flags the order as
 * changed and closes. Tapping a template copies its text and creates a note, but stays open. Clear
 * deactivates the existing note and empties the input. Saving or picking a template without a
 * current cashier only shows a toast.
 */
package org.velterix.galmelor.fragments.terminal.orderItem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.adapters.NoteTemplateAdapter;

@SuppressLint("DefaultLocale")
public class CustomizeOrderItemNoteFragment extends CustomizeOrderItemTabFragment {

    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.note_input)
    AutoCompleteTextView noteInput;

    public NoteTemplateAdapter noteAdapter;
    /**
     * Same list object the adapter was built with; it is refreshed in place with clear and addAll
     * so the adapter keeps seeing it.
     */
    public List notes;

    public static CustomizeOrderItemNoteFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.notes = PBLDbUtils.getNotesForItem(getOrderItem().getItem());
        this.noteAdapter = new NoteTemplateAdapter(getApp(), this.notes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customize_order_item_note, container, false);
        ButterKnife.bind(this, view);

        String noteText = "";

        // The note is looked up on the current order for this item each time the view is built, so
        // the input reflects the order's latest note.
        Note note = getBistroActivity().getCurrentOrder().getOrderItemNote(getOrderItem());
        if (note != null) {
            noteText = note.getText();
            noteInput.setText(noteText);
        }

        // Caps the typed note at 200 characters; longer input is cut off as it is entered.
        this.noteInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        this.listView.setOnItemClickListener(itemClickListener);
        this.listView.setAdapter(this.noteAdapter);
        return view;
    }

    @OnClick(R.id.plus_button)
    public void onSaveNoteClicked() {
        final User cashier = getApp().getCurrentCashier();
        if(cashier!=null) {
            // Only an empty string counts as empty; whitespace-only text is saved as a note.
            if (noteInput.getText() == null || noteInput.getText().toString().isEmpty())
            {
                showToast(R.string.order_history_refundation_note_empty, 2, new Object[0]);
            } else {
                createOrderItemNote(noteInput.getText().toString(), cashier);
                notes.clear();
                notes.addAll(PBLDbUtils.getNotesForItem(getOrderItem().getItem()));
                noteAdapter.notifyDataSetChanged();
                // createOrderItemNote has already set this status, so saving sets it twice, each
                // time with a new date.
                getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());
                getBistroActivity().setChange(true);
                // Closes the screen after saving; the template path below does not.
                getBistroActivity().onBackPressed();
            }
        }else{
            showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
        }
    }

    @OnClick(R.id.clear_button)
    public void onClearClicked() {
        Note note = getBistroActivity().getCurrentOrder().getOrderItemNote(getOrderItem());
        // Only an existing note is deactivated and flagged as a change; the input is cleared
        // either way.
        if (note != null) {
            note.setActive(false);
            getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());
            getBistroActivity().setChange(true);
        }
        this.noteInput.setText("");
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(final AdapterView parent, View view, int position, long id) {
            final User cashier = getApp().getCurrentCashier();

            if (cashier != null) {
                // The template's text goes into the input first and is read back from there, so
                // what is saved is what the field shows.
                noteInput.setText(((Note) parent.getAdapter().getItem(position)).getText());
                buildNote(CustomizeOrderItemNoteFragment.this, noteInput.getText().toString(), cashier);
                notes.clear();
                notes.addAll(PBLDbUtils.getNotesForItem(getOrderItem().getItem()));
                noteAdapter.notifyDataSetChanged();
            } else {
                showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
            }
        }
    };

    /**
     * Creates the note through the fragment's private createOrderItemNote; the template listener
     * ignores the returned note.
     */
    public static Note buildNote(CustomizeOrderItemNoteFragment fragment, String text, User cashier) {
        return fragment.createOrderItemNote(text, cashier);
    }

    private Note createOrderItemNote(String text, User cashier) {
        // The note is tied to the cashier, the order item and the current order before its text is
        // set.
        Note note = Note.newOrderItemNoteInstance(cashier, getOrderItem(),getBistroActivity().getCurrentOrder());
        note.setText(text);
        getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());

        return note;
    }
}
