/*
 * A ListView that lets the user drag a row to a new position. On DOWN, onTouchEvent records the
 * touched row and its bounds. Once a MOVE leaves those bounds, it copies the row into a bitmap,
 * shows that bitmap in a separate WindowManager window, hides the original row and cancels the
 * list's own gesture. Later MOVE events move the window, ask findHoverPosition for the target,
 * notify the DragListener and auto-scroll near the top or bottom edge. On UP or CANCEL the window
 * is removed, and either the DropListener gets the from and to positions or, in drag modes 1 and
 * 2, a release far to one side refreshes the list instead.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.dorvoria.fresco.pro.R;

public class TouchListView2 extends ListView {
    private int backgroundColor;
    private Bitmap dragBitmap;
    ImageView dragView;
    private WindowManager.LayoutParams dragParams;

    /**
     * Read from tlv_drag_mode. 0 enables the long-press detector, and 1 or 2 mark a right or left
     * release zone where no drop is reported.
     */
    private int dragMode;
    private int fromPosition;        // FROM \
    private int downPosition;        // TO    / used for item swap
    private DropListener dropListener;
    private DragListener dragListener;
    /**
     * List height captured when a drag starts; the auto-scroll thresholds are thirds of it.
     */
    private int viewHeight;
    /**
     * Auto-scroll thresholds in list coordinates: a finger above upperBound scrolls one way, and
     * below lowerBound the other.
     */
    private int upperBound;
    private int lowerBound;
    private int handleWidth;
    private int handleHeight;
    private int handleResId;
    private WindowManager windowManager;
    private final int touchSlop;
    /**
     * Child index of the row touched on DOWN, or -1 when DOWN hit no row; MOVE starts a drag only
     * when it is not -1.
     */
    private int touchedIndex;
    /**
     * Bounds of the touched row in list coordinates, captured on DOWN; the drag starts only once
     * the finger leaves them.
     */
    private Rect touchedRect;

    /**
     * Reused for hit tests and for the drag view's drawing rect, so no Rect is allocated per
     * event.
     */
    Rect drawingRect;
    private int touchOffsetY;       // touch point y from top view position
    private int touchOffsetRawY;    // y offset of the list on screen

    private GestureDetector gestureDetector;
    private LongPressListener longPressListener;


    public TouchListView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // -1 in these fields means unset until the styled attributes below are read.
        dragMode = -1;
        fromPosition = -1;
        drawingRect = new Rect();
        handleWidth = -1;
        handleHeight = -1;
        handleResId = -1;
        backgroundColor = 0;
        touchedRect = new Rect();

        final ViewConfiguration config = ViewConfiguration.get(context);
        // Distance in pixels a finger may move before it counts as a scroll; it widens the
        // starting auto-scroll bounds.
        touchSlop = config.getScaledTouchSlop();

        // Handle height defaults to handle width, and drag mode defaults to -1.
        if (attrs != null) {
            TypedArray aa = getContext().obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
            handleWidth = aa.getDimensionPixelSize(R.styleable.TouchListView_tlv_handle_width, 0);
            handleHeight = aa.getDimensionPixelSize(R.styleable.TouchListView_tlv_handle_height, handleWidth);
            handleResId = aa.getResourceId(R.styleable.TouchListView_tlv_grabber, -1);
            backgroundColor = aa.getColor(R.styleable.TouchListView_tlv_background_color, 0);
            dragMode = aa.getInt(R.styleable.TouchListView_tlv_drag_mode, -1);
            aa.recycle();
        }
    }

    /**
     * Hides the item being dragged and re-applies the layout params of every visible child.
     */
    private void updateChildVisibility() {
        // to is the child index of the target row, shifted by one when moving down past the source
        // row; the loop ends at the first missing child.
        int to = downPosition - getFirstVisiblePosition();
        if (downPosition > fromPosition) {      // NOTICE: ">" instead of ">="
            to++;
        }

        // Only the child showing fromPosition is hidden. getChildAt returns null when that row is
        // off screen, and then no child matches.
        View fromView = getChildAt(fromPosition - getFirstVisiblePosition());
        for (int i = 0; ; i++) {
            View v = getChildAt(i);
            if (v == null) {
                return;
            }
            int visibility = View.VISIBLE;
            if (v.equals(fromView)) {
                visibility = View.INVISIBLE;
            } else if (i == to) {
                if (i >= getCount()) {
                    int a = 1;
                }
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            v.setLayoutParams(params);  // this maybe not necessary
            v.setVisibility(visibility);
        }
    }

    /**
     * Makes every row visible again after a drag and sets each row's height from handleWidth. When
     * freshen is true and the loop runs past the last child, it re-sets the same adapter and
     * restores the first visible position and its top offset, so rows are rebuilt without jumping.
     * layoutChildren then creates any rows still missing, and the loop stops when child i still
     * does not exist.
     */
    private void relayoutChildren(boolean freshen) {
        for (int i = 0; ; i++) {
            View v = getChildAt(i);
            if (v == null) {
                if (freshen) {
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();
                    ListAdapter adapter = getAdapter();
                    setAdapter(adapter);
                    setSelectionFromTop(position, y);
                }
                layoutChildren();   // force children to be recreated where needed
                v = getChildAt(i);
                if (v == null) {
                    break;
                }
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = handleWidth;
            v.setLayoutParams(params);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the drop position for the drag view at the given y, or -1 if none is found.
     */
    private int findHoverPosition(int y) {
        // top is the probe point: the finger y minus its offset inside the dragged row, less a
        // further 32 pixels. Only x = 0 is tested, so the hit depends on row height alone.
        int top = y - touchOffsetY - 32;
        Rect rect = drawingRect;    //用于复用
        int position = -1;
        // Children are checked from the bottom up, and the first hit wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            child.getHitRect(rect);     //相对于父类的相对位置
            if (rect.contains(0, top)) {
                position = getFirstVisiblePosition() + i;
                break;
            }
        }
        if (position >= 0) {
            // Targets at or above the source row shift down by one. With fromPosition 5, hovering
            // over 3 returns 4, over 5 returns 6, and over 7 returns 7.
            if (position <= fromPosition) {
                position += 1;
            }
        } else if (top < 0) {
            position = 0;       //越界，对应的是从底向上移动
        }
        Log.d(getClass().getName(), "pos2 = " + position);
        return position;
    }

    /**
     * Removes the drag window before recycling its bitmap, so the window no longer draws the
     * recycled pixels; does nothing when no drag view exists.
     */
    final void removeDragView() {
        if (dragView != null) {
            WindowManager wm2 = (WindowManager) getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm2.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Sets both handleWidth and handleHeight to one value, replacing the sizes read from
     * attributes.
     */
    public final void setHandleSize(int handleSize) {
        this.handleWidth = handleSize;
        this.handleHeight = handleSize;
    }

    public final void setDropListener(DropListener onDrop) {
        dropListener = onDrop;
    }

    public final void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The long-press detector is built lazily on the first intercepted event, only when a
        // long-press listener exists and dragMode is 0; after that every touch event is fed to it.
        if (longPressListener != null && gestureDetector == null) {
            if (dragMode == 0) {
                gestureDetector = new GestureDetector(getContext(), new LongPressGestureListener(this));
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This block runs only while no drag view exists: it records DOWN and starts the drag on
        // MOVE.
        if ((dragListener != null || dropListener != null) && dragView == null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int pos = pointToPosition(x, y);
                    if (pos == INVALID_POSITION) {
                        touchedIndex = -1;
                    } else {
                        // Child indexes count from the first visible row, so position 12 with
                        // first visible 10 is child 2.
                        touchedIndex = pos - getFirstVisiblePosition();
                        ViewGroup view = (ViewGroup) getChildAt(touchedIndex);
                        touchOffsetY = y - view.getTop();
                        touchOffsetRawY = (int) ev.getRawY() - y;
                        // 记录touchedRect以备在ACTION_MOVE中使用(ACTION_MOVE中更新Item View为drag view)
                        touchedRect.left = view.getLeft();
                        touchedRect.right = view.getRight();
                        touchedRect.top = view.getTop();
                        touchedRect.bottom = view.getBottom();
                        downPosition = pos;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchedIndex != -1) {
                        // While the finger stays inside the row it touched, no drag starts and the
                        // list scrolls or clicks as usual.
                        if (x >= touchedRect.left && x <= touchedRect.right
                                && y >= touchedRect.top && y <= touchedRect.bottom) {
                            dragView = null;
                            break;
                        }

                        // The list may have scrolled since DOWN, so the row's child index is
                        // taken from its adapter position now.
                        ViewGroup item = (ViewGroup) getChildAt(downPosition - getFirstVisiblePosition());
                        if (item == null) {
                            break;
                        }
                        // The row is drawn into its drawing cache and copied; the cache is then
                        // destroyed and its enabled flag restored, leaving the row as it was.
                        boolean cacheEnabled = item.isDrawingCacheEnabled();
                        item.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
                        item.destroyDrawingCache();
                        item.setDrawingCacheEnabled(cacheEnabled);

                        int downX = (int) ev.getX();
                        int downY = (int) ev.getY();
                        // Clears any leftover drag window and bitmap before creating new ones.
                        removeDragView();

                        ImageView v = new ImageView(getContext());
                        v.setBackgroundColor(backgroundColor);
                        v.setImageBitmap(bitmap);
                        dragView = v;
                        dragBitmap = bitmap;

                        // start window
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.gravity = Gravity.TOP | Gravity.LEFT;
                        lp.x = downX - dragView.getWidth() / 2;
                        lp.y = downY - dragView.getHeight() / 2;
                        // The window starts fully transparent; the next MOVE sets alpha to 1.
                        lp.alpha = 0.0f;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        // The window takes neither focus nor touches, so events keep reaching this
                        // list.
                        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                        lp.format = PixelFormat.TRANSLUCENT;
                        lp.windowAnimations = 0;
                        dragParams = lp;
                        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                        windowManager.addView(v, dragParams);

                        // The drag source is fixed here until the next drag starts, while
                        // downPosition goes on to track the hover target.
                        fromPosition = downPosition;
                        viewHeight = getHeight();

                        /* 设置上下界：上界为min(y-touchSlop, 1/3h)，下界为max(y+touchSlop, 2/3h) */
                        // Height 900, y 100, slop 16: upper = min(84, 300) = 84 and lower =
                        // max(116, 600) = 600.
                        upperBound = Math.min(y - touchSlop, viewHeight / 3);       // 1/3
                        // Near an edge the touch point plus or minus slop is used instead of the
                        // third, so a drag started there does not scroll at once.
                        lowerBound = Math.max(y + touchSlop, viewHeight * 2 / 3);   // 2/3

                        updateChildVisibility();       // view show effect
                        // Turning the event into CANCEL makes ListView drop its own pending
                        // scroll, click and pressed state, now that the drag owns the gesture.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(ev);
                    }
                    break;
                default:
                    break;
            }
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // Once a drag view exists, every event is consumed here and ListView never sees it.
        if ((dragListener != null || dropListener != null) && dragView != null) {
            Log.d(getClass().getName(), "drag " + fromPosition + " " + downPosition);
            int action = ev.getAction();
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (action) {
                // DOWN falls through to MOVE, and the action check below then forces an update
                // even when the target is unchanged.
                case MotionEvent.ACTION_DOWN:

                case MotionEvent.ACTION_MOVE:
                    int rawx = (int) ev.getRawX();
                    int rawy = (int) ev.getRawY();
                    int maxWidth = dragView.getWidth();

                    if (dragMode == 1) {
                        float alpha = rawx > maxWidth / 2 ? (float) (maxWidth - rawx) / (maxWidth / 2) : 1.0f;
                        dragParams.alpha = alpha;
                    } else if (dragMode == 2) {
                        float alpha = (rawx < maxWidth / 2 ? (float) rawx / (maxWidth / 2) : 1.0f);
                        dragParams.alpha = alpha;
                    }
                    dragParams.alpha = 1.0f;
                    // The window is centred on the finger in screen coordinates.
                    dragParams.x = rawx - dragView.getWidth() / 2;
                    dragParams.y = rawy - dragView.getHeight() / 2;
                    windowManager.updateViewLayout(dragView, dragParams);

                    // findHoverPosition takes list-local y, unlike the screen coordinates used for
                    // the window.
                    int pos = findHoverPosition(y);
                    if (pos >= 0) {
                        // The listener fires and visibility is recomputed only when the target
                        // changes or on DOWN.
                        if (action == MotionEvent.ACTION_DOWN || pos != downPosition) {

                            if (dragListener != null)
                                dragListener.onDrag();

                            downPosition = pos;
                            updateChildVisibility();
                        }
                        // Once the finger passes a third of the height, the bound set at drag
                        // start is replaced by the plain third. Example: with height 900 and
                        // upperBound 84, at y 350 upperBound becomes 300.
                        if (y >= viewHeight / 3) {
                            upperBound = viewHeight / 3;
                        }
                        if (y <= viewHeight * 2 / 3) {
                            lowerBound = viewHeight * 2 / 3;
                        }
                        int speed = 0;
                        // With height 900 and lowerBound 600, y 700 scrolls by 4 pixels per event
                        // and y 800, past the midpoint 750, by 16. With upperBound 300, y 200
                        // gives -4, and y below 150 gives -16.
                        if (y > lowerBound) {
                            // scroll the list up a bit
                            speed = y > (viewHeight + lowerBound) / 2 ? 16 : 4;
                        } else if (y < upperBound) {
                            // scroll the list down a bit
                            speed = y < upperBound / 2 ? -16 : -4;
                        }
                        if (speed != 0) {
                            // Scrolls by pinning the row at the middle of the list to a top offset
                            // shifted by speed, so a positive speed moves rows up.
                            int ref = pointToPosition(0, viewHeight / 2);
                            if (ref == AdapterView.INVALID_POSITION) {
                                //we hit a divider or an invisible view, check somewhere else
                                ref = pointToPosition(0, viewHeight / 2 + getDividerHeight() + 64);
                            }
                            View v = getChildAt(ref - getFirstVisiblePosition());
                            if (v != null) {
                                setSelectionFromTop(ref, v.getTop() - speed);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    y = (int) ev.getY();
                    Log.d(getClass().getName(), "x = " + x);
                    // The release point is clamped into the area of the visible rows, so a release
                    // below the last row drops onto it. Example: rows ending at 500 and a release
                    // at y 700 give y 499.
                    ViewGroup topView = (ViewGroup) getChildAt(0);
                    ViewGroup bottomView = (ViewGroup) getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
                    if (topView != null && bottomView != null) {
                        x = Math.max(Math.min(x, topView.getRight() - 1), topView.getLeft());
                        y = Math.max(Math.min(y, bottomView.getBottom() - 1), topView.getTop());
                    }

                    // downPosition becomes the row under the clamped release point, which may
                    // differ from the last hover target.
                    downPosition = pointToPosition(x, y);
                    Rect rect = drawingRect;
                    // The drag view's rect is read before removeDragView clears the view.
                    dragView.getDrawingRect(rect);
                    removeDragView();

                    // A release right of three quarters of the drag view's width in mode 1, or
                    // left of a quarter in mode 2, reports no drop and rebuilds the list. With
                    // rect.left 0 and width 800, the limits are 600 and 200.
                    if (dragMode == 1 && ev.getX() > rect.left + rect.width() * 3 / 4) {
                        relayoutChildren(true);
                    } else if (dragMode == 2 && ev.getX() < rect.left + rect.width() / 4) {
                        relayoutChildren(true);
                    } else {
                        // The drop is reported only for a position inside the adapter;
                        // INVALID_POSITION from pointToPosition is negative and is skipped.
                        if (dropListener != null && downPosition >= 0 && downPosition < getCount()) {
                            dropListener.onDrop(fromPosition, downPosition);
                        }
                        relayoutChildren(false);
                    }
                    break;
            }
            return true;
        }
        // Without a listener or an active drag, ListView handles the event.
        return super.onTouchEvent(ev);
    }

}
