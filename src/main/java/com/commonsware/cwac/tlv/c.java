package com.commonsware.cwac.tlv;

/**
 * Told by TouchListView2 when a dragged row is dropped.
 */
public interface c {
    /** from and to are list positions. */
    void a(int from, int to);
}
