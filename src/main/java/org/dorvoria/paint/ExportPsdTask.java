/*
 * Builds a layered PSD from the open document. After flattening, the writer gets the composite
 * bitmap. A background layer is added first when the background colour is not transparent. Then
 * each visible layer follows in index order with its opacity. The file is written to a temporary
 * path and shared as application/photoshop. Any Throwable, errors included, goes to
 * reportFatalError.
 */
package org.dorvoria.paint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;

import com.symeto.writer.PsdWriter;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.util.PaintUtils;

final class ExportPsdTask implements Runnable {
	private final Activity activity;
	private EditDocumentActivity editor;
	
	ExportPsdTask(EditDocumentActivity editDocumentActivity, Activity activity) {
		this.editor = editDocumentActivity;
		this.activity = activity;		
	}
	
	@Override
	public final void run() {
		try {
			editor.document.flatten();
			PsdWriter writer = new PsdWriter(editor.document.getWidth(), editor.document.getHeight(), editor.document.getCompositeBitmap());
			
			// Color.TRANSPARENT is 0, so only a non-zero background colour adds a layer.
			if (editor.document.getBackgroundColor() != Color.TRANSPARENT) {
				// Add background layer
				// Its own bitmap: the writer keeps the composite as the merged image.
				Bitmap background = Bitmap.createBitmap(editor.document.getWidth(), editor.document.getHeight(), Bitmap.Config.ARGB_8888);
				background.eraseColor(editor.document.getBackgroundColor());
				// Added before the document's layers, so it comes first in the writer's layer
				// order.
				writer.addLayer("", background, (byte) 255, new Point(0, 0));
			}

			for (int i = 0; i < editor.document.getLayerCount(); i++) {
				Layer l = editor.document.getLayer(i);
				// Hidden layers are left out of the file entirely.
				if (l.isVisible()) {
					// The cast to byte keeps the low eight bits: opacity 255 becomes the byte -1,
					// which is still 0xFF.
					writer.addLayer("", l.getBitmap(), (byte) l.getOpacity(), new Point(0, 0));
				}
			}
			
			File imageFile = File.createTempFile("Fresco", ".psd", new File(StoragePaths.getTmpDir()));
			String path = imageFile.getAbsolutePath();	
			writer.writeTo(new FileOutputStream(path));		
			PaintUtils.shareFile(activity, path, "application/photoshop");		
		}
		catch (Throwable t) {
			editor.reportFatalError(t, "Error saving file");
		}
	}
	
}
