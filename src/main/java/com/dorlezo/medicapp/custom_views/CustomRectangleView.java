package com.dorlezo.medicapp.custom_views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class CustomRectangleView extends View {
	private String color = "#880000";

	public CustomRectangleView(Context context) {
		super(context);
	}

	/**
	 * The "paint" object defines how we're going to draw the object, i.e. color
	 * and style.
	 */
	private final Paint paint = new Paint();

	/**
	 * The rectangle defines the coordinates for the object. This defines where
	 * we're going to draw things, i.e. coordinates. It is constructed once and
	 * reused on every draw.
	 */
	private final RectF rect = new RectF();

	public CustomRectangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRectangleView(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		WindowManager wm = (WindowManager) this.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int displayHeight = d.getHeight();
		int orientation = this.getResources().getConfiguration().orientation;
		if (displayHeight > 800 && orientation == Configuration.ORIENTATION_PORTRAIT ) {
			this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()
					- (getMeasuredWidth() / 4));
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()
					- (getMeasuredWidth() / 4) - 10);
		} else {
			this.setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() - 5);
		}
	}

	public void setColor(String color) {
		this.color = color;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Configure the paint
		paint.setColor(Color.parseColor(color));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10);
		// Fill the whole measured area
		float x = getMeasuredWidth();
		float y = getMeasuredHeight();
		rect.set(0, 0, x, y);
		canvas.drawRoundRect(rect, 20, 20, paint);

	}

}
