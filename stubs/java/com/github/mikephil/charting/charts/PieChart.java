package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for MPAndroidChart's {@code PieChart} (not served): a view that draws the slices of the values given,
 * in their colours ({@code setValues}, in place of the library's data set classes).
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float[] values = new float[0];
    private int[] colors = new int[0];

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(float[] values, int[] colors) {
        this.values = values;
        this.colors = colors;
        invalidate();
    }

    public float[] getValues() {
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (float value : values) total += value;
        bounds.set(0, 0, getWidth(), getHeight());
        float start = -90;
        for (int i = 0; i < values.length && total > 0; i++) {
            paint.setColor(colors[i % colors.length]);
            float sweep = 360 * values[i] / total;
            // Full wedges with no centre hole, unlike the library's default, which cuts a hole in
            // the middle.
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }
}
