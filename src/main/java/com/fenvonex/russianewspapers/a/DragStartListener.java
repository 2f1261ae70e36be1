/*
 * Callback through which a view holder asks for a manual drag to start.
 */
package com.fenvonex.russianewspapers.a;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
