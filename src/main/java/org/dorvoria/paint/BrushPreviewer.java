/*
 * Draws a sample stroke of the current brush. setSource supplies a document, held weakly, and a
 * settings object. onDraw copies five settings fields into a private ToolSettings and draws a
 * sine-shaped BrushStroke through them. onMeasure sets the width and height that the curve is laid
 * out in.
 */
package org.dorvoria.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import java.lang.ref.WeakReference;

import org.dorvoria.paint.layers.Workspace;

public class BrushPreviewer extends View {
	
	/**
	 * The document is held weakly, so this view does not keep it alive; once it is cleared, onDraw
	 * stops after the clear.
	 */
	private WeakReference documentRef;
	private ToolSettings settings,previewSettings= new ToolSettings();
	/**
	 * These are the defaults when the parent gives no exact size: under AT_MOST onMeasure can only
	 * shrink them, and under UNSPECIFIED it keeps them.
	 */
	private int width=300,height=200;
	private Paint paint = new Paint();
	
	public BrushPreviewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		setPadding(3,3,3,3);
	}

	public final void setSource(Workspace document,ToolSettings settings) {
		this.documentRef =  new WeakReference(document);
		this.settings = settings;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawARGB(0, 0, 0, 0);
		
		if (documentRef == null) return;
		Workspace document = (Workspace) documentRef.get();
		if (document == null || settings == null) return;
		
		AntiAliasedPaint previewPaint = new AntiAliasedPaint(document, -1);
		
		previewSettings.size = settings.size;
		previewSettings.offset = settings.offset;
		previewSettings.opacity = settings.opacity;
		previewSettings.scale = settings.scale;
		previewSettings.count = settings.count;
		
		
		BrushStroke stroke = new BrushStroke(previewSettings,previewPaint);
		
		// Draw brush demo as one period of a sine wave
		int w = (int) (width * 0.6f);
		// The curve spans 60% of the width, centred. With width 300, w is 180 and x starts at 60,
		// then moves 10 px per step before each point, giving 18 points.
		int x = width/2 - w/2,prevX=-1;
		int y = 0,prevY=-1;
		float drawPerc=1f;
		int i=0;
		float perc;
		for (i=0;i<w/10;i++) {
			x +=10;
			perc = (float)i/(w/10);
			// height/5 is integer division, so with height 200 the centre is 40*2.5 = 100 and the
			// amplitude is 40. The negated sine makes the first half rise on screen.
			y = (int) (height/5*2.5 + -FloatMath.sin(6.283f * perc) * height / 5.0f * drawPerc);
			
			// The first point only seeds prevX and prevY; segments start from the second point.
			if (prevX!=-1) {
				stroke.drawSegment(prevX,prevY,x, y, 1f, 1f, 0.6f, canvas,Color.WHITE);
			}
			
			prevX = x;
			prevY = y;
		}
	
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Check the measure spec modes and sizes
		int widthManagerMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthManagerSize = MeasureSpec.getSize(widthMeasureSpec);
		if (widthManagerMode == MeasureSpec.EXACTLY) {
			//Must be this size
			this.width = widthManagerSize;
		} else {
			//Can't be bigger than...
			if (widthManagerMode == MeasureSpec.AT_MOST) {
				// Under AT_MOST the current width is kept unless the parent's limit is smaller.
				this.width = Math.min(this.width, widthManagerSize);
			}
		}
		int heightManagerMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightManagerSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightManagerMode == MeasureSpec.EXACTLY) {
			//Must be this size
			this.height = heightManagerSize;
		} else {
			//Can't be bigger than...
			if (heightManagerMode == MeasureSpec.AT_MOST) {
				this.height = Math.min(height, heightManagerSize);
			}
		}
		
		//Remember our size
		setMeasuredDimension(width, this.height);
	}
	
}
