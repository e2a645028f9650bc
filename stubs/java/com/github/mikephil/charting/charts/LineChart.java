package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for MPAndroidChart's {@code LineChart} (not served): a view that draws the values given as a line, on a
 * scale of 0 to 100 ({@code setValues}, in place of the library's data set classes), or its no-data text.
 */
public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] values = new float[0];
    private String noDataText = "";

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
        paint.setTextSize(32);
    }

    public void setValues(float[] values) {
        this.values = values;
        invalidate();
    }

    public float[] getValues() {
        return values;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void clear() {
        setValues(new float[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0xFF1976D2);
        if (values.length == 0) {
            canvas.drawText(noDataText, 16, getHeight() / 2f, paint);
            return;
        }
        float step = values.length > 1 ? getWidth() / (float) (values.length - 1) : 0;
        for (int i = 0; i < values.length; i++) {
            float x = i * step;
            // A value above 100 or below 0 is drawn outside the view, where the library would
            // widen its axis to fit.
            float y = getHeight() * (1 - values[i] / 100f);
            canvas.drawCircle(x, y, 6, paint);
            if (i > 0) canvas.drawLine((i - 1) * step, getHeight() * (1 - values[i - 1] / 100f), x, y, paint);
        }
    }
}
