package com.commonsware.cwac.tlv;

import android.view.GestureDetector;

/**
 * Gesture listener that TouchListView2 creates for its long-press drag mode (mode 0).
 */
final class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final TouchListView2 list;

    LongPressGestureListener(TouchListView2 list) {
        this.list = list;
    }
}
