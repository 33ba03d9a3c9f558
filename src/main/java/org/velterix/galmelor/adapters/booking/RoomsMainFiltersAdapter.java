/*
 * Shows rooms as a list of main filters. Each cell is titled with the room name and is marked
 * selected when its position equals the index reported by the listener. Cells reuse a ButterKnife
 * holder from the view tag.
 */
package org.velterix.galmelor.adapters.booking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmelor.poslib.db.Constants;
import com.galmelor.poslib.db.beans.Room;

import java.util.List;

import org.velterix.galmelor.R;
import org.velterix.galmelor.interfaces.OnMainFiltersAdapterListener;

public class RoomsMainFiltersAdapter extends ArrayAdapter<Room> implements Constants {
	/**
	 * Asked on every bind for the selected filter index, so the adapter keeps no selection state
	 * itself.
	 */
	public OnMainFiltersAdapterListener listener;

	public RoomsMainFiltersAdapter(Context context, OnMainFiltersAdapterListener listener, List<Room> rooms) {
		super(context, R.layout.cell_main_filter, rooms);

		this.listener = listener;

	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		Room room = getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.cell_main_filter, null, true);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (room == null)
			return convertView;

		holder.titleLabel.setText(room.getName());

		// Both branches set the selected state and the icon visibility, so a recycled cell never
		// keeps a stale highlight. For example, with the selected index at 2, only the cell at
		// position 2 shows the icon.
		if (position == listener.getSelectedMainFilter()) {
			holder.cellBody.setSelected(true);
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.cellBody.setSelected(false);
			// INVISIBLE keeps the icon's space, so titles stay aligned whether or not a cell is
			// selected.
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		@BindView(R.id.cell_body)
		LinearLayout cellBody;
		@BindView(R.id.icon_view)
		ImageView iconView;
		@BindView(R.id.title_label)
		TextView titleLabel;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
