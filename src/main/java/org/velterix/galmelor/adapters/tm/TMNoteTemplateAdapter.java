/*
 * Lists note templates through an ArrayAdapter and marks one as selected with a check and a
 * highlighted background. The selection is held in selectedNote and is matched against each row by
 * note text during getView.
 */
package org.velterix.galmelor.adapters.tm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Note;

import java.util.List;

import org.velterix.galmelor.R;

public class TMNoteTemplateAdapter extends ArrayAdapter<Note> implements Constants {

    public Note selectedNote;

    public TMNoteTemplateAdapter(Context context, List<Note> notes) {
        super(context, R.layout.cell_tm_remembered_note, notes);
    }

    public Note getSelectedNote() {
        return selectedNote;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Note item = getItem(position);
        // A new cell stores its ViewHolder as the view tag, so a recycled convertView gets its
        // bound fields back without another lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_tm_remembered_note, null, true);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item returns the view without setting its text or selection state.
        if (item == null) {
            return convertView;
        }
        holder.nameLabel.setText(item.getText());
        // Matching is by text, not identity, so every row whose text equals the selected note's
        // text shows as checked. Both branches set the check and background because recycled cells
        // would keep them.
        if (selectedNote != null && selectedNote.getText().equals(item.getText())) {
            holder.check.setVisibility(View.VISIBLE);
            holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.tm_item_details_list_select));
        } else {
            holder.check.setVisibility(View.GONE);
            holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        return convertView;
    }

    /**
     * No refresh happens here; rows show the new selection only when getView runs for them again.
     */
    public void setSelectedNote(Note note) {
        selectedNote = note;
    }

    public class ViewHolder {

        @BindView(R.id.name_label)
        TextView nameLabel;

        @BindView(R.id.body)
        RelativeLayout bodyLayout;

        @BindView(R.id.check)
        ImageView check;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
