/*
 * Receives move, swipe and final drop positions while list items are rearranged.
 */
package com.fenvonex.russianewspapers.a;

public interface ItemMoveListener {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemSwiped(int position);

    void onItemDropped(int fromPosition, int toPosition);
}
