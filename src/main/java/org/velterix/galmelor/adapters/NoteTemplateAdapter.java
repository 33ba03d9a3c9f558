package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galmelor.poslib.db.beans.Note;

import java.util.List;

import org.velterix.galmelor.R;

/**
 * List of the note templates remembered for an item; a tap puts the template's text on the order
 * item.
 */
public class NoteTemplateAdapter extends ArrayAdapter<Note> {

    public NoteTemplateAdapter(Context context, List<Note> notes) {
        super(context, R.layout.cell_remembered_note, notes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Note item = getItem(position);
        ((TextView) view.findViewById(R.id.name_label)).setText(item != null ? item.getText() : "");
        return view;
    }
}
