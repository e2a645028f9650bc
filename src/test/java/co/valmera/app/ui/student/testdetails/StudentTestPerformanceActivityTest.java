/*
 * Drives the student's test-result screen end to end against the mock server, starting from seeded
 * batch, student, test and result records. Each test signs in as a student or a parent, opens the
 * screen either through the batch's tests tab or with a hand-built intent, waits for the marks to
 * load, and then checks the shown text and visibility. The later tests follow the challenge button
 * and challenge links into the peer-challenge web page and its JavaScript bridge, which must lead
 * back to the test's own URL.
 */
package co.valmera.app.ui.student.testdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragment;
import co.valmera.app.ui.tutor.batchdetails.tests.BatchDetailsTestsFragmentTest;

public class StudentTestPerformanceActivityTest extends AppTest {

    /**
     * Parses any JSON text, whether object or array, so that seeded fields hold nested JSON values
     * rather than strings.
     */
    static com.google.gson.JsonElement json(String text) {
        return com.google.gson.JsonParser.parseString(text);
    }

    /**
     * Batch phy11 with student 12 (the user of the session the test opens: the first one) and an attempted online test (id 2)
     * with the given attempts left; the student's result of it, with the more fields given.
     */
    void seedTest(long attemptsLeft, String lastAttempt, Object... more) {
        // The batch lists only a Tests tab, at position 1, which is why the tests tab is the page
        // the batch screen shows for phy11.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5,
                "tabs", json("[{\"tabId\": 5, \"label\": \"Tests\", \"position\": 1, \"isActive\": 1}]"));
        // Student 12 is tied to user 1, so a session opened for user 1 with student id 12 sees
        // this student's results.
        seed("students", "id", 12, "userId", 1, "name", "Ravi Kumar", "batchIds", json("[7]"));
        // The attempts left is set by the caller. The URL points at the mock server's quiz page,
        // and both the reattempt and the peer-challenge flows must end there.
        seed("tests", "id", 2, "batchId", 7, "batchCode", "phy11", "name", "Kinematics quiz", "testType", 2, "onlineTestType", 2,
                "isAttempted", 1, "numberOfAttempts", attemptsLeft, "url", server.baseUrl() + "quiz-school/test.php?test=2");
        // The first attempt is fixed at 42 of 50 with grade "b" and time "75". The last attempt
        // comes from the caller, and the challenge link keeps a literal "{hash}" for the screen to
        // fill in.
        Object[] result = {"batchTestId", 2, "batchCode", "phy11", "studentId", 12,
                "firstAttempt", json("{\"scoredMarks\": 42, \"maxMarks\": 50, \"studentObtainedGrade\": \"b\", \"studentTimeTaken\": \"75\"}"),
                "lastAttempt", json(lastAttempt),
                "challengeFriendCTA", json("{\"text\": \"Challenge friends\", \"deeplink\": {\"paramOne\": \"" + server.baseUrl()
                        + "quiz-school/test.php?test=2&u={hash}\"}}")};
        // Appends the caller's extra key/value pairs after the fixed ones, keeping the flat key,
        // value, key, value layout that seed expects. For example, 14 fixed entries plus 2 extra
        // give 16.
        Object[] all = java.util.Arrays.copyOf(result, result.length + more.length);
        System.arraycopy(more, 0, all, result.length, more.length);
        // One result row for test 2 and student 12, which the screen loads for the first and last
        // attempt cards.
        seed("test_results", all);
    }

    /** The screen as the tests tab opens it for a test (its intent: the test, the batch, ongoing). */
    StudentTestPerformanceActivity open(Intent intent) {
        StudentTestPerformanceActivity screen = Robolectric.buildActivity(StudentTestPerformanceActivity.class, intent).setup().get();
        // The last-attempt marks view fills only once the result has arrived, so it serves as the
        // signal that loading is done, whether the text is a number or "Absent".
        waitFor(() -> screen.lastOngoingObtainedMarks.getText().length() > 0);
        return screen;
    }

    /** A student opens an attempted test from the tests tab: both attempts and the attempts left show; reattempting opens the test. */
    @Test
    public void aStudentSeesTheResultAndReattempts() {
        seedTest(2, "{\"scoredMarks\": 47.5, \"maxMarks\": 50}");
        // The session is user 1 with the student id stored in preferences. The screen reads this
        // id to pick the result row.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // The 1 matches the single test seeded for this batch.
        BatchDetailsTestsFragment tab = BatchDetailsTestsFragmentTest.loaded(batch, 1);
        // Hands the tab the server's own test record, shaped as the model, just as a tapped row
        // would.
        tab.onTestClicked(new Gson().fromJson(server.record("tests", 2), TestBaseModel.class));
        // The tab started the result screen, and its recorded intent carries the test, the batch
        // and the ongoing flag.
        StudentTestPerformanceActivity screen = open(shadowOf(batch).getNextStartedActivity());

        assertEquals("Kinematics quiz", screen.tv_test_name.getText().toString());
        // 42 is shown with one decimal place and the maximum of 50 as " /50". Grade "b" is
        // upper-cased, and the stored time "75" must read "01:15".
        assertEquals("42.0", screen.firstOngoingObtainedMarks.getText().toString());
        assertEquals(" /50", screen.firstOngoingMaxMarks.getText().toString());
        assertEquals("B", screen.firstOngoingGrade.getText().toString());
        assertEquals("01:15", screen.firstOngoingTimeTaken.getText().toString());
        assertEquals("47.5", screen.lastOngoingObtainedMarks.getText().toString());
        // The seeded attempts left of 2 appears in the sentence, and the reattempt button shows
        // because attempts remain.
        assertEquals("You have 2 more attempts left before the deadline is over.", screen.tvReattemptsLeft.getText().toString());
        assertEquals(View.VISIBLE, screen.btnReattemptTest.getVisibility());

        screen.btnReattemptTest.performClick();
        // The test activity is started asynchronously after the click, so the test polls until an
        // intent is recorded.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.student.testdetails.givetest.WebTestActivity", test.getComponent().getClassName());
        // The reattempt opens the test's stored URL without a "{hash}" parameter.
        assertEquals(server.baseUrl() + "quiz-school/test.php?test=2", test.getStringExtra("PARAM_URL"));
        // Starting the reattempt also finishes the result screen.
        assertEquals(true, screen.isFinishing());
    }

    /**
     * An offline test the tutor assigned (in the wizard's shape, its date type as the wizard leaves it) is over: tapping its row
     * opens the student's result, the marks the tutor entered out of its maximum, with the test's highest.
     */
    @Test
    public void aStudentOpensTheResultOfAnOfflineTestOnceItIsOver() {
        // An empty last attempt is enough here, since only the offline test's result is checked.
        seedTest(1, "{}");
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // A second student in the batch, whose marks decide the test's highest.
        seed("students", "id", 13, "name", "Meena Shah", "batchIds", json("[7]"));
        java.text.SimpleDateFormat server = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        server.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // The start time is formatted as UTC one hour (3,600,000 ms) before now, so the offline
        // test counts as over, and testDateType 0 is the value left in place. maxMarks 50 is what
        // " /50" shows below.
        seed("tests", "id", 5, "userId", 5, "tutorName", "Asha Rao", "batchId", 7, "batchCode", "phy11", "testType", 1, "testDateType", 0, "maxMarks", 50,
                "startTime", server.format(new java.util.Date(System.currentTimeMillis() - 3_600_000)));
        // Ravi scored 42 and Meena 45, so the expected highest is 45.0.
        seed("test_marks", "batchTestId", 5, "studentId", 12, "name", "Ravi Kumar", "marks", 42, "isPresent", 1);
        seed("test_marks", "batchTestId", 5, "studentId", 13, "name", "Meena Shah", "marks", 45, "isPresent", 1);
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // Two tests are seeded here, id 2 and id 5, and the helper is given 2.
        BatchDetailsTestsFragment tab = BatchDetailsTestsFragmentTest.loaded(batch, 2);
        // Row 0 opens the offline test, as the assertions on 42 out of 50 show.
        BatchDetailsTestsFragmentTest.tapRow(tab, 0);
        StudentTestPerformanceActivity screen = Robolectric.buildActivity(StudentTestPerformanceActivity.class, shadowOf(batch).getNextStartedActivity()).setup().get();
        // The offline result uses the "done" views, so the test waits on those views rather than
        // the ongoing ones that open() polls.
        waitFor(() -> screen.firstDoneObtainedMarks.getText().length() > 0);
        assertEquals("42.0", screen.firstDoneObtainedMarks.getText().toString());
        assertEquals(" /50", screen.firstDoneMaxMarks.getText().toString());
        // 45 is the higher of the two present students' marks, 42 and 45.
        assertEquals("45.0", screen.firstDoneHighestMarks.getText().toString());
    }

    /** A parent sees the child's result but cannot reattempt; an absent last attempt reads "Absent". */
    @Test
    public void aParentCannotReattemptAndAbsenceShows() {
        // The last attempt has a maximum but no scoredMarks, which is the case the screen shows as
        // "Absent".
        seedTest(2, "{\"maxMarks\": 50}");
        // A parent session is user 2. The child is chosen through the selected-student key rather
        // than the student-id key.
        session(2, "Mala Kumar").putInt("PREF_KEY_SELECTED_STUDENT_ID", 12).commit();
        Gson gson = new Gson();
        // The intent is built by hand with the same three extras the tests tab sends: the test
        // model, the batch model and the ongoing flag.
        StudentTestPerformanceActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", gson.fromJson(server.record("tests", 2), TestBaseModel.class))
                .putExtra("param_batch_details", gson.fromJson(server.record("batches", 7), BatchList.class))
                .putExtra(StudentTestPerformanceActivity.ongoingParamKey, true));
        assertEquals("Absent", screen.lastOngoingObtainedMarks.getText().toString());
        // For a parent both the reattempt button and the attempts-left row are hidden, even though
        // 2 attempts remain.
        assertEquals(View.GONE, screen.btnReattemptTest.getVisibility());
        assertEquals(View.GONE, screen.llAttemptsLeft.getVisibility());
    }

    /** A challenges card with the rank block only shows the rank, without the points row. */
    @Test
    public void aChallengesCardWithTheRankOnlyShowsTheRank() {
        // The extra pair is appended to the result record as a challengesCard field. Its
        // scoreboard carries only an info block with heading and subheading.
        seedTest(2, "{\"scoredMarks\": 47.5, \"maxMarks\": 50}", "challengesCard",
                json("{\"title\": \"Challenges\", \"scoreboardCard\": {\"info\": {\"heading\": \"#3\", \"subHeading\": \"Your rank\"}}}"));
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        Gson gson = new Gson();
        StudentTestPerformanceActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", gson.fromJson(server.record("tests", 2), TestBaseModel.class))
                .putExtra("param_batch_details", gson.fromJson(server.record("batches", 7), BatchList.class))
                .putExtra(StudentTestPerformanceActivity.ongoingParamKey, true));
        // The heading and subheading of the info block go straight to the rank texts.
        assertEquals("#3", screen.textRank.getText().toString());
        assertEquals("Your rank", screen.tvRank.getText().toString());
        assertEquals(View.VISIBLE, screen.llRank.getVisibility());
        // No points data was given, so the points row stays hidden while the rank row shows.
        assertEquals(View.GONE, screen.llPoints.getVisibility());
    }

    /** The challenge button opens the peer-challenge page with the session's hash; attempting there opens the test. */
    @Test
    public void aChallengeOpensThePeerPageWhichAttemptsTheTest() {
        seedTest(2, "{\"scoredMarks\": 47.5, \"maxMarks\": 50}");
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        Gson gson = new Gson();
        StudentTestPerformanceActivity result = open(new Intent(RuntimeEnvironment.getApplication(), StudentTestPerformanceActivity.class)
                .putExtra("param_test", gson.fromJson(server.record("tests", 2), TestBaseModel.class))
                .putExtra("param_batch_details", gson.fromJson(server.record("batches", 7), BatchList.class))
                .putExtra(StudentTestPerformanceActivity.ongoingParamKey, true));
        // The challenge button built from challengeFriendCTA.
        result.button.performClick();
        Intent challenge = shadowOf(result).getNextStartedActivity();
        // The session's stored access token is the value the screen puts in place of "{hash}".
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).getString("PREF_KEY_ACCESS_TOKEN", null);
        // The deeplink's "{hash}" is replaced by the token. The rest of the URL is unchanged.
        assertEquals(server.baseUrl() + "quiz-school/test.php?test=2&u=" + token, challenge.getStringExtra("PARAM_URL"));

        // The started intent is replayed into a real peer-challenge activity.
        PeerChallengeWebViewActivity page = Robolectric.buildActivity(PeerChallengeWebViewActivity.class, challenge).setup().get();
        android.webkit.WebView web = page.findViewById(co.valmera.gca.R.id.wvPeerChallenge);
        // The page loads exactly the URL it was given in the intent.
        assertEquals(challenge.getStringExtra("PARAM_URL"), shadowOf(web).getLastLoadedUrl());
        ((PeerChallengeWebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("mobile")).attemptTestCallback("{\"batchTestId\": 2}");
        // The bridge callback with batchTestId 2 starts the test activity asynchronously, hence
        // the wait.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // Attempting from the page opens test 2 at its stored URL, without the hash.
        assertEquals(server.baseUrl() + "quiz-school/test.php?test=2", shadowOf(page).getNextStartedActivity().getStringExtra("PARAM_URL"));
    }

    /** A challenge link (its page's address in base64) opens the page for a student, "{hash}" filled in. */
    @Test
    public void aChallengeLinkOpensItsPage() {
        // A plain signed-in session with no student id stored, enough for the link to resolve
        // "{hash}".
        session(1, "Ravi Kumar").commit();
        String url = server.baseUrl() + "quiz-school/test.php?test=2&u={hash}";
        // The URL is Base64-encoded with NO_WRAP so no newline is added, then URI-encoded because
        // the Base64 alphabet includes '/', '+' and '=', which would otherwise break the path
        // segment.
        String encoded = android.net.Uri.encode(android.util.Base64.encodeToString(url.getBytes(), android.util.Base64.NO_WRAP));
        // The path is /s/challenge/<encoded page URL>/<title>.
        PeerChallengeWebViewActivity page = Robolectric.buildActivity(PeerChallengeWebViewActivity.class,
                link("https://valmera.app/s/challenge/" + encoded + "/Physics")).setup().get();
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).getString("PREF_KEY_ACCESS_TOKEN", null);
        // The decoded URL is loaded with "{hash}" filled by the session's access token.
        assertEquals(url.replace("{hash}", token), shadowOf((android.webkit.WebView) page.findViewById(co.valmera.gca.R.id.wvPeerChallenge)).getLastLoadedUrl());
        // The last path segment, "Physics", becomes the action bar title.
        assertEquals("Physics", page.getSupportActionBar().getTitle().toString());
    }
}
