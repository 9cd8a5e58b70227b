/*
 * Turns the "dataArray" string extra into floats and draws them as a polyline, with a dot at each
 * point, left to right in list order over an L-shaped pair of axes. The y scale runs from zero at
 * the baseline up to the largest value, which is written above the vertical axis.
 */
package com.dorrilin.graph;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws the values of the "dataArray" extra (percent values such as "12.5f") as a line graph,
 * in the order given, scaled from zero to the largest value.
 */
public class LineGraphActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> dataArray = getIntent().getStringArrayListExtra("dataArray");
		// A missing extra gives an empty array, so the view draws only the axes.
		float[] values = new float[dataArray == null ? 0 : dataArray.size()];
		for (int i = 0; i < values.length; i++) {
			// Float.parseFloat accepts a trailing f, so "12.5f" gives 12.5; an entry it cannot
			// parse throws NumberFormatException and stops onCreate.
			values[i] = Float.parseFloat(dataArray.get(i));
		}
		setContentView(new LineGraphView(this, values));
	}

	static class LineGraphView extends View {

		final float[] values;
		private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint axisPaint = new Paint();

		LineGraphView(Context context, float[] values) {
			super(context);
			this.values = values;
			setBackgroundColor(Color.WHITE);
			linePaint.setColor(Color.BLUE);
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setStrokeWidth(4f);
			axisPaint.setColor(Color.DKGRAY);
			axisPaint.setTextSize(24f);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float pad = 40f;
			float w = getWidth() - 2 * pad;
			float h = getHeight() - 2 * pad;
			canvas.drawLine(pad, pad, pad, pad + h, axisPaint);
			canvas.drawLine(pad, pad + h, pad + w, pad + h, axisPaint);
			if (values.length == 0) return;

			float max = 0;
			for (float v : values) max = Math.max(max, v);
			// max starts at 0, so an all-zero list would divide by zero below; 1 keeps every y at
			// the baseline instead.
			if (max == 0) max = 1;
			canvas.drawText(String.valueOf(max), 0, pad - 8, axisPaint);

			Path path = new Path();
			for (int i = 0; i < values.length; i++) {
				// Points are spread evenly across the width: with 3 values and w = 400, x is pad
				// plus 0, 200 and 400. A single value sits at mid-width.
				float x = pad + (values.length == 1 ? w / 2 : w * i / (values.length - 1));
				// y counts up from the baseline: with max 12.5, the value 12.5 lands at pad (the
				// top) and 0 lands at pad + h.
				float y = pad + h - h * values[i] / max;
				if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
				canvas.drawCircle(x, y, 5f, axisPaint);
			}
			canvas.drawPath(path, linePaint);
		}
	}

}
