/*
 * Tells RecyclerView's DiffUtil how two lists of order items differ. Items match by
 * OrderItem.equals, their contents count as unchanged when their update timestamps are equal, and
 * a null list counts as empty.
 */
package org.velterix.galmelor.utils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.galmelor.poslib.db.beans.OrderItem;

import java.util.List;

public class PBOrderItemsDiffUtils extends DiffUtil.Callback {

	public List oldList;
	public List newList;

	public PBOrderItemsDiffUtils(List<OrderItem> oldList, List<OrderItem> newList) {
		this.oldList = oldList;
		this.newList = newList;
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		// The old item's updatedAt must be non-null, or the comparison throws.
		return ((OrderItem) oldList.get(oldItemPosition)).getUpdatedAt().equals(((OrderItem) newList.get(newItemPosition)).getUpdatedAt());
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		return ((OrderItem) oldList.get(oldItemPosition)).equals(newList.get(newItemPosition));
	}

	@Nullable
	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		return super.getChangePayload(oldItemPosition, newItemPosition);
	}

	@Override
	public int getNewListSize() {
		return newList == null ? 0 : newList.size();
	}

	@Override
	public int getOldListSize() {
		return oldList == null ? 0 : oldList.size();
	}
}
