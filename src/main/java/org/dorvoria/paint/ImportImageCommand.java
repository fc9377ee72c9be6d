/*
 * Undoable command that draws an image from a content URI onto one layer, centred and scaled to
 * cover the document. It decodes in two passes, first reading only the bounds to choose a sample
 * size near the layer size, then decoding the pixels. After the first draw it keeps a
 * RegionSnapshot in job; later execute calls and undo both run that snapshot instead of decoding
 * again.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.dorvoria.paint.layers.Layer;
import org.dorvoria.paint.layers.Workspace;

final class ImportImageCommand extends CanvasCommand {

	private Uri imageUri;
	private Workspace document;
	private Command job;

	public ImportImageCommand(Workspace document, int layerIndex, Uri imageUri) {
		this.document = document;
		this.imageUri = imageUri;
		this.layerIndex = layerIndex;
	}

	/**
	 * Returns how many bitmap pixels fall on one view pixel along the axis with the larger size
	 * difference, ties going to height, or 1 when the view has no size. fillView switches to the
	 * other axis so the scaled image covers the view: for a 1000x500 bitmap and an 800x600 view
	 * the width differs more, fillView picks height, and the result is 500/600.
	 */
	private static float computeScale(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight,
			boolean fillView) {
		float scaleAmount = 1.0f;
		if (viewWidth == 0 || viewHeight == 0) {
			scaleAmount = 1.0f;
		} else {
			boolean scaleByHeight
				= Math.abs(bitmapHeight - viewHeight) >= Math.abs(bitmapWidth - viewWidth);
			if (fillView) {
				scaleByHeight = !scaleByHeight;
			}
			if (scaleByHeight) {
				scaleAmount = (float) bitmapHeight / viewHeight;
			} else {
				scaleAmount = (float) bitmapWidth / viewWidth;
			}
		}
		return scaleAmount;
	}
	
	private static Bitmap decodeScaledBitmap(Context context, Uri imageUri, int viewWidth, int viewHeight)
			throws IOException {
		BitmapFactory.Options imageOptions = new BitmapFactory.Options();
		imageOptions.inJustDecodeBounds = true;
		// Query the dimensions of the bitmap.
		InputStream imageStream = context.getContentResolver().openInputStream(imageUri);
		try {
			BitmapFactory.decodeStream(imageStream, null, imageOptions);
		} finally {
			if (imageStream != null) {
				imageStream.close();
			}
		}
		// Without fillView the axis with the larger difference decides: a 4000x3000 image on an
		// 800x600 layer differs more in width, giving 4000/800 = 5 as the requested sample size.
		float scaleAmount = computeScale(imageOptions.outWidth, imageOptions.outHeight, viewWidth,
				viewHeight, false);
		// Decode at ~ the dimensions of the target layer so we don't wast
		// memory.
		imageOptions.inSampleSize = Math.round(scaleAmount);
		Log.d("", "Importing image: " + imageUri);
		Log.d("", "Image dimensions " + imageOptions.outWidth + " " + imageOptions.outHeight
				+ " SampleSize: " + imageOptions.inSampleSize);
		// Now decode the image.
		imageOptions.inJustDecodeBounds = false;
		imageOptions.inPurgeable = true;
		// The stream was closed after the bounds pass, so it is opened again for the real decode.
		imageStream = context.getContentResolver().openInputStream(imageUri);
		try {
			return BitmapFactory.decodeStream(imageStream, null, imageOptions);
		} finally {
			if (imageStream != null) {
				imageStream.close();
			}
		}
	}

	@Override
	public final void execute() {
		if (job != null) {
			job.run();
			return;
		}
		prepareLayer(document, layerIndex);
		Layer layer = document.findLayer(layerIndex);

		Bitmap bitmap;
		try {
			bitmap = decodeScaledBitmap(document.getContext(), imageUri, document.getWidth(),
					document.getHeight());
		} catch (IOException e) {
			// Read failures are rethrown as an unchecked exception.
			throw new RuntimeException(e);
		}
		Log.d(getClass().getName(), "Imported dimensions: " + bitmap.getWidth() + " x " + bitmap.getHeight());

		// Inverting the fill scale makes the image cover the document: a 1000x500 bitmap on
		// 800x600 gets 1.2, so it spans 1200x600, placed from x -200 to 1000 and clipped at the
		// sides.
		float scaleAmount = 1.0f / computeScale(bitmap.getWidth(), bitmap.getHeight(),
				document.getWidth(), document.getHeight(), true);
		Log.d(getClass().getName(), "Scaling by " + scaleAmount);

		int w2 = (int) ((bitmap.getWidth() / 2) * scaleAmount);
		int h2 = (int) ((bitmap.getHeight() / 2) * scaleAmount);
		int xc = document.getWidth() / 2;
		int yc = document.getHeight() / 2;

		Rect dstRect = new Rect();
		Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		dstRect.left = xc - w2;
		dstRect.top = yc - h2;
		dstRect.right = xc + w2;
		dstRect.bottom = yc + h2;
		layer.getCanvas().drawBitmap(bitmap, srcRect, dstRect, null);
		// The decoded bitmap is released once drawn; only the layer keeps the pixels.
		bitmap.recycle();

		System.gc();

		// The snapshot is taken after drawing and is what redo and undo run from then on.
		job = new RegionSnapshot(document, this, layerIndex);
	}

	@Override
	public final void undo() {
		job.run();
	}

}
