package com.fenvonex.russianewspapers.a;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fenvonex.russianewspapers.NewspaperAdapter;

/**
 * Passes each drag step to onItemMove and reports the whole drag once through onItemDropped, from
 * the first source to the last target.
 */
public class MoveSwipeCallback extends ItemTouchHelper.Callback {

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
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    // Called when an item is dragged over another one
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // A move is refused when source and target differ in getItemViewType().
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        } else {
            // Only the first step sets the start. Example: source getAdapterPosition() 2 dragged over 3 and then 4
            // is reported as onItemDropped(2, 4).
            if (fromPosition == null) {
                fromPosition = source.getAdapterPosition();
            }
            toPosition = target.getAdapterPosition();

            listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }
    }

    // Called when an item is swiped away
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }


    // Called when the drag or swipe state of an item changes
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof ItemTouchViewHolder) {
                ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
                itemTouchViewHolder.onItemSelected();
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    // Called when the interaction with an item is over
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Restores the opacity lowered by the swipe fade.
        viewHolder.itemView.setAlpha(1.0f);

        if (viewHolder instanceof ItemTouchViewHolder) {
            ItemTouchViewHolder itemTouchViewHolder = (ItemTouchViewHolder) viewHolder;
            itemTouchViewHolder.onItemReleased();
        }

        // Assumes every holder here is a NewspaperAdapter.NewspaperViewHolder; any other type
        // throws ClassCastException.
        NewspaperAdapter.NewspaperViewHolder holder = (NewspaperAdapter.NewspaperViewHolder) viewHolder;
        holder.getNewspaper().getKey();

        // A swipe, or a drag with no accepted move, leaves the positions null, so no drop is
        // reported.
        if (fromPosition != null && toPosition != null) {
            listener.onItemDropped(fromPosition, toPosition);
        }
        toPosition = null;
        fromPosition = null;

    }

    // Fades the item out while it is swiped
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Alpha falls linearly with swipe distance: on a 400 px item, dX -100 gives 0.75 and
            // dX ±400 gives 0.
            float alpha = 1.0f - (Math.abs(dX) / (float) viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
