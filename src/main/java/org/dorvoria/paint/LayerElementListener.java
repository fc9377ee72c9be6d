/*
 * Handles each layer element while a document XML is parsed. It appends a layer with the stored
 * id, applies opacity, blend mode and visibility, and then fills the layer's pixels from the file
 * named by src. PNG files are decoded and drawn at the origin, raw files go through
 * DocumentIo.restoreLayerPixels, and any other extension throws.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.sax.StartElementListener;
import android.util.Log;

import java.io.File;

import org.dorvoria.paint.layers.BlendMode;
import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;
import org.xml.sax.Attributes;

final class LayerElementListener implements StartElementListener{
    private final String directory;
    private final Workspace document;

    LayerElementListener(final String directory, final Workspace document) {
        this.directory = directory;
        this.document = document;
    }

    @Override
    public final void start(Attributes attributes) {
        int id = Integer.parseInt(attributes.getValue("id"));
        int opacity = Integer.parseInt(attributes.getValue("opacity"));
        // parseBoolean yields true only for "true", ignoring case; any other value, including a
        // missing one, gives false.
        boolean visible = Boolean.parseBoolean(attributes.getValue("visible"));
        // valueOf throws IllegalArgumentException for a name that is not a BlendMode constant. The
        // writer stores the constant's name(), so saved names round-trip.
        BlendMode compositeMode = BlendMode.valueOf(attributes.getValue("blend_mode"));

        // src holds only a file name, so it is resolved against the directory being loaded.
        final String fileName = directory+File.separator+attributes.getValue("src");
        Log.d("loadXML", "Loading layer ID "+id+" from file "+fileName);
        // The layer is appended before its pixels are loaded because restoreLayerPixels looks the
        // layer up by id.
        Layer layer = document.appendLayer(id);
        layer.setOpacity(opacity);
        layer.setBlendMode(compositeMode);
        layer.setVisible(visible);

        if (fileName.endsWith(".png")) {
            Log.d("loadXML", "Loading PNG: " + fileName);
            Bitmap bmp = BitmapFactory.decodeFile(fileName);
            Log.d("loadXML", "Loading PNG done.");
            if (bmp == null) {
                throw new RuntimeException("Failed to restore layer stored in PNG file "+fileName);
            }
            // The PNG is drawn at (0, 0) without scaling, so it is expected to match the document
            // size. The decoded bitmap is recycled right after.
            layer.getCanvas().drawBitmap(bmp, 0, 0, CanvasCommand.srcPaint);
            bmp.recycle();
        } else if (fileName.endsWith(".raw")) {
            Log.d("loadXML", "Loading RAW: " + fileName);
            DocumentIo.restoreLayerPixels(document, id, fileName);
        }

        else {
            throw new RuntimeException(
                    "Do not know how to load layer from file " + fileName);
        }
    }
}
