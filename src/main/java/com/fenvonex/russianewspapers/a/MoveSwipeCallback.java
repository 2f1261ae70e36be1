package com.fenvonex.russianewspapers.a;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenvonex.russianewspapers.NewspaperAdapter;

/**
 * Passes each drag step to onItemMove and reports the whole drag once through onItemDropped, from
 * the first source to the last target.
 */
public class MoveSwipeCallback extends android.support.v7.widget.a.a_2.a_3 {

    private final ItemMoveListener listener;
    /**
     * Null means no accepted move yet; both are reset to null when an interaction ends.
     */
    private Integer fromPosition = null;
    private Integer toPosition = null;

    public MoveSwipeCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    // Movement flags: a grid drags in all four directions, a list drags vertically and swipes sideways
    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = 15; // up | down | left | right
            final int swipeFlags = 0;
            return b(dragFlags, swipeFlags);
        } else {
            final int dragFlags = 3; // up | down
            final int swipeFlags = 48; // start | end
            return b(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    // Called when an item is dragged over another one
    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w source, RecyclerView.w target) {

        // A move is refused when source and target differ in h().
        if (source.h() != target.h()) {
            return false;
        } else {
            // Only the first step sets the start. Example: source e() 2 dragged over 3 and then 4
            // is reported as onItemDropped(2, 4).
            if (fromPosition == null) {
                fromPosition = source.e();
            }
            toPosition = target.e();

            listener.onItemMove(source.e(), target.e());
            return true;
        }
    }

    // Called when an item is swiped away
    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.e());
    }


    // Called when the drag or swipe state of an item changes; 0 is the idle state
    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        if (actionState != 0) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
                itemTouchViewHolder.onItemSelected();
            }
        }

        super.b(viewHolder, actionState);
    }

    // Called when the interaction with an item is over
    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);

        // Restores the opacity lowered by the swipe fade.
        viewHolder.a.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
            itemTouchViewHolder.onItemReleased();
        }

        // Assumes every holder here is a NewspaperAdapter.NewspaperViewHolder; any other type
        // throws ClassCastException.
        NewspaperAdapter.NewspaperViewHolder name = (NewspaperAdapter.NewspaperViewHolder) viewHolder;
        name.getNewspaper().getKey();

        // A swipe, or a drag with no accepted move, leaves the positions null, so no drop is
        // reported.
        if (fromPosition != null && toPosition != null) {
            listener.onItemDropped(fromPosition, toPosition);
        }
        toPosition = null;
        fromPosition = null;

    }

    // Fades the item out while it is swiped (action state 1)
    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.w viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == 1) {
            // Alpha falls linearly with swipe distance: on a 400 px item, dX -100 gives 0.75 and
            // dX ±400 gives 0.
            float alpha = 1.0f - (Math.abs(dX) / (float) viewHolder.a.getWidth());
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        } else {
            super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
