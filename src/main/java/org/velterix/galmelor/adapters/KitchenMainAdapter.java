/*
 * Shows the main filter names as rows and highlights the row whose position equals the selected
 * main filter. That selection is reported by the hosting context. The context passed in must
 * implement OnMainFiltersAdapterListener, since getFilterListener casts it on every getView call.
 * Each row's views are bound once through ViewHolder and kept in the row's tag.
 */
package org.velterix.galmelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

public class KitchenMainAdapter extends ArrayAdapter<String>  implements Constants
{
    public KitchenMainAdapter(Context context, List<String> objects)
    {

        super(context, R.layout.cell_main_filter, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        String rowItem = getItem(position);
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the view comes back unattached even though
            // attachToRoot is true.
            convertView = mInflater.inflate(R.layout.cell_main_filter, null, true);
            holder =  new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // When the filter name is null, the row is returned without its text or selection being
        // set.
        if(rowItem == null) return convertView;

        holder.titleLabel.setText(rowItem);
        // Selection is by position: a selected filter of 2 marks only the third row and shows its
        // icon. The other rows use INVISIBLE rather than GONE, which keeps each title in the same
        // place.
        if(position == getFilterListener().getSelectedMainFilter())
        {
            holder.cellBody.setSelected(true);
            holder.iconView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.cellBody.setSelected(false);
            holder.iconView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.icon_view)
        ImageView iconView;
        @BindView(R.id.title_label)
        TextView titleLabel;
        @BindView(R.id.cell_body)
        LinearLayout cellBody;

        public ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Throws ClassCastException if the adapter's context does not implement
     * OnMainFiltersAdapterListener.
     */
    public final OnMainFiltersAdapterListener getFilterListener() {
        return (OnMainFiltersAdapterListener) getContext();
    }
}
