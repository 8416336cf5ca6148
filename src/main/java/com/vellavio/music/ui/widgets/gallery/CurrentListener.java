/*
 * Callback receiving the index of the item that became current.
 */
package com.vellavio.music.ui.widgets.gallery;

public interface CurrentListener {
    void onCurrentItemPos(int index);
}
