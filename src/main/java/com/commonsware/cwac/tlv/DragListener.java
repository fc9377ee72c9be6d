package com.commonsware.cwac.tlv;

/**
 * Told by TouchListView2 while a row is dragged.
 */
public interface DragListener {
    void onDrag();
}
