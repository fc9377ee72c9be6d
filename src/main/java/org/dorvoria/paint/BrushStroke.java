/*
 * Places evenly spaced brush stamps along a stroke that arrives as successive segments, keeping
 * state between calls: the smoothed last point, the current pressure and the distance walked since
 * the last stamp. Each drawSegment call eases the end point toward the previous one, walks from
 * the previous point toward it, and calls the stamper once per step with the brush settings set
 * for pressure.
 */
package org.dorvoria.paint;

import android.graphics.Canvas;
import android.util.FloatMath;

final class BrushStroke {

	private StrokeBrush stamper;
	private ToolSettings brush;
	private float spacing;
	/**
	 * -1 marks that no segment has been seen yet; after that lastX and lastY hold the smoothed end
	 * of the previous segment, which becomes the start of the next one, so x1 and y1 are read only
	 * on the first call.
	 */
	private float lastX = -1.0f;
	private float lastY = 0.0f;
	private float pressure = -1.0f;
	private float distanceTravelled;
	private int stampSize;

	public BrushStroke(ToolSettings brush, StrokeBrush stamper) {
		this.stamper = stamper;
		this.brush = brush;
		// -1 makes the first stamp land on the starting point with a zero step; afterwards spacing
		// holds how far the last walk went past its last stamp.
		spacing = -1.0f;
	}

	public final int getStampSize() {
		return stampSize;
	}

	public final void drawSegment(float x1, float y1, float x2, float y2, float pressure1, float pressure2,
			float speedWeight, Canvas canvas, int color) {
		if (lastX == -1.0f) {
			lastX = x1;
			lastY = y1;
		}
		// speedWeight pulls the end back toward the last point: with lastX 0, x2 100 and
		// speedWeight 0.25 the end is 75, and a weight of 0 uses x2 as given.
		float weighedX2 = lastX + (x2 - lastX) * (1.0f - speedWeight);
		float weighedY2 = lastY + (y2 - lastY) * (1.0f - speedWeight);
		float origLastX = lastX;
		float origLastY = lastY;
		lastX = weighedX2;
		lastY = weighedY2;
		float dx = weighedX2 - origLastX;
		float dy = weighedY2 - origLastY;
		if (pressure == -1.0f) {
			pressure = pressure1;
		}
		// Only 70% of the pressure change is applied over the segment: going from 0.5 toward 1.0
		// the pressure reaches 0.85, spread per unit of distance by pressureStep.
		float pressureChange = (pressure2 - pressure) * 0.7f;
		Math.atan2(dx, -dy);
		float distanceBetween = FloatMath.sqrt(dx * dx + dy * dy);
		if (distanceBetween != 0.0f) {
			float unitVectorX = dx / distanceBetween;
			float unitVectorY = dy / distanceBetween;
			float pressureStep = pressureChange / distanceBetween;
			// Stamp the brush along the segment, carrying leftover spacing into the next call.
			while (true) {
				stampSize = (int) (brush.enabled ? brush.size * pressure : brush.size);
				stampSize = (int) (stampSize / 1.0f);
				stampSize = Math.max(1, stampSize);

				// The step is the stamp gap minus what was already walked, at least 0.5 so the
				// loop always advances. With scale 0.25 and stampSize 20 the gap is 5; a segment
				// of length 12 gets stamps at 5 and 10, leaves spacing 2, and the next call's
				// first step is 3.
				float step = Math.max(0.5f, brush.scale * stampSize - spacing);
				if (spacing == -1.0f) {
					step = 0.0f;
					spacing = 0.0f;
				}
				distanceTravelled += step;
				if (step >= distanceBetween) {
					spacing = distanceBetween + spacing;
					return;
				}

				spacing = 0.0f;
				origLastX += step * unitVectorX;
				origLastY += step * unitVectorY;
				pressure += step * pressureStep;
				int brushSize = brush.size;
				int brushOpacity = brush.opacity;
				// The stamper reads size and opacity from the shared settings, so they are set for
				// this stamp and restored right after the draw.
				brush.size = stampSize;
				brush.opacity = (int) (1.0f * brush.opacity);
				// Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
				// pixel.
				stamper.draw(brush, (int) (0.5f + origLastX), (int) (0.5f + origLastY), canvas, color);
				brush.size = brushSize;
				brush.opacity = brushOpacity;
				distanceBetween -= step;
			}
		}
	}

}
