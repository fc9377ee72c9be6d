/*
 * Pauses the gallery's thumbnail loader while the list is flinging, and resumes it for idle, touch
 * scrolling or any other state. Scroll positions themselves are ignored.
 */
package org.dorvoria.paint;

import android.widget.AbsListView;

final class GalleryScrollListener implements AbsListView.OnScrollListener {
    private GalleryActivity activity;

    GalleryScrollListener(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view,
            int scrollState) {
        // The adapter may not be set yet; state changes that arrive before then are dropped.
        if (activity.adapter == null) return;
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            activity.adapter.thumbnailLoader.pause();
            break;

        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        default:
            activity.adapter.thumbnailLoader.resume();
            break;
        }
    }
}
