/*
 * Hooks called on a view holder when dragging or swiping starts and ends.
 */
package com.fenvonex.russianewspapers.a;

public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemReleased();
}
