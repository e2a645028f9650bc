package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the circleprogress library's DonutProgress (1.2 API, not served here): a text view that shows its
 * text (a count) and keeps a progress out of a maximum; no ring is drawn.
 */
public class DonutProgress extends TextView {
    private float progress;
    private int max = 100;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped at max (150 gives 100), where the library keeps the remainder.
        this.progress = Math.min(progress, max);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
