/*
 * Counts students per grade A to F, filled from the JSON keys A to F through Gson's
 * SerializedName, and turns the counts into parallel lists of values and names.
 */
package co.valmera.app.data.model.tests.stats;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/** How many students of a batch test got each grade, A to F (the custom grading's bands). */
public class TestGrades {
    @SerializedName("A")
    private int a;
    @SerializedName("B")
    private int b;
    @SerializedName("C")
    private int c;
    @SerializedName("D")
    private int d;
    @SerializedName("E")
    private int e;
    @SerializedName("F")
    private int f;

    /** The counts in the order of {@link #getGradeNames()}. */
    public static ArrayList<Float> getGradeValues(TestGrades grades) {
        // Each count is cast to float, so six students become 6.0; a null grades argument throws
        // NullPointerException.
        return new ArrayList<>(Arrays.asList((float) grades.a, (float) grades.b, (float) grades.c, (float) grades.d, (float) grades.e, (float) grades.f));
    }

    public static ArrayList<String> getGradeNames() {
        // Returns a new list on each call, so callers may change it without affecting later calls.
        return new ArrayList<>(Arrays.asList("A", "B", "C", "D", "E", "F"));
    }
}
