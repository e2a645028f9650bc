package co.valmera.app.ui.common.videostore.teststats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.gca.R;

public class StoreTestStatsActivityTest extends AppTest {

    /** A test in a course's content opens the student's result: both attempts, the rank gained, the attempts left. */
    @Test
    public void aCourseTestShowsTheStudentsAttempts() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).putString("PREF_KEY_ORG_DETAILS_JSON", "{\"id\":1,\"orgCode\":\"gca\"}").commit();
        seed("courses", "id", 3, "name", "JEE Physics", "price", 999, "totalPayableAmount", 800, "isPublished", 1);
        seed("course_contents", "id", 6, "courseId", 3, "folderId", -1, "name", "Mock test 1", "isFree", 1, "batchTestId", "41", "noOfAttempts", 2);
        seed("store_test_stats", "courseId", 3, "contentId", 6, "batchTestId", "41", "studentId", 12, "resultLabel", "Passed",
                "firstAttempt", JsonParser.parseString("{\"scoredMarks\": 20, \"maxMarks\": 50, \"avgMarks\": 25, \"rank\": 12}"),
                "lastAttempt", JsonParser.parseString("{\"scoredMarks\": 41.5, \"maxMarks\": 50, \"rank\": 5}"));
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", -1).putExtra("PARAM_AMOUNT", 800L).putExtra("PARAM_TITLE", "JEE Physics").putExtra("PARAM_COURSE_ID", 3)).setup().get();
        RecyclerView items = content.findViewById(R.id.rv_content);
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        StoreTestStatsActivity screen = Robolectric.buildActivity(StoreTestStatsActivity.class, shadowOf(content).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scored_marks_latest)).length() > 0);
        assertEquals("20.0", ((TextView) screen.findViewById(R.id.tv_scored_marks)).getText().toString());
        assertEquals("41.5", ((TextView) screen.findViewById(R.id.tv_scored_marks_latest)).getText().toString());
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_obtained_rank_projected)).getText().toString());
        assertEquals("You have 2 more attempts left.", ((TextView) screen.findViewById(R.id.tvReattemptsLeft)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_view_sol).getVisibility());
    }

    /** Opened without the course's test details it says so and closes. */
    @Test
    public void withoutTheTestDetailsItCloses() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        StoreTestStatsActivity screen = Robolectric.buildActivity(StoreTestStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreTestStatsActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Error loading, try again!!", ShadowToast.getTextOfLatestToast());
    }
}
