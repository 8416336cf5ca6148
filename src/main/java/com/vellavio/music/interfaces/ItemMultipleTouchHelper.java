/*
 * Callbacks for moving an item between positions and ending the move.
 */
package com.vellavio.music.interfaces;

public  interface ItemMultipleTouchHelper {
    void onItemMove(int formPosition, int toPosition);
    void onItemEnd();
}
