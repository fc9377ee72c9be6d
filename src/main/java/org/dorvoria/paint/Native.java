/*
 * Declares native methods that work on pixel buffers, plus a PNG-save wrapper that turns a false
 * result from the native call into an IOException. The static initializer loads the native library
 * named paint when the class is first initialised and makes one xorBuffers call on two empty
 * buffers.
 */
package org.dorvoria.paint;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class Native {

	public native boolean xorBuffers(Buffer buffer1, Buffer buffer2);
	
	public native void generateMonochromaticNoise(IntBuffer dst, boolean monochrome, int noiseLevel, int width, int height);

	public native void scatterPixels(IntBuffer src, IntBuffer dst, int width, int height, int amount);

	public native void morphology(IntBuffer src, IntBuffer dst, int width, int height, int amount);

	public final void savePng(IntBuffer src, int width, int height, String filename) throws IOException {
		// Any false result, whatever its cause, becomes the same IOException message.
		if (!saveAsPng(src, width, height, filename)) {
			throw new IOException("Could not create PNG file.");
		}
	}

	private native boolean saveAsPng(IntBuffer src, int width, int height, String filename);

	public native void process(IntBuffer src, IntBuffer dst, int width, int height, float[] kernel, int size, float factor, float bias);

	public native void floodFill(IntBuffer src, int width, int height, int x, int y, int newColor);
	
	public native void thresholdImage(IntBuffer src, int level, int newColor);
	
	public native ByteBuffer allocateBuffer(int size);
	
	public native void freeBuffer(Buffer buffer);

	static {
		ByteBuffer.allocate(0).capacity();
		// A missing or unloadable library throws UnsatisfiedLinkError here, during class
		// initialisation, before any instance can be used.
		System.loadLibrary("paint");
		ByteBuffer empty = ByteBuffer.allocate(0);
		new Native().xorBuffers(empty, empty);
	}

}
