/*
 * Base for filters that recolour a whole layer through a colour matrix supplied by a subclass.
 * applyFilter draws the layer bitmap onto the document's composite canvas through a
 * ColorMatrixColorFilter built from that matrix.
 */
package org.dorvoria.paint;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

abstract class ColorMatrixEffect extends ThreadedFilter {

    public ColorMatrixEffect(Workspace document, int layerId) {
        super(document, layerId);
    }

    protected abstract ColorMatrix createColorMatrix();

    @Override
    protected final void applyFilter() {
        Layer layer = document.findLayer(layerId);
        Paint paint = new Paint();
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(createColorMatrix());
        paint.setColorFilter(filter);
        // SRC mode replaces the composite pixels under the bitmap instead of blending with them,
        // so only the filtered layer remains there.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        document.getCompositeCanvas().drawBitmap(layer.getBitmap(), 0, 0, paint);
    }

}
