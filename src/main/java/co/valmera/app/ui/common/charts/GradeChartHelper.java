/*
 * Passes the values as slices with a fixed six-colour palette, and joins the names with commas
 * into the chart's content description.
 */
package co.valmera.app.ui.common.charts;

import android.graphics.Color;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

/** A pie of grade counts, one colour per grade (A green down to F red); the names label the slices in the same order. */
public class GradeChartHelper {
    private static final int[] COLORS = {Color.rgb(46, 125, 50), Color.rgb(124, 179, 66), Color.rgb(253, 216, 53),
            Color.rgb(251, 140, 0), Color.rgb(244, 81, 30), Color.rgb(198, 40, 40)};

    public void setupPieChart(PieChart chart, ArrayList<Float> values, ArrayList<String> names) {
        float[] slices = new float[values.size()];
        // Unboxes the values into a primitive array. Values and names are used separately, and
        // their lengths are never compared.
        for (int i = 0; i < slices.length; i++) slices[i] = values.get(i);
        chart.setValues(slices, COLORS);
        chart.setContentDescription(String.join(", ", names));
    }
}
