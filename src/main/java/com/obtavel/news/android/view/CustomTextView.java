/*
 * Draws a coloured circle behind the text, either filled or outlined with a centred bitmap on top
 * of it. setFrontBitmap sets the paint colour and the front image and then asks for a redraw.
 * onDraw paints the circle, then the bitmap, and only then lets TextView draw the text over both.
 */
package com.obtavel.news.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 *  自定义TextView
 *
 */
public class CustomTextView extends TextView {
	private Paint mBitmapPaint;
	private Drawable drawable;

	public CustomTextView(Context context) {
		super(context);
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = this.getWidth(); 
		if (drawable != null) {
			// With a front image the circle is only outlined; without one it is filled again.
			mBitmapPaint.setStyle(Paint.Style.STROKE);
		} else {
			mBitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		// The centre and radius come from the width alone; in a 100 px wide view the circle sits
		// at (50, 50) with radius 50 and is clipped if the view is shorter than that.
		canvas.drawCircle(w / 2, w / 2, w / 2, mBitmapPaint);
		if (drawable != null) {
			Paint frontPaint = new Paint();
			// The drawable must be a BitmapDrawable or this cast throws; in the 100 px view a 40 x
			// 40 bitmap is drawn at (30, 30), centred on the circle.
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			canvas.drawBitmap(bitmap, w / 2 - bitmap.getWidth() / 2, w / 2
					- bitmap.getHeight() / 2, frontPaint);
		}
		super.onDraw(canvas);
	}

	public void setFrontBitmap(int color, Drawable frontDrawable) {
		mBitmapPaint.setColor(color);
		drawable = frontDrawable;
		// postInvalidate may be called from any thread, not only the UI thread.
		this.postInvalidate();
	}
}
