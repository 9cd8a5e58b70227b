package com.dorrilin.measure;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled in proportion to value / max, with the value and its unit written in its centre.
 * showValue can animate the fill over animDuration milliseconds.
 */
public class CircleDisplay extends View {

	float value;
	float maxValue = 1f;
	private float phase = 1f;
	private int animDuration;
	private float valueWidthPercent = 50f;
	private int formatDigits;
	private int dimAlpha = 80;
	private boolean touchEnabled;
	private String unit = "";
	private float stepSize;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF box = new RectF();

	public CircleDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.rgb(0x19, 0x76, 0xD2));
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAnimDuration(int durationMillis) {
		animDuration = durationMillis;
	}

	/** The ring's width as a percent of its radius. */
	public void setValueWidthPercent(float percent) {
		valueWidthPercent = percent;
	}

	/** Decimals of the value written in the centre. */
	public void setFormatDigits(int digits) {
		formatDigits = digits;
	}

	/** Alpha (0-255) of the unfilled part of the ring. */
	public void setDimAlpha(int alpha) {
		dimAlpha = alpha;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/** The step a touch would set the value in; touch is off on the measure screen. */
	public void setStepSize(float stepSize) {
		this.stepSize = stepSize;
	}

	public void showValue(float toShow, float total, boolean animated) {
		value = toShow;
		maxValue = total;
		if (animated && animDuration > 0) {
			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration(animDuration);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					phase = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			phase = 1f;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
		float stroke = radius * valueWidthPercent / 100f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		box.set(cx - radius + stroke / 2, cy - radius + stroke / 2, cx + radius - stroke / 2, cy + radius - stroke / 2);
		arcPaint.setStrokeWidth(stroke);

		arcPaint.setAlpha(dimAlpha);
		canvas.drawArc(box, 0, 360, false, arcPaint);
		arcPaint.setAlpha(255);
		float sweep = maxValue == 0 ? 0 : 360f * value / maxValue * phase;
		canvas.drawArc(box, 270, sweep, false, arcPaint);

		textPaint.setTextSize(radius / 3);
		String text = String.format("%." + formatDigits + "f", value * phase) + " " + unit;
		canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}

}
