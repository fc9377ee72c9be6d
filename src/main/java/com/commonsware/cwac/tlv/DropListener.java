package com.commonsware.cwac.tlv;

/**
 * Told by TouchListView2 when a dragged row is dropped.
 */
public interface DropListener {
    /** from and to are list positions. */
    void onDrop(int from, int to);
}
