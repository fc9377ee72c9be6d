/*
 * Abstract base for stroke commands. All instances share a static Matrix, a Paint and a clip
 * rectangle, and subclasses supply draw. Execute calls undo, and isNoOp returns true.
 */
package org.dorvoria.paint;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import org.dorvoria.paint.layers.Workspace;

/**
 * Abstract base class for paint brushes.
 */
abstract class StrokeBrush extends CanvasCommand {
    private static Matrix matrix = new Matrix();

    /**
     * Static, so every stroke command shares one Paint; a setting made in one draw persists into
     * the next unless it is reset.
     */
    protected static Paint paint = new Paint();
    /**
     * The reference is final, but its bounds are mutable and shared by every command.
     */
    public static final Rect clipRect = new Rect(0, 0, 0, 0);

    protected Workspace document;

    protected Command snapshot;

    public abstract void draw(ToolSettings brushSettings, int x2, int y2, Canvas canvas,
            int color);

    @Override
    public final void execute() {
        undo();
    }

    @Override
    public final boolean isNoOp() {
        return true;
    }

}
