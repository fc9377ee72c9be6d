package com.commonsware.cwac.tlv;

/**
 * Long-press listener of TouchListView2; nothing sets one.
 */
public interface LongPressListener {
}
