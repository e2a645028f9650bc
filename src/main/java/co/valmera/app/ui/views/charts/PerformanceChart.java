/*
 * Turns tests into one line of percentages on the wrapped LineChart. Tests without a usable score
 * and maximum are dropped, so the points don't line up one to one with the list.
 */
package co.valmera.app.ui.views.charts;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import co.valmera.app.data.model.student.dashboard.StudentBatchTest;

/** The reports tab's performance line: the student's score in per cent of each test's maximum, in list order. */
public class PerformanceChart {
    private final LineChart chart;

    public PerformanceChart(Context context, LineChart chart) {
        this.chart = chart;
        chart.setNoDataText("No tests yet");
    }

    /** Tests the student was absent from (no score) or without a maximum are left out. */
    public void setTests(List<StudentBatchTest> tests) {
        List<Float> percents = new ArrayList<>();
        for (StudentBatchTest test : tests) {
            // The null checks avoid unboxing a null, and a maximum above zero avoids dividing by
            // zero.
            if (test.getScoredMarks() != null && test.getMaxMarks() != null && test.getMaxMarks() > 0) {
                // 18 marks of 20 gives 18 * 100 / 20 = 90.
                percents.add((float) (test.getScoredMarks() * 100 / test.getMaxMarks()));
            }
        }
        float[] values = new float[percents.size()];
        // Unboxes into a primitive array; no usable tests gives an empty array.
        for (int i = 0; i < values.length; i++) values[i] = percents.get(i);
        chart.setValues(values);
    }

    public void showEmpty() {
        chart.clear();
    }
}
