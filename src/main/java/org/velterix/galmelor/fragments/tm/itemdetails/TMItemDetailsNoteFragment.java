/*
 * Provides the pager page where a note is typed or picked from templates for the order item held
 * by TMItemDetailsActivity. onCreate loads the item's note templates into notes and wraps them in
 * the adapter. onCreateView binds the views, prefills any existing note for the item and installs
 * a watcher that drops the highlighted template once the text no longer matches it. Tapping a
 * template or the plus button builds a note through buildNote, reloads the templates and reports
 * the change with onChange(true); both need a current cashier. The clear button deactivates the
 * stored note and empties the input.
 */
package org.velterix.galmelor.fragments.tm.itemdetails;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.galmelor.poslib.db.beans.AbstractBean;
import com.galmelor.poslib.db.beans.Note;
import com.galmelor.poslib.db.beans.User;
import com.galmelor.poslib.enums.KitchenStatus;
import com.galmelor.poslib.utils.PBLDateUtils;
import com.galmelor.poslib.utils.PBLDbUtils;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.activities.BistroActivity;
import org.velterix.galmelor.activities.tm.TMItemDetailsActivity;
import org.velterix.galmelor.adapters.tm.TMNoteTemplateAdapter;
import org.velterix.galmelor.fragments.BistroFragment;
import org.velterix.galmelor.interfaces.tm.TMMainPagerInterface;

public class TMItemDetailsNoteFragment extends BistroFragment implements TMMainPagerInterface {

    /**
     * Set by ButterKnife.bind in onCreateView and reset to null by unbind, so these are only valid
     * between onCreateView and onDestroyView.
     */
    @BindView(R.id.note_input) EditText noteInput;
    @BindView(R.id.list_view) ListView listView;

    /**
     * Templates for the order item's item; they are cleared and refilled in place after each
     * change rather than reassigned.
     */
    public List notes;
    public TMNoteTemplateAdapter noteTemplateAdapter;
    private Unbinder unbinder;

    /**
     * With no cashier signed in, a tap only shows a toast; otherwise the tapped template becomes a
     * note for the order item.
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            User cashier = getApp().getCurrentCashier();
            if (cashier != null) {
                // The text is set before the new selection because the watcher fires during
                // setText. It therefore compares against the old selection and cannot undo the one
                // set on the next line.
                noteInput.setText(((Note) parent.getAdapter().getItem(position)).getText());
                noteTemplateAdapter.setSelectedNote(buildNote(noteInput.getText().toString(), cashier));
                notes.clear();
                notes.addAll(PBLDbUtils.getNotesForItem(getTMActivity().getOrderItem().getItem()));
                noteTemplateAdapter.notifyDataSetChanged();
                getTMActivity().onChange(true);

            } else {
                getTMActivity().showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
            }
        }
    };


    @Override
    public String getPageName(Context context) {
        return context.getString(R.string.customize_order_item_note);
    }

    public TMItemDetailsActivity getTMActivity() {
        return (TMItemDetailsActivity) getActivity();
    }

    /**
     * Creates a note for the current order item and order from the cashier, sets its text and
     * stamps the item's kitchen status as note with the current date.
     */
    public final Note buildNote(String noteText, User cashier) {

        Note note = Note.newOrderItemNoteInstance(cashier,
                getTMActivity().getOrderItem(), getTMActivity().getCurrentOrder());
        note.setText(noteText);

        getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());

        return note;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @OnClick(R.id.clear_button)
    public void onClearClicked() {
        // No cashier is required here. Only an existing note is deactivated and reported as a
        // change.
        AbstractBean oldBean = getTMActivity().getCurrentOrder().getOrderItemNote(getTMActivity().getOrderItem());

        if(oldBean != null) {
            oldBean.setActive(false);
            getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());
            getTMActivity().onChange(true);
        }
        // This runs even when no note was stored; the watcher then drops a highlighted template
        // whose text is not empty.
        noteInput.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading happens here rather than in onCreateView, so the same adapter is reused each
        // time the view is built.
        this.notes = PBLDbUtils.getNotesForItem(getTMActivity().getOrderItem().getItem());
        this.noteTemplateAdapter = new TMNoteTemplateAdapter(getApp(), notes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tm_item_details_note, container, false);
        unbinder = ButterKnife.bind(this, view);

        Note note = getTMActivity().getCurrentOrder().getOrderItemNote(getTMActivity().getOrderItem());

        // The prefill happens before the watcher is attached, so it does not clear the selection
        // it sets.
        if( note != null) {
            noteInput.setText(note.getText());
            noteTemplateAdapter.setSelectedNote(note);
        }

        // Caps typed or pasted text at 200 characters.
        noteInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        noteInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example, with the template "No onions" selected, typing "No onions!" makes
                // the texts differ, so the selection is cleared and the list redrawn. Retyping
                // exactly "No onions" keeps it.
                if(noteTemplateAdapter.getSelectedNote() != null && !noteTemplateAdapter.getSelectedNote().getText().equals(s.toString())){
                    noteTemplateAdapter.setSelectedNote(null);
                    noteTemplateAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(noteTemplateAdapter);

        return view;
    }

    @OnClick(R.id.plus_button)
    public void onSaveNoteClicked() {

        User cashier = getApp().getCurrentCashier();
        if (cashier != null) {
            // Only the empty string is rejected; a note made of spaces passes isEmpty and is
            // saved.
            if (noteInput.getText() != null && !noteInput.getText().toString().isEmpty()) {
                buildNote(noteInput.getText().toString(), cashier);

                notes.clear();
                notes.addAll(PBLDbUtils.getNotesForItem(getTMActivity().getOrderItem().getItem()));
                noteTemplateAdapter.notifyDataSetChanged();

                getTMActivity().getOrderItem().setKitchenStatus(KitchenStatus.note, getApp(), PBLDateUtils.getDate());
                getTMActivity().onChange(true);

                getTMActivity().showToast(R.string.tm_note_added, 0, new Object[0]);

            } else {
                getTMActivity().showToast(R.string.order_history_refundation_note_empty, 2, new Object[0]);
            }
        } else {
            getTMActivity().showToast(R.string.bistro_toast_no_cashier, 2, new Object[0]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset limit unbind to one call per view, since the binding's unbind
        // throws if called twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void refreshPage(BistroActivity activity) {}
}
