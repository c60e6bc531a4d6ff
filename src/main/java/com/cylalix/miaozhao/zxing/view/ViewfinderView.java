/*
 * Draws four translucent rectangles (above, left, right, below) around a centred square whose side
 * is three quarters of the shorter dimension; drawViewfinder only invalidates, so onDraw runs
 * again.
 */
package com.cylalix.miaozhao.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Laid over the camera preview: darkens all but a centred square where the code is to be held.
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Integer maths. Example: a 1080×1920 view gives side 810, left 135 and top 555.
		int side = Math.min(width, height) * 3 / 4;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		// Alpha 0x60 is 96 of 255, about 38% black over the preview.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, top + side, paint);
		canvas.drawRect(left + side, top, width, top + side, paint);
		canvas.drawRect(0, top + side, width, height, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
