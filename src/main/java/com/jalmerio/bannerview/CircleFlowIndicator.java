/*
 * Draws a row of equal circles centred in the view, one per entry, filling the one at current and
 * outlining the rest. setPlace stores both numbers and asks for a redraw, and onDraw lays the
 * circles out from them.
 */
package com.jalmerio.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** One circle per banner entry; the one in view is filled, the others are outlined. */
public class CircleFlowIndicator extends View {

	private int count;
	private int current;
	/**
	 * The radius is 4 dp in pixels. The outline stroke is a third of it, and circle centres sit
	 * four radii apart.
	 */
	private final float radius = 4 * getResources().getDisplayMetrics().density;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(0xffffffff);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(radius / 3);
		inactivePaint.setColor(0xffffffff);
	}

	/** Called by ViewFlow: count circles, the one at current filled. */
	public void setPlace(int count, int current) {
		this.count = count;
		this.current = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = radius * 4;
		// Centres the row. With radius 8 the step is 32, so for width 320 and count 5, left is
		// (320 - 160) / 2 + 16 = 96, giving centres 96, 128, 160, 192 and 224. A count of 0 draws
		// nothing.
		float left = (getWidth() - step * count) / 2 + step / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
