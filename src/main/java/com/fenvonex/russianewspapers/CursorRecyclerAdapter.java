/*
 * Base RecyclerView adapter whose items are the rows of a Cursor; subclasses bind a holder from a
 * cursor already moved to the row. A DataSetObserver is registered on whichever cursor is current:
 * onChanged marks the data valid, onInvalidated marks it invalid, and each refreshes the list.
 * changeCursor replaces the cursor, moves the observer to the new one and closes the old one.
 * While the data is invalid the count is 0 and item ids are 0.
 */
package com.fenvonex.russianewspapers;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private boolean dataValid;

    private int idColumn;

    private Cursor cursor;

    private DataSetObserver observer;

    CursorRecyclerAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = (cursor != null);
        // getColumnIndex gives -1 when there is no _id column, whereas swapCursor uses
        // getColumnIndexOrThrow and fails instead.
        this.idColumn = (this.dataValid ? this.cursor.getColumnIndex("_id") : -1);
        observer = new CursorDataObserver();
        if (this.cursor != null)
            this.cursor.registerDataSetObserver(observer);
    }

    private Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = null;
        // Passing the current cursor again changes nothing and returns null, so changeCursor does
        // not close a cursor still in use.
        if (newCursor == cursor)
            return null;
        oldCursor = cursor;
        if (oldCursor != null && observer != null)
            oldCursor.unregisterDataSetObserver(observer);
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null)
                cursor.registerDataSetObserver(observer);
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    @Override
    public int getItemCount() {
        if (this.dataValid && this.cursor != null)
            return this.cursor.getCount();
        return 0;
    }

    /**
     * The old cursor is closed here, so callers must not keep using a cursor they have swapped
     * out.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null)
            old.close();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // RecyclerView should only bind while getItemCount is positive, which needs valid data;
        // reaching here otherwise means the count and cursor have gone out of step.
        if (this.dataValid) {
            if (this.cursor.moveToPosition(position)) {
                bindViewHolder(holder, this.cursor);
            } else {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
        } else {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
    }

    protected abstract void bindViewHolder(VH holder, Cursor cursor);

    @Override
    public long getItemId(int position) {
        // Gives 0 when the data is invalid or the position is past the cursor's end.
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.idColumn);
        }
        return 0L;
    }

    private class CursorDataObserver extends DataSetObserver {
        private CursorDataObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            CursorRecyclerAdapter.this.dataValid = true;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            CursorRecyclerAdapter.this.dataValid = false;
            CursorRecyclerAdapter.this.notifyDataSetChanged();
        }
    }
}
