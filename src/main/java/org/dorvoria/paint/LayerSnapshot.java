/*
 * Captures one layer's properties, stack position and pixels so that run can restore them,
 * re-adding the layer at its old position if it has been removed. The pixels are kept in a buffer
 * that the workspace allocates for the owning command.
 */
package org.dorvoria.paint;

import java.nio.ByteBuffer;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

final class LayerSnapshot extends Command {
    private Workspace document;
    private Layer savedLayer;
    private int layerId;
    private int savedPosition;
    private ByteBuffer pixelBuffer;

    public LayerSnapshot(Workspace document, CanvasCommand command, int layerId) {
        Layer layer = document.findLayer(layerId);
        this.layerId = layerId;
        this.document = document;
        this.savedLayer = new Layer(layer);
        this.savedPosition = document.indexOfLayer(layerId);
        document.getCompositeCanvas().drawBitmap(layer.getBitmap(), 0, 0, Brush.srcPaint);
        // Sized for a full document-sized layer; for example, 800x600 at 4 bytes per pixel needs
        // 1,920,000 bytes.
        int bytes = document.getWidth() * document.getHeight() * document.getBytesPerPixel();
        this.pixelBuffer = document.allocateCommandBuffer(command, bytes);
        document.findLayer(layerId).getBitmap().copyPixelsToBuffer(pixelBuffer);
    }

    @Override
    public final void run() {
        if (!document.hasLayer(layerId)) {
            document.addLayer(layerId, savedPosition);
        }
        // copyPixelsToBuffer left the position at the end of the buffer, so it is rewound before
        // reading back.
        pixelBuffer.position(0);
        document.findLayer(layerId).getBitmap().copyPixelsFromBuffer(pixelBuffer);
        // Properties come from the copy of the layer made at capture time, and are applied after
        // the pixels.
        document.findLayer(layerId).copyPropertiesFrom(savedLayer);
    }

}
