/*
 * Draws a flat progress bar: first a grey rectangle across the full width, then a green one whose
 * width is the share currentCount/maxCount. Each setter calls invalidate to trigger a redraw.
 */
package com.welnotor.update.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 彩色下载进度条
 * @ClassName: ColorProgressBar
 */
public class ColorProgressBar extends View {
	private float maxCount = 100.0f;
	private float currentCount = 0;
	private final Paint paint = new Paint();

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(float maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//底色
		paint.setColor(Color.rgb(200, 206, 214));
		// The single Paint is reused, so its color is set again before each rectangle.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		//已完成部分
		paint.setColor(Color.rgb(46, 139, 87));
		// For example, a width of 200, currentCount 30 and maxCount 120 give a green bar 50 px
		// wide.
		canvas.drawRect(0, 0, getWidth() * currentCount / maxCount, getHeight(), paint);
	}
}
