/*
 * Holds a square, odd-sized convolution matrix with a factor and bias, checked on construction,
 * and passes them to a native routine that filters a pixel buffer. The one-argument forms set the
 * factor so that the weights sum to one, with zero bias.
 */
package org.dorvoria.paint;

import java.nio.IntBuffer;
import java.text.DecimalFormat;

final class ConvolutionKernel {
	private int size;
	private float[] kernel;
	private float bias;
	private float factor;

	public ConvolutionKernel() {
		float[] filter = { 1 };
		setKernel(filter, 0.0f, 1f);
	}

	public ConvolutionKernel(float[] filter, byte normalize) {
		normalizeKernel(filter);
	}

	public ConvolutionKernel(float[] filter) {
		normalizeKernel(filter);
	}

	public ConvolutionKernel(float[] filter, float bias, float factor) {
		setKernel(filter, bias, factor);
	}

	/**
	 * Example: a 3x3 box of ones sums to 9, which gives factor 1/9 and bias 0. A zero sum would
	 * mean dividing by zero, so it is rejected.
	 */
	private void normalizeKernel(float[] filter) {
		float total = 0;
		for (float f : filter) {
			total += f;
		}
		if (total == 0.0f) {
			throw new IllegalArgumentException(
					"Sum of filter array components cannot be zero.");
		}
		setKernel(filter, 0.0f, 1f / total);
	}

	private void setKernel(float[] filter, float bias, float factor) {
		int length = filter.length;
		int box_size = -1;
		// Looks for an integer square root of the length; the bound length/2+1 still reaches i=1
		// for a one-element filter. A length of 9 stops at 3, 4 finds 2 and is rejected as even,
		// and 5 finds nothing.
		for (int i = 0; i <= (length / 2 + 1); ++i) {
			if (i * i == length) {
				box_size = i;
				break;
			}
		}
		if (box_size == -1) {
			throw new IllegalArgumentException(
					"Matrix must be a square matrix. Filter given had only "
							+ filter.length + " elements.");
		} else if (box_size % 2 == 0) {
			throw new IllegalArgumentException(
					"Width/height of matrix must be an odd value.");
		}

		this.size = box_size;
		// The caller's array is kept by reference, not copied.
		this.kernel = filter;
		this.bias = bias;
		this.factor = factor;
	}

	public final void process(IntBuffer inBuf, IntBuffer tempBuf, int width,
			int height) {
		// Creates a new Native helper on every call.
		new Native().process(inBuf, tempBuf, width, height, kernel, size,
				factor, bias);
	}

	@Override
	public final String toString() {
		DecimalFormat f = new DecimalFormat();
		f.setMaximumFractionDigits(2);
		f.setMinimumFractionDigits(2);

		int idx = 0;
		String desc = "";
		// Prints the matrix row by row, each value with exactly two decimals followed by a comma.
		for (int i = 0; i < size; ++i) {
			for (int j = 0; j < size; ++j) {
				desc += f.format(kernel[idx++]) + ", ";
			}
			desc += "\n";
		}

		return desc + "Factor: " + factor + ", Bias: " + bias;
	}
}
