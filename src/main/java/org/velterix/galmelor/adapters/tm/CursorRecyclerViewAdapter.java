/*
 * Base RecyclerView adapter that takes its rows from a database Cursor. A subclass binds a single
 * row in onBindViewHolder(VH, Cursor), and the cursor is already moved to that row when it is
 * called. cursorValid is updated by swapCursor and by an inner observer registered on the current
 * cursor, and every change refreshes the whole list. Item ids come from the "_id" column.
 * changeCursor closes the cursor it replaces, while swapCursor hands it back to the caller.
 */
package org.velterix.galmelor.adapters.tm;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * When false, the adapter reports zero items and id 0, and binding throws.
     */
    public boolean cursorValid;
    public Cursor cursor;
    public int rowIdColumn;
    public Context context;
    public DataSetObserver changeObserver;

    public CursorRecyclerViewAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.cursorValid = cursor != null;
        // getColumnIndex returns -1 when there is no "_id" column, whereas swapCursor throws in
        // that case.
        this.rowIdColumn = cursorValid ? this.cursor.getColumnIndex("_id") : -1;
        this.changeObserver = new NotifyingDataSetObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(this.changeObserver);
        }
    }

    public abstract void onBindViewHolder(VH viewHolder, Cursor cursor);

    public void changeCursor(Cursor cursor) {
        // If the new cursor is the current one, swapCursor returns null, so a cursor still in use
        // is never closed here.
        Cursor oldCursor = swapCursor(cursor);
        if(oldCursor != null) {
            oldCursor.close();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getItemCount() {
        if (cursorValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        if (cursorValid && cursor != null) {
            // moveToPosition returns false for positions outside the cursor, and those positions
            // get id 0.
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(rowIdColumn);
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // The subclass reads the current row straight from the cursor, which was positioned just
        // before this call.
        onBindViewHolder(viewHolder, cursor);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The argument is ignored and stable ids are always turned on, using the "_id" values that
        // getItemId returns.
        super.setHasStableIds(true);
    }

    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null && changeObserver != null) {
            // Unregistering stops changes on the old cursor from refreshing this adapter.
            oldCursor.unregisterDataSetObserver(changeObserver);
        }
        cursor = newCursor;
        if (cursor != null) {
            if(changeObserver != null) {
                cursor.registerDataSetObserver(changeObserver);
            }
            // Unlike the constructor, this throws IllegalArgumentException when the new cursor has
            // no "_id" column, and it does so before cursorValid is set.
            rowIdColumn = cursor.getColumnIndexOrThrow("_id");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            cursorValid = false;
            notifyDataSetChanged();
        }

        // The old cursor is returned still open, and closing it is up to the caller.
        return oldCursor;
    }

    public class NotifyingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            cursorValid = true;
            // A change to the registered cursor marks it valid again and rebinds all rows.
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            cursorValid = false;
            // After invalidation the list shows no items until onChanged or a swap makes the
            // cursor valid.
            notifyDataSetChanged();
        }
    }
}
