/*
 * Shows the newspaper list in a RecyclerView and enables drag-to-reorder on it. RecyclerViewLoader
 * fills the list, and an ItemTouchHelper built on a MoveSwipeCallback forwards moves to the
 * adapter. Rows begin a drag by calling back into onStartDrag.
 */
package com.fenvonex.russianewspapers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonex.russianewspapers.a.DragStartListener;
import com.fenvonex.russianewspapers.a.ItemMoveListener;
import com.fenvonex.russianewspapers.a.MoveSwipeCallback;
import com.fenvonex.russianewspapers.c.DividerItemDecoration;
import com.fenvonex.russianewspapers.b.RecyclerViewLoader;

public class NewspaperListFragment extends android.app.Fragment implements DragStartListener {
    public RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;

    /**
     * Hands a row to the touch helper to begin dragging; this works only after onCreateView has
     * created touchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.newspaper_list_fragment, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.displayList);

        // set up the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The loader must set an adapter before the callback is built, and that adapter must
        // implement ItemMoveListener, or the cast fails.
        RecyclerViewLoader.load(getActivity(), recyclerView,this);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        MoveSwipeCallback callback = new MoveSwipeCallback((ItemMoveListener) recyclerView.getAdapter());
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        return rootView;
    }

}
