/*
 * Fills each dialog row with one printer error: the message becomes the label text, and the image
 * string, turned into an integer, supplies a drawable placed to the left of that text. Rows are
 * recycled through a holder kept in the view's tag, so only new rows are inflated and have their
 * label looked up.
 */
package org.velterix.galmelor.adapters.bistroerror;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import org.velterix.galmelor.R;

public class PrintersErrorAdapter extends ArrayAdapter<BistroPrinterErrorMessage> {

    public PrintersErrorAdapter(@NonNull Context context, int resource, @NonNull List<BistroPrinterErrorMessage> objects) {
        super(context, resource, objects);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        BistroPrinterErrorMessage entry = getItem(position);
        BistroErrorMessageHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Passing parent with attach false applies the list's layout params without adding the
            // row, since the list adds it itself.
            convertView = inflater.inflate(R.layout.dialog_printer_error_item, parent, false);
            viewHolder = new BistroErrorMessageHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BistroErrorMessageHolder) convertView.getTag();
        }

        // Integer.parseInt throws NumberFormatException when image is null or not a decimal
        // integer, so every non-null entry must carry a numeric image value.
        if(entry != null) {
            viewHolder.messageLabel.setText(entry.getMessage());
            // The image is stored as a drawable resource id
            viewHolder.messageLabel.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(getContext(), Integer.parseInt(entry.getImage())),
                    null,
                    null,
                    null
            );
        }

        return convertView;
    }

    public static class BistroErrorMessageHolder {
        public TextView messageLabel;

        public BistroErrorMessageHolder(View view) {
            messageLabel = view.findViewById(R.id.message_label);
        }
    }
}
