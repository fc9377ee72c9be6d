/*
 * Plain holder that pairs a bitmap with its image view and a name.
 */
package org.dorvoria.paint;

import android.graphics.Bitmap;
import android.widget.ImageView;

final class ImageEntry {
	Bitmap bitmap;
	ImageView imageView;
	String name;
}
