package com.commonsware.cwac.tlv;

import org.dorvoria.fresco.pro.R;

/**
 * Styleable attributes of TouchListView2, read by index.
 */
final class d {
    static final int[] a = R.styleable.TouchListView;
}
