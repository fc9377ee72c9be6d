package org.dorvoria.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.dorvoria.fresco.pro.R;
import org.dorvoria.paint.layers.Workspace;
import org.dorvoria.paint.util.FpsCounter;
import org.dorvoria.paint.util.PaintUtils;
import org.dorvoria.paint.util.Profiler;

/**
 * This view is the widget containing the drawing canvas.
 * 
 */
public class CanvasView extends View {

	public EditDocumentActivity editor;
	Context context;

	private int backgroundColor;

	/**
	 * pinchScale is the running value a pinch gesture updates; viewportScale is what updateMatrix
	 * uses and may be snapped away from it.
	 */
	private float pinchScale = defaultScale, panX = 0, panY = 0;
	private int width, height;
	float viewportScale = defaultScale;
	private float viewportX = 0, viewportY = 0;

	// last and this aren't necessarily raw X
	private float rawX, rawY, prevRawX, prevRawY, touchDownX, touchDownY,
			lastPressure, pressure, lastX, lastY;
	float touchX, touchY;

	/**
	 * Used for drawing.
	 */
	private Paint paint = new Paint();
	/**
	 * EditMode mode to execute brush in.
	 */
	EditMode mode = null,
			defaultMode;
	/**
	 * Cursor to show where brush will draw.
	 */
	private int cursorX, cursorY, cursorRadius;
	/**
	 * Amount of zoom when the canvas is loaded.
	 */
	private static float defaultScale = 1.0008f;
	/**
	 * Main canvas.
	 */
	Workspace document;
	/**
	 * Current brush being used. Changes depending upon {@link #mode}.
	 */
	private StrokeBrush activeTool = null;

	private int pickX = 100, pickY = 100, pickedColor;

	private long lastEventTime, previousEventTime, touchUpTime;

	private Rect cropRect = new Rect(0, 0, 100, 100);
	/**
	 * 0 is idle. 1 asks onDraw to flatten the document once. 2 makes onDraw draw the cached
	 * composite bitmap instead of the layers.
	 */
	private int flattenState;
	private Paint checkerPaint = new Paint();

	// Used internally for handling multitouch events
	private boolean multitouchActive;
	/**
	 * pinchDistance and the pinch centre are the previous two-finger sample. Zoom and pan are
	 * applied as deltas from them.
	 */
	private float pinchDistance = 0, pinchCenterX = -1, pinchCenterY = -1;
	private float tapStartX = -1, tapStartY = -1;
	private long lastMultitouchDownTime;

	// Re-used array for mapping touch points into document coordinates
	private float[] touchPoints = new float[] { -1, -1 };

	private FpsCounter fpsCounter = new FpsCounter();
	private Rect scratchRect = new Rect();
	private RectF dirtyRectF = new RectF();
	private Rect cursorRect = new Rect();

	private BrushStroke stroke = null;

	/**
	 * Canonical matrix that maps the canvas into the view and is used for
	 * drawing, mapping touch input, gestures, etc.
	 */
	private Matrix viewMatrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private RectF viewRect = new RectF();

	public CanvasView(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		this.context = ctx;
		setFocusable(true);
		setFocusableInTouchMode(true);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);

		// Setup checkerboard paint
		Bitmap layerBitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.checker_board);
		BitmapShader layerBitmapShader = new BitmapShader(layerBitmap,
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		checkerPaint.setFilterBitmap(false);
		checkerPaint.setAntiAlias(false);
		checkerPaint.setShader(layerBitmapShader);

		backgroundColor = ctx.getResources().getColor(R.color.workspace_background);
	}

	/**
	 * Set canonical view matrix from position and scale members.
	 */
	private void updateMatrix() {
		// Without a document both matrices are left unchanged.
		if (document != null) {
			// Compute and store view matrix so we don't every frame
			viewMatrix.reset();
			// Moves the document centre, offset by the viewport position, to the origin; then
			// scales; then moves the origin to the view centre. For a 800x600 document in a
			// 400x300 view at scale 1 with no offset, document point (400,300) lands at view
			// (200,150).
			viewMatrix.preTranslate(viewportX - document.getWidth() / 2, viewportY - document.getHeight() / 2);
			viewMatrix.postScale(viewportScale, viewportScale);
			viewMatrix.postTranslate(width / 2, height
					/ 2);
			// Must be refreshed together with viewMatrix, since handleTouch maps touches through
			// inverseMatrix.
			viewMatrix.invert(inverseMatrix);
		}
	}
	

	/**
	 * Bitmap.getPixel throws IllegalArgumentException outside the bitmap. That is swallowed, so
	 * pickedColor keeps its previous value for off-canvas touches.
	 */
	final void pickColor(float pX, float pY) {
		pickX = (int) pX;
		pickY = (int) pY;
		try {
			pickedColor = document.getCompositeBitmap().getPixel(pickX, pickY);
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Call this method from touch and key events to handle events.
	 * 
	 * @param historical
	 *            true for historical points, which are not used for pinch
	 *            and pan gestures.
	 * @return always true
	 */
	private boolean handleTouch(float pX, float pY, float sX, float sY,
			int action, float pressure, long eventTime, int pointerCount,
			boolean historical) {
		// Same lock as the synchronized onDraw and onTouchEvent, so drawing never sees
		// half-updated touch state.
		synchronized (this) {
			prevRawX = rawX;
			prevRawY = rawY;
			previousEventTime = lastEventTime;
			rawX = pX;
			rawY = pY;
			lastEventTime = eventTime;

			// The previous document-space point becomes the start of the next segment.
			lastX = touchX;
			lastY = touchY;

			touchPoints[0] = rawX;
			touchPoints[1] = rawY;
			// View pixels are mapped into document coordinates.
			inverseMatrix.mapPoints(touchPoints);
			touchX = touchPoints[0];
			touchY = touchPoints[1];

			if (action == MotionEvent.ACTION_DOWN) {
				touchDownX = touchX;
				touchDownY = touchY;
			}

			lastPressure = this.pressure;
			// Clamp pressure
			float minPressure = 0.02f;

			// Raw pressure 0.02 and below gives 0, which is clamped to 0.01. Raw 0.06 gives
			// 0.04/0.08 = 0.5. Raw 0.10 and above gives 1.
			this.pressure = Math.max(0, pressure - minPressure);
			this.pressure = this.pressure / 0.08f;
			this.pressure = PaintUtils.clampFloat(this.pressure, 0.01f, 1.0f);

			/**
			 * Tool Resizing
			 */
			if (editor.activeTool != null
					&& action == MotionEvent.ACTION_MOVE) {
				// The editor's tool, not this view's activeTool. While it is set, every move
				// resizes it by the density-scaled finger delta, and nothing else happens.
				int deltaX = (int) PaintUtils.scaleByDensity(rawX - prevRawX);
				int deltaY = (int) PaintUtils.scaleByDensity(rawY - prevRawY);
				editor.activeTool.setSize(deltaX, deltaY);
				invalidate();
			} else
			/**
			 * If any quick action is active, no MT.TC gestures allowed.
			 */
			if (!editor.hasActiveTool()) {
				/**
				 * Preparation for touch gesture handling.
				 */
				if (!multitouchActive && action == MotionEvent.ACTION_DOWN) {
					// Starts the long-press timer. If it is not cancelled within 1000 ms,
					// longPressHandler switches to the colour picker.
					tapStartX = pX;
					tapStartY = pY;
					// This branch takes every first down, so the crop starts here with both corners
					// at the touch: a tap without a drag gives an empty rectangle.
					cropRect.set((int) touchX, (int) touchY, (int) touchX, (int) touchY);
					pinchDistance = 0;
					longPressHandler.sendMessageDelayed(new Message(),
							1000);
				} else if (multitouchActive && pointerCount <= 1) {
					// While a gesture is winding down on one pointer, only up or cancel is acted
					// on. It ends the gesture and has zoomLabelHideHandler fade the zoom label after
					// 300 ms.
					if (action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						flattenState = 0;
						invalidate();
						multitouchActive = false;
						zoomLabelHideHandler.sendMessageDelayed(new Message(),
								300);
					}
				} else {

					float deltaX = tapStartX - pX;
					float deltaY = tapStartY - pY;
					float startDist = FloatMath.sqrt(deltaX * deltaX + deltaY
							* deltaY);

					// when starting new stroke
					boolean stationaryTouch = action == MotionEvent.ACTION_MOVE && stroke == null && pointerCount <= 1;

					// Ignore move events that are really a long press coming
					// too soon
					if (stationaryTouch
							&& startDist < PaintUtils.scaleByDensity(15)) {
						// Moves within 15 density-scaled px of the touch-down, before any stroke
						// exists, are swallowed. This keeps the long-press timer running.
						return true;
					}
					
					if (action == MotionEvent.ACTION_MOVE || 
							action == MotionEvent.ACTION_UP|| 
							action == MotionEvent.ACTION_CANCEL) {
						// Messages built with new Message() have what 0, so this cancels the
						// pending long press.
						longPressHandler.removeMessages(0);
					}


					/**
					 * Handle multitouch gestures.
					 */
					if (mode == EditMode.COLOR_PICKER_MODE || (stroke != null)
							|| pointerCount <= 1) {
						// Reached for single-pointer input, any input while a stroke is in
						// progress, or picker mode. Two-pointer input without a stroke goes to the
						// gesture branch.
						if (action == MotionEvent.ACTION_UP
								|| action == MotionEvent.ACTION_CANCEL)
							this.touchUpTime = eventTime;

						switch (this.mode) {
						case PAINT_MODE:
						case SMUDGE_MODE:
						case ERASER_MODE:
							flattenState = 0;
							switch (action) {
							// ACTION_DOWN is absent: a stroke is created on the first move, up or
							// cancel.
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_MOVE:
							case MotionEvent.ACTION_CANCEL:
								// Create new stroke if needed
								if (stroke == null) {
									switch (this.mode) {
									case PAINT_MODE:
										activeTool = new AntiAliasedPaint(document, document.getActiveLayerId());
										break;
									case SMUDGE_MODE:
										activeTool = new SmudgeBrush(document, document.getActiveLayerId());
										break;
									case ERASER_MODE:
										activeTool = new EraserPaint(document, document.getActiveLayerId());
										break;
									}
									stroke = new BrushStroke(editor.currentToolState(), activeTool);
									// Artificial position of last seg
									lastX = touchDownX;
									// The first segment starts where the finger went down, not at
									// the previous touch.
									lastY = touchDownY;
								}

								if (activeTool != null) {

									// Draw a single tap using first dimension size
									// of brush
									if (action == MotionEvent.ACTION_UP) {
										// Makes a one-pixel segment, so a tap without movement
										// still stamps the brush.
										touchX++;
									}
									// Smaller pressureDelta = better continuity
									float pressureDelta = action == MotionEvent.ACTION_MOVE ? 0.6f : 0;

									stroke.drawSegment((int) lastX, (int) lastY,
											(int) touchX, (int) touchY, lastPressure,
											this.pressure, pressureDelta, null, document.getOverlayColor());

									refreshDirtyRegion();
									// Complete stroke if user is done
									if (action != MotionEvent.ACTION_MOVE) {
										// The tool is committed before it is released. Clearing
										// stroke makes the next move start a new stroke and tool.
										document.execute(activeTool);
										// Recycle brush
										activeTool.release();
										activeTool= null;
										stroke = null;
									}
								}
								break;
							}

							break;
						case COLOR_PICKER_MODE:
							switch (action) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_MOVE:
								this.pickColor(touchX, touchY);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								// Picking is one-shot: releasing reverts to defaultMode and
								// applies the colour.
								mode = defaultMode;
								document.setOverlayColor(pickedColor);
								editor.updatePaletteColour();
								Log.d(getClass().getName(), "Picked color "
										+ Color.red(pickedColor) + ", "
										+ Color.green(pickedColor) + ", "
										+ Color.blue(pickedColor));
								flattenState = 0;
								break;
							}
							refreshDirtyRegion();
							break;
						case PAN_MODE:
							switch (action) {
							case MotionEvent.ACTION_MOVE:
								// Divided by scale so content tracks the finger: at scale 2, a 10
								// px drag moves the viewport 5 document units.
								this.viewportX += (rawX - prevRawX) / viewportScale;
								this.viewportY += (rawY - prevRawY) / viewportScale;
								updateMatrix();
								invalidate();
								break;
							}

							break;
						case FILL_MODE:
							switch (action) {
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								FloodFillAction fillAction = new FloodFillAction(document,
										document.getActiveLayerId(), (int) touchX,
										(int) touchY, document.getOverlayColor());
								editor.runCommandWithProgress(fillAction, "Filling...");
								break;
							}
							break;
						case CROP_MODE:
							switch (action) {
							// Down sets the right-bottom corner and moves set the left-top corner.
							// Release orders the corners.
							case MotionEvent.ACTION_DOWN:
								if (flattenState == 0) {
									flattenState = 1; // "queued"
								}
								cropRect.right = (int) touchX;
								cropRect.bottom = (int) touchY;

								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								// Chop axis
								if (cropRect.left > cropRect.right) {
									int l = cropRect.left;
									cropRect.left = cropRect.right;
									cropRect.right = l;
								}
								if (cropRect.top > cropRect.bottom) {
									int t = cropRect.top;
									cropRect.top = cropRect.bottom;
									cropRect.bottom = t;
								}

								// Left ≤ right and top ≤ bottom hold here. A rectangle with zero
								// width or height starts no crop task.
								if (cropRect.width() > 0 && cropRect.height() > 0) {
									ResizeCommand task = new ResizeCommand(document,
											cropRect.left, cropRect.top,
											cropRect.right, cropRect.bottom);
									editor.runCommandWithProgress(task, "Cropping...");
								}
								break;
							case MotionEvent.ACTION_MOVE:
								cropRect.left = (int) touchX;
								cropRect.top = (int) touchY;
								invalidate();
								break;
							}

							break;
						default:

						}

					} else {
						/**
						 * Gestures: Pan, pinch and tap.
						 */

						// Kill task
						longPressHandler.removeMessages(0);
						zoomLabelHideHandler.removeMessages(0);
						// The message is handled later, not inline: it shows the zoom label.
						zoomLabelShowHandler.sendEmptyMessage(0);

						if (flattenState == 0) {
							flattenState = 1; // "queued"
						}
						// Historical samples queue the flatten but never drive pinch or pan.
						if (historical)
							return true;
						if (action == MotionEvent.ACTION_MOVE) {
							float deltaX1 = pX - sX;
							float deltaY1 = pY - sY;
							float scaledDist = FloatMath.sqrt(deltaX1 * deltaX1
									+ deltaY1 * deltaY1);
							float currentX = (pX + sX) / 2;
							float currentY = (pY + sY) / 2;
							// The first two-finger move only records a baseline distance and
							// centre.
							if (!multitouchActive) {
								// Start multitouch
								multitouchActive = true;

								pinchDistance = scaledDist;
								pinchCenterX = currentX;
								pinchCenterY = currentY;
								Log.d(getClass().getName(),
										"((eventTime - lastMultitocuhActionDownTime) / 1000f) = "
												+ ((eventTime - lastMultitouchDownTime) / 1000f));
								// A gesture starting within 300 ms of the previous gesture start
								// resets zoom and pan. Otherwise its time is stored and this
								// sample changes nothing.
								if (eventTime - lastMultitouchDownTime < 300) {
									// Reset zoom
									Log.d(getClass().getName(),
											"Reseting viewport");
									pinchScale = defaultScale;
									panX = 0;
									panY = 0;
									Log.d(getClass().getName(),
											"viewportScale  = "
													+ (viewportScale));
								} else {
									// Save old touch down for double touch
									// resetting
									lastMultitouchDownTime = eventTime;
									return true;
								}
							}

							// Each 250 px change in finger distance changes the scale by its own
							// value. For example, scale 1 with fingers spreading 50 px gives 1.2,
							// kept within 0.5 to 10.
							float pinchDelta = scaledDist - pinchDistance;
							pinchScale = pinchScale + (pinchDelta / 250f)
									* pinchScale;
							pinchScale = PaintUtils.clampFloat(pinchScale,
									0.5f,
									10f);
							viewportScale = pinchScale;
							pinchDistance = scaledDist;

							// Centre movement is truncated to whole pixels, density-scaled,
							// doubled and divided by scale before it pans.
							int intDX = (int) (pinchCenterX - currentX);
							panX -= PaintUtils.scaleByDensity(intDX)
									* 2f / viewportScale;
							int intDY = (int) (pinchCenterY - currentY);
							panY -= PaintUtils.scaleByDensity(intDY)
									* 2f / viewportScale;
							// Keep the center of the view within the document
							panX = Math.max(panX, -document.getWidth() / 2);
							panX = Math.min(panX, document.getWidth() / 2);
							panY = Math.max(panY, -document.getHeight() / 2);
							panY = Math.min(panY, document.getHeight() / 2);
							this.viewportX = panX;
							this.viewportY = panY;
							this.pinchCenterX = currentX;
							this.pinchCenterY = currentY;

							// Snap to middle at 1 relative scale
							if (viewportScale > 0.92f && viewportScale < 1.08f) {
								// Only viewportScale snaps. pinchScale keeps its value, so the
								// next pinch step resumes from it.
								viewportScale = defaultScale;

								final float snapDistance = PaintUtils.scaleByDensity(60);
								if (viewportX * viewportX + viewportY
										* viewportY < snapDistance * snapDistance) {
									this.viewportX = 0;
									this.viewportY = 0;
								}
							}
							
							Log.d(getClass().getName(),"UPDATING viewportScale  = "+(viewportScale));
							updateMatrix();
							invalidate();
						}
					}
				}
			}
			return true;
		}

	}

	/**
	 * A null or non-StrokeBrush tool repaints the whole view. Otherwise only the union of the
	 * previous cursor, the new cursor and StrokeBrush.clipRect is repainted, mapped into view
	 * coordinates.
	 */
	private void refreshDirtyRegion() {
		if (!(activeTool instanceof StrokeBrush)) {
			postInvalidate();
		} else {
			// Get new cursor rect, in canvas coords, for next frame
			cursorRect.set(cursorX - cursorRadius, cursorY - cursorRadius,
					cursorX + cursorRadius, cursorY + cursorRadius);
			// Expand rect to include new stuff
			cursorRadius = stroke.getStampSize() / 2;
			cursorRadius = Math.max(cursorRadius,
					(int) PaintUtils.scaleByDensity(2));
			// cursorRect already holds the previous cursor, so the union below covers both old and
			// new positions.
			cursorX = (int) touchX;
			cursorY = (int) touchY;
			cursorRect.union(cursorX - cursorRadius, cursorY - cursorRadius,
					cursorX + cursorRadius, cursorY + cursorRadius);
			// A static rect shared through StrokeBrush, so emptying it after invalidating starts
			// the next accumulation fresh.
			Rect dirtyRect = StrokeBrush.clipRect;
			dirtyRect.union(cursorRect);

			// Map coords to view from document
			dirtyRectF.set(dirtyRect);
			viewMatrix.mapRect(dirtyRectF);
			// Reuse Rect
			dirtyRect.set((int) dirtyRectF.left, (int) dirtyRectF.top,
					(int) dirtyRectF.right, (int) dirtyRectF.bottom);
			// Invalidate if valid
			if (dirtyRect.width() > 0 && dirtyRect.height() > 0) {
				invalidate(dirtyRect);
				dirtyRect.set(0, 0, 0, 0);
			}
		}

	}

	/**
	 * If layout has not run yet, width and height are 0 and the document centres on the view
	 * origin until onLayout recomputes the matrix.
	 */
	public final synchronized void setDocument(Workspace document) {
		this.document = document;
		updateMatrix();
	}

	/**
	 * Holds because onDraw always fills the whole view with backgroundColor first.
	 */
	@Override
	public boolean isOpaque() {
		return true;
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		// Reset paint
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		canvas.drawColor(backgroundColor);

		if (document != null) {

			// Document bounds in view coordinates, taken before concat. The checkerboard and frame
			// are therefore drawn unscaled in screen space.
			viewRect.set(0, 0, document.getWidth(), document.getHeight());
			viewMatrix.mapRect(viewRect);

			canvas.save();

			// Draw checker if flagged
			if (document.getBackgroundColor() == Color.TRANSPARENT) {
				// Limit to document frame
				canvas.save();
				canvas.clipRect(viewRect);
				canvas.drawPaint(checkerPaint);
				canvas.restore();
			}

			canvas.concat(viewMatrix);

			canvas.clipRect(0, 0, document.getWidth(), document.getHeight());

			// The flatten runs once per queued tap. After it, the cached composite is drawn
			// instead of the layers.
			if (flattenState == 1) {
				Profiler p = new Profiler();
				document.flatten();
				flattenState = 2;
				p.logSubtask("flatten document");
			}

			// Draw now or add after overlays.
			if (flattenState == 2) {
				canvas.drawBitmap(document.getCompositeBitmap(), 0, 0, null);
			} else {
				document.draw(canvas, editor.activeTool);
			}

			// Draw cursor
			if (activeTool != null) {
				// Divided by scale so the outline stays about one density pixel wide on screen
				// after concat.
				float w = PaintUtils.scaleByDensity(1) / viewportScale;
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(w);
				float outerRadius = cursorRadius - paint.getStrokeWidth();
				float innerRadius = cursorRadius - paint.getStrokeWidth() * 2;

				paint.setColor(Color.BLACK);
				canvas.drawCircle(cursorX, cursorY, outerRadius - 1, paint);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(cursorX, cursorY, innerRadius - 1, paint);
			}

			// Draw crop rect
			if (mode == EditMode.CROP_MODE) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(PaintUtils.scaleByDensity(3));
				paint.setColor(Color.WHITE);
				canvas.drawRect(cropRect, paint);
				paint.setStrokeWidth(1);
				paint.setColor(Color.BLACK);
				canvas.drawRect(cropRect, paint);
			}

			canvas.restore();
			
			// Show document frame
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(PaintUtils
					.scaleByDensity(1));
			paint.setColor(Color.rgb(120,120,120));
			canvas.drawRect(viewRect, paint);

			// Draw overlays
			if (mode == EditMode.COLOR_PICKER_MODE) {
				// The overlay sits at raw view coordinates under the finger. A ring between ir and
				// radius shows the picked colour.
				float radius = PaintUtils
						.scaleByDensity(90);
				float ir = PaintUtils.scaleByDensity(60);
				float w = PaintUtils.scaleByDensity(1);
				float ringRadius = (radius - ir) / 2 + ir;
				float ringWidth = (radius - ir) - w + 1;
				// Overlay
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(PaintUtils.scaleByDensity(1));
				canvas.drawLine(rawX - radius, rawY, rawX + radius, rawY, paint);
				canvas.drawLine(rawX, rawY - radius, rawX, rawY + radius, paint);
				// A pickedColor of 0 (fully transparent) draws no colour ring.
				if (pickedColor != 0) {
					paint.setStrokeWidth(ringWidth);
					paint.setColor(pickedColor);
					canvas.drawCircle(rawX, rawY, ringRadius, paint);
				}
				paint.setStrokeWidth(w);
				paint.setColor(Color.BLACK);
				canvas.drawCircle(rawX, rawY, radius, paint);
				canvas.drawCircle(rawX, rawY, ir, paint);
				paint.setColor(Color.WHITE);
				canvas.drawCircle(rawX, rawY, radius - PaintUtils
						.scaleByDensity(1), paint);
				canvas.drawCircle(
						rawX,
						rawY,
						ir
								+ PaintUtils
										.scaleByDensity(1), paint);
			}


		}
	}

	/**
	 * A and Z step viewportScale by 0.1, kept within the pinch's 0.5 to 10. Other unhandled keys go
	 * to the superclass.
	 */
	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_A:
			// zoom out
			viewportScale = PaintUtils.clampFloat(viewportScale - 0.1f, 0.5f, 10f);
			updateMatrix();
			invalidate();
			break;
		case KeyEvent.KEYCODE_Z:
			// zoom in
			viewportScale = PaintUtils.clampFloat(viewportScale + 0.1f, 0.5f, 10f);
			updateMatrix();
			invalidate();
			break;
		case KeyEvent.KEYCODE_C:
			// Right Alt with C throws a RuntimeException with a test message. Plain C is consumed
			// and does nothing.
			if ((event.getMetaState() & KeyEvent.META_ALT_RIGHT_ON) > 0) {
				throw new RuntimeException("Test crash event triggered.");
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The matrix is recomputed only when the bounds actually changed.
		if (changed) {
			this.width = right - left;
			this.height = bottom - top;
			updateMatrix();
		}
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		if (document != null) {
			// Add historical points
			for (int h = 0; h < event.getHistorySize(); h++) {

				// Historical samples are replayed oldest first, before the current one, and all
				// carry the event's current action.
				int pointerCount = event.getPointerCount();
				float sX = event.getHistoricalX(0, h);
				float sY = event.getHistoricalY(0, h);
				if (pointerCount > 1) {
					sX = event.getHistoricalX(1, h);
					sY = event.getHistoricalY(1, h);
				}
				// With one pointer, the second point equals the first, so the pinch distance is 0.
				handleTouch(event.getHistoricalX(h), event.getHistoricalY(h),
						sX, sY, event.getAction(),
						event.getHistoricalPressure(h),
						event.getHistoricalEventTime(h), pointerCount, true);
			}

			int pointerCount = event.getPointerCount();
			float sX = event.getX(0);
			float sY = event.getY(0);
			if (pointerCount > 1) {
				sX = event.getX(1);
				sY = event.getY(1);
			}
			handleTouch(event.getX(), event.getY(), sX, sY, event.getAction(),
					event.getPressure(), event.getEventTime(), pointerCount,
					false);

			return true;
		}

		// Returning false without a document means the rest of this gesture is not delivered here.
		return false;
	}

	/**
	 * Switches to the colour picker after a long press.
	 */
	private Handler longPressHandler = new LongPressHandler(this);

	/**
	 * Runs some time after a multitouch gesture has completed: fades the zoom label.
	 */
	private Handler zoomLabelHideHandler = new ZoomLabelHideHandler(this);

	/**
	 * Shows the zoom label while a multitouch gesture zooms.
	 */
	private Handler zoomLabelShowHandler = new ZoomLabelShowHandler(this);

}
