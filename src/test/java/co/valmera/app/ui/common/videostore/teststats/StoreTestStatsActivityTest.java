/*
 * Checks the course test report screen in two ways: from seeded stats, and from a test actually
 * taken through its web page against the test server. tap() clicks the first content row and
 * returns the intent that click started. take() runs that test page, submits answers by fetching
 * the report URL over HTTP, and then hands the test page's result back to the content screen. Each
 * tap after a result therefore opens whatever the content screen picks next, either the test page
 * or the report.
 */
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
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.gca.R;

public class StoreTestStatsActivityTest extends AppTest {

    /** A test in a course's content opens the student's result: both attempts, the rank gained, the attempts left of those it allows. */
    @Test
    public void aCourseTestShowsTheStudentsAttempts() {
        // Student id 12 matches the studentId of the stats record seeded below.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).putString("PREF_KEY_ORG_DETAILS_JSON", "{\"id\":1,\"orgCode\":\"gca\"}").commit();
        seed("courses", "id", 3, "name", "JEE Physics", "price", 999, "totalPayableAmount", 800, "isPublished", 1);
        // The content allows 4 attempts; with the 2 recorded in the stats, that leaves 2.
        seed("course_contents", "id", 6, "courseId", 3, "folderId", -1, "name", "Mock test 1", "isFree", 1, "batchTestId", "41", "noOfAttempts", 4);
        seed("store_test_stats", "courseId", 3, "contentId", 6, "batchTestId", "41", "studentId", 12, "resultLabel", "Passed", "attempts", 2,
                "firstAttempt", JsonParser.parseString("{\"scoredMarks\": 20, \"maxMarks\": 50, \"avgMarks\": 25, \"rank\": 12}"),
                "lastAttempt", JsonParser.parseString("{\"scoredMarks\": 41.5, \"maxMarks\": 50, \"rank\": 5}"));
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", -1).putExtra("PARAM_AMOUNT", 800L).putExtra("PARAM_TITLE", "JEE Physics").putExtra("PARAM_COURSE_ID", 3)).setup().get();
        StoreTestStatsActivity screen = Robolectric.buildActivity(StoreTestStatsActivity.class, tap(content)).setup().get();
        waitFor(() -> ((TextView) screen.findViewById(R.id.tv_scored_marks_latest)).length() > 0);
        // Marks are shown with one decimal, so 20 reads "20.0".
        assertEquals("20.0", ((TextView) screen.findViewById(R.id.tv_scored_marks)).getText().toString());
        assertEquals("41.5", ((TextView) screen.findViewById(R.id.tv_scored_marks_latest)).getText().toString());
        // The projected rank is the ranks gained between attempts: first rank 12 minus last rank 5
        // gives 7.
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_obtained_rank_projected)).getText().toString());
        assertEquals("You have 2 more attempts left.", ((TextView) screen.findViewById(R.id.tvReattemptsLeft)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_view_sol).getVisibility());
    }

    /**
     * A student who bought the course takes its test on the test's page the first time; the page's answers
     * are scored and kept, and the test then opens its report: that attempt, and the attempts the test allows less it.
     * "Reattempt test" takes it again on its page; the report then shows the last attempt too, and one attempt fewer.
     */
    @Test
    public void aBoughtCoursesTestIsTakenAndReattemptedFromItsReport() throws Exception {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        seed("courses", "id", 3, "name", "Biology XII", "price", 2000, "isPublished", 1);
        // This purchase record makes course 3 a bought course for this test.
        seed("course_purchases", "courseId", 3, "userId", ChatSeeds.me(), "razorpayId", "pay_1", "amount", 2000);
        // Two questions worth 4 marks each, whose right options are 0 and 1, so a full score is 8.
        seed("tests", "id", 41, "name", "Genetics mock test", "testType", 2, "onlineTestType", 2, "url", server.baseUrl() + "quiz-school/test.php?test=41",
                "questions", JsonParser.parseString("[{\"question\": \"Mendel's first law?\", \"options\": [\"Segregation\", \"Linkage\"], \"answer\": 0, \"marks\": 4},"
                        + " {\"question\": \"Genes sit on?\", \"options\": [\"Ribosomes\", \"Chromosomes\"], \"answer\": 1, \"marks\": 4}]"));
        seed("course_contents", "id", 6, "courseId", 3, "folderId", -1, "name", "Genetics mock test", "batchTestId", "41", "noOfAttempts", 3);
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra("PARAM_FOLDER_ID", -1).putExtra("PARAM_AMOUNT", 2000L).putExtra("PARAM_TITLE", "Biology XII").putExtra("PARAM_COURSE_ID", 3)).setup().get();
        // The first tap on a test not yet taken starts the test page itself, not the report.
        take(content, tap(content), "&q0=0&q1=0");   // the first right, the second wrong

        Intent opened = tap(content);
        StoreTestStatsActivity report = Robolectric.buildActivity(StoreTestStatsActivity.class, opened).setup().get();
        waitFor(() -> ((TextView) report.findViewById(R.id.tv_scored_marks)).length() > 0);
        // Answers 0 and 0 get only the first question right: 4 of 8 marks.
        assertEquals("4.0", ((TextView) report.findViewById(R.id.tv_scored_marks)).getText().toString());
        assertEquals(" /8", ((TextView) report.findViewById(R.id.tv_max_marks)).getText().toString());
        // 3 allowed attempts minus the 1 taken leaves 2.
        assertEquals("You have 2 more attempts left.", ((TextView) report.findViewById(R.id.tvReattemptsLeft)).getText().toString());

        report.findViewById(R.id.bt_oc_attempt).performClick();
        // The report's result is handed back by hand; given it, the content screen starts the test
        // page again, which is awaited next.
        shadowOf(content).receiveResult(opened, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
        take(content, shadowOf(content).getNextStartedActivity(), "&q0=0&q1=1");   // both right
        StoreTestStatsActivity again = Robolectric.buildActivity(StoreTestStatsActivity.class, tap(content)).setup().get();
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_scored_marks_latest)).length() > 0);
        // The first attempt's score stays at 4.0, while the latest attempt shows the full 8.0.
        assertEquals("4.0", ((TextView) again.findViewById(R.id.tv_scored_marks)).getText().toString());
        assertEquals("8.0", ((TextView) again.findViewById(R.id.tv_scored_marks_latest)).getText().toString());
        // 3 allowed attempts minus the 2 taken leaves 1.
        assertEquals("You have 1 more attempts left.", ((TextView) again.findViewById(R.id.tvReattemptsLeft)).getText().toString());
    }

    /** The content's test tapped as a user does: the screen it starts. */
    private static Intent tap(ContentActivity content) {
        // Content loads asynchronously, so the first row is awaited before the click, and then the
        // started intent is awaited before it is taken.
        RecyclerView items = content.findViewById(R.id.rv_content);
        waitFor(() -> items.findViewHolderForAdapterPosition(0) != null);
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(content).peekNextStartedActivity() != null);
        return shadowOf(content).getNextStartedActivity();
    }

    /** The test's page as started, its form sent with these answers (q0, q1: the options picked), then back to the content. */
    private static void take(ContentActivity content, Intent taking, String answers) throws Exception {
        // The test page loads the test's URL into its web view; that URL is read over HTTP to
        // check that it serves the test's questions.
        WebTestActivity test = Robolectric.buildActivity(WebTestActivity.class, taking).setup().get();
        String page = shadowOf(test.webView).getLastLoadedUrl();
        assertTrue(read(page).contains("Mendel's first law?"));
        // Swapping test.php for quizreport.php and appending the answers gives the submission URL;
        // fetching it is what records and scores the attempt on the server.
        String sent = page.replace("test.php", "quizreport.php") + answers;
        assertTrue(read(sent).contains("Test submitted"));
        // The web view client is then told the page moved to that URL, as a real submit would
        // navigate there.
        shadowOf(test.webView).getWebViewClient().shouldOverrideUrlLoading(test.webView, sent);
        test.onBackPressed();
        // The test page's result goes to the content screen, which must see it before the next
        // tap.
        shadowOf(content).receiveResult(taking, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
    }

    private static String read(String url) throws Exception {
        // Reads the whole response as UTF-8 text; try-with-resources closes the stream even when
        // reading fails.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Opened without the course's test details it says so and closes. */
    @Test
    public void withoutTheTestDetailsItCloses() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // No extras at all, so the screen has no course or test to load.
        StoreTestStatsActivity screen = Robolectric.buildActivity(StoreTestStatsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoreTestStatsActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals("Error loading, try again!!", ShadowToast.getTextOfLatestToast());
    }
}
