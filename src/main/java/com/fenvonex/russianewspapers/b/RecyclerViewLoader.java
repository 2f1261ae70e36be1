/*
 * Fills or refreshes the newspaper RecyclerView from a database query for the current filter, then
 * scrolls to the remembered position.
 */
package com.fenvonex.russianewspapers.b;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

import com.fenvonex.russianewspapers.Newspaper;
import com.fenvonex.russianewspapers.NewspaperAdapter;
import com.fenvonex.russianewspapers.a.DragStartListener;

public class RecyclerViewLoader {

    public static void load(Activity activity, RecyclerView recyclerView, DragStartListener dragStartListener) {
        // Uses Newspaper.currentFilter, so the same call shows a different set of newspapers after
        // the filter changes.
        Cursor c = Newspaper.getDbAdapter().queryNewspapers(Newspaper.currentFilter);

        // On later calls the existing adapter gets the new cursor through changeCursor, so the
        // adapter and its drag listener are kept.
        if (recyclerView.getAdapter() != null) {
            ((NewspaperAdapter) recyclerView.getAdapter()).changeCursor(c);
            recyclerView.getAdapter().notifyDataSetChanged();

        } else {
            recyclerView.setAdapter(new NewspaperAdapter(activity, c, dragStartListener));
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        // Turns lastPosition into a zero-based index: 5 gives 4, and 0 stays 0, so the index is
        // never negative.
        if (Newspaper.lastPosition >= 1)
            recyclerView.scrollToPosition(Newspaper.lastPosition - 1);
        else
            recyclerView.scrollToPosition(Newspaper.lastPosition);
    }
}
