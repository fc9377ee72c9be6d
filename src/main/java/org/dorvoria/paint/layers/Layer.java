package org.dorvoria.paint.layers;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Represents an individual drawing layer.
 * 
 * <p>
 * A Layer is essentially a bitmap on which drawing operations are carried out.
 * Every Layer object has a unique ID associated with it that is used to
 * distinguish it from other layers (especially other operations that also
 * operate on Layer objects, such as the {@link Workspace} class).
 * 
 */
public final class Layer {

	private int id;
	private Bitmap bitmap;
	/**
	 * Draws into bitmap; set to null by recycle.
	 */
	private transient Canvas canvas;
	private int opacity = 0xFF;
	private boolean visible = true;
	private BlendMode blendMode = BlendMode.NORMAL;
	
	/**
	 * Contructs a new Layer instance.
	 * 
	 * @param width Initial width of layer
	 * @param height Initial height of layer
	 * @param config Pixel configuration
	 * @param layerId Unique ID associated with the layer
	 */
	public Layer(int width, int height, Bitmap.Config config, int layerId) {
		this.bitmap = Bitmap.createBitmap(width, height, config);
		this.canvas = new Canvas(this.bitmap);
		this.id = layerId;
	}
	
	/**
	 * Copies only opacity, visibility and blend mode. The bitmap and canvas stay null and the ID
	 * stays 0.
	 */
	public Layer(Layer layer) {
		copyPropertiesFrom(layer);
	}
	
	/**
	 * Returns the bitmap for this layer.
	 * @return The bitmap for this layer
	 */
	public final Bitmap getBitmap() {
		return this.bitmap;
	}
	
	/**
	 * Sets the opacity for this layer.
	 * @param opacity Opacity, in the range [0,255]
	 */
	public final void setOpacity(int opacity) {
		// No range check is made; draw passes the value straight to Paint.setAlpha.
		this.opacity = opacity;
	}
	
	public final void copyPropertiesFrom(Layer other) {
		this.opacity = other.opacity;
		this.visible = other.visible;
		this.blendMode = other.blendMode;
	}
	
	public final void setBlendMode(BlendMode mode) {
		this.blendMode = mode;
	}
	
	/**
	 * Sets the visibility of the layer.
	 * @param visible <code>true</code> if the layer can be seen normally; <code>false</code> otherwise
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Returns the Canvas instance which draws to this layer.  Useful when performing 
	 * any drawing operation on this layer, e.g.:
	 * <p><code>layer.getCanvas().drawLine(0, 0, 45, 90, paint);</code>
	 * 
	 * @return The canvas associated with this layer
	 */
	public final Canvas getCanvas() {
		return this.canvas;
	}
	
	/**
	 * Returns <code>true</code> if this layer is visible.
	 *
	 * @return Whether this layer is visible
	 */
	public final boolean isVisible() {
		return this.visible;
	}
	
	/**
	 * Returns the ID of this layer.
	 * 
	 * @return The ID of this layer
	 */
	public final int getId() {
		return this.id;
	}
	
	/**
	 * Returns the opacity in the range [0,255], <code>0</code> fully transparent
	 * and <code>255</code> fully opaque.
	 * 
	 * @return The opacity of this layer
	 */
	public final int getOpacity() {
		return this.opacity;
	}
	
	/**
	 * Clears the resources associated with this layer.
	 */
	public final void recycle() {
		this.canvas = null;
		this.bitmap.recycle();
		this.bitmap = null;
	}
	
	public final BlendMode getBlendMode() {
		return this.blendMode;
	}
}
