/*
 * Copies the boxed values into a float array in the same order and hands it to the chart with two
 * resource colours, expecting present then absent, e.g. 80 and 20.
 */
package co.valmera.app.ui.components.charts;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;

import co.valmera.gca.R;

/** A pie of percentages: the first (present) in the good colour, the second (absent) in the low one. */
public class PieChartHelper {
    public void setupPieChart(PieChart chart, ArrayList<Float> values, Context context) {
        float[] slices = new float[values.size()];
        for (int i = 0; i < slices.length; i++) slices[i] = values.get(i);
        chart.setValues(slices, new int[]{ContextCompat.getColor(context, R.color.progress_61_100), ContextCompat.getColor(context, R.color.progress_0_30)});
    }
}
