package com.commonsware.cwac.tlv;

import android.view.GestureDetector;

/**
 * Gesture listener that TouchListView2 creates for its long-press drag mode (mode 0).
 */
final class a extends GestureDetector.SimpleOnGestureListener {
    private final TouchListView2 list;

    a(TouchListView2 list) {
        this.list = list;
    }
}
