/*
 * Exercises the tutor's create-test wizard against seeded batch, tutor, chapter and topic records.
 * open signs tutor 5 in, seeds a batch owned by that tutor with the given subjects, and passes the
 * batch as a BatchBaseModel extra. step polls for a fragment by tag until its view exists, and
 * rows and pick read and drive the single-item list steps. The tests cover the offline path with
 * its validation toasts and UTC start time, the online path through a chapter and a topic to the
 * timings, and going back to choose another subject.
 */
package co.valmera.app.ui.tutor.createtest;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment;
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment;
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment;
import co.valmera.gca.R;

public class CreateTestActivityTest extends AppTest {

    /** The owner (tutor 5) of batch "phy11" (id 7, subject Physics) opens the wizard from the batch's tests tab. */
    CreateTestActivity open() {
        // By default the batch has a single subject, Physics with id 1.
        return open("[{\"id\": 1, \"name\": \"Physics\"}]");
    }

    /** The same with the batch's subjects given. */
    CreateTestActivity open(String subjects) {
        // Tutor id 5 matches the batch's ownerId and the tutorId of topic 40.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao");
        // json, borrowed from BatchDetailsActivityTest, turns the subjects string into JSON for
        // the record.
        JsonObject batch = seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "ownerId", 5, "subjectId", 1,
                "subjects", json(subjects));
        // The seeded record goes through Gson into the model the activity reads from
        // "param_batch_details".
        return Robolectric.buildActivity(CreateTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateTestActivity.class)
                .putExtra("param_batch_details", new Gson().fromJson(batch, BatchBaseModel.class))).setup().get();
    }

    static <T> T step(CreateTestActivity screen, String tag) {
        // Both the fragment and its view must exist, because callers look up views at once.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        // Unchecked cast: the caller's target type decides T, and a mismatch throws
        // ClassCastException at the assignment.
        return (T) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A list step's rows as shown: each name, with " (ticked)" when its circle is filled. */
    static List<String> rows(SelectSingleItemFragment list) {
        // A fixed 600 by 1000 measure and layout makes the RecyclerView bind its rows, so
        // findViewHolderForAdapterPosition can return them.
        list.rv_list.measure(0, 0);
        list.rv_list.layout(0, 0, 600, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.rv_list.getAdapter().getItemCount(); i++) {
            View row = list.rv_list.findViewHolderForAdapterPosition(i).itemView;
            // A row counts as ticked when its circle's background was created from the filled
            // green drawable.
            boolean ticked = shadowOf(row.findViewById(R.id.rl_selected).getBackground()).getCreatedFromResId() == R.drawable.shape_circle_filled_green;
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + (ticked ? " (ticked)" : ""));
        }
        return rows;
    }

    /** Taps the row of that name and the step's done button. */
    static void pick(SelectSingleItemFragment list, String name) {
        // indexOf matches the text exactly, so it only finds an unticked row; a ticked one carries
        // the " (ticked)" suffix.
        int row = rows(list).indexOf(name);
        list.rv_list.findViewHolderForAdapterPosition(row).itemView.performClick();
        list.requireView().findViewById(R.id.b_done).performClick();
    }

    /**
     * An offline test: type (none picked first: asked to pick), then its time, name and maximum marks (each asked for when
     * missing); the test reaches the server, named, its time kept in the server's form.
     */
    @Test
    public void anOfflineTestIsAssignedAfterItsTime() {
        CreateTestActivity screen = open();
        // With no test type chosen, Next only shows a toast.
        screen.findViewById(R.id.b_next).performClick();
        assertEquals("Select test type", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rb_offline_test).performClick();
        screen.findViewById(R.id.b_next).performClick();
        step(screen, TestTimingsFragment.TAG);
        screen.findViewById(R.id.b_done).performClick();
        assertEquals("Enter the test name", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_test_name)).setText("Optics paper");
        screen.findViewById(R.id.b_done).performClick();
        assertEquals("Enter the maximum marks", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_test_max_marks)).setText("40");
        screen.findViewById(R.id.b_done).performClick();
        // RESULT_OK is set once the test is saved, so the server record can be read after this
        // point.
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        JsonObject test = server.records("tests").get(0);
        // The offline type is stored as testType 1.
        assertEquals(1, test.get("testType").getAsInt());
        assertEquals("Optics paper", test.get("testName").getAsString());
        assertEquals(40, test.get("maxMarks").getAsInt());
        assertEquals("phy11", test.get("batchCode").getAsString());
        // The pattern writes a literal ".000Z", so the start time is compared in UTC to whole
        // seconds, matching the screen's own testDate.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(utc.format(screen.testDate.getTime()), test.get("startTime").getAsString());
        assertEquals("Test assigned successfully !!", ShadowToast.getTextOfLatestToast());
    }

    /** An online test: the batch's only subject is taken, then a chapter and one of the tutor's topics, then its window. */
    @Test
    public void anOnlineTestTakesAChapterAndATopic() {
        seed("chapters", "id", 3, "subjectId", 1, "name", "Kinematics");
        // Topic 40 belongs to tutor 5 and topic 41 to tutor 9, giving one topic under "your
        // topics" and two under "all topics".
        seed("topics", "id", 40, "chapterId", 3, "name", "Motion quiz", "onlineTestType", 1, "tutorId", 5);
        seed("topics", "id", 41, "chapterId", 3, "name", "Vectors", "onlineTestType", 1, "tutorId", 9);
        CreateTestActivity screen = open();
        // The subjects arrive asynchronously; with only one, the flow goes straight to the chapter
        // step.
        waitFor(() -> screen.subjects.size() == 1);
        screen.findViewById(R.id.rb_online_test).performClick();
        screen.findViewById(R.id.b_next).performClick();

        SelectChapterFragment chapters = step(screen, SelectChapterFragment.TAG);
        waitFor(() -> chapters.chapters != null);
        // The chapter is set on the selector and confirmed through onDoneClicked, without tapping
        // a row.
        chapters.chapterSelector.setSelectedItem(chapters.chapters.get(0));
        chapters.chapterSelector.onDoneClicked();

        SelectTopicFragment topics = step(screen, SelectTopicFragment.TAG);
        waitFor(() -> topics.allTopics != null);
        assertEquals("YOUR TOPICS (1)", topics.pagerAdapter.getPageTitle(0).toString());
        assertEquals("ALL TOPICS (2)", topics.pagerAdapter.getPageTitle(1).toString());
        topics.tutorTopicsSelector.setSelectedItem(topics.tutorTopics.get(0));
        topics.onDoneClicked();

        step(screen, TestTimingsFragment.TAG);
        ((EditText) screen.findViewById(R.id.et_test_attempts)).setText("2");
        screen.findViewById(R.id.b_done).performClick();
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        JsonObject test = server.records("tests").get(0);
        assertEquals("Motion quiz", test.get("testName").getAsString());
        // Topic 40 is the tutor's own topic, picked from "your topics".
        assertEquals(40, test.get("topicId").getAsInt());
        assertEquals("Kinematics", test.get("chapterName").getAsString());
        assertEquals(2, test.get("numberOfAttempts").getAsInt());
    }

    /**
     * A batch of two subjects: Physics and one of its chapters picked, then back to the subjects and Chemistry picked;
     * the chapter step lists Chemistry's chapters with none picked.
     */
    @Test
    public void anotherSubjectShowsItsOwnChaptersNonePicked() {
        seed("chapters", "id", 3, "subjectId", 1, "name", "Kinematics");
        seed("chapters", "id", 4, "subjectId", 2, "name", "Chemical bonding");
        CreateTestActivity screen = open("[{\"id\": 1, \"name\": \"Physics\"}, {\"id\": 2, \"name\": \"Chemistry\"}]");
        waitFor(() -> screen.subjects.size() == 2);
        screen.findViewById(R.id.rb_online_test).performClick();
        screen.findViewById(R.id.b_next).performClick();

        pick(step(screen, SelectSingleItemFragment.TAG), "Physics");
        SelectChapterFragment physics = step(screen, SelectChapterFragment.TAG);
        waitFor(() -> physics.chapters != null);
        pick(physics.chapterSelector, "Kinematics");
        step(screen, SelectTopicFragment.TAG);
        // Going back from the topic step returns to the chapters with Kinematics still ticked.
        screen.onBackPressed();
        SelectChapterFragment again = step(screen, SelectChapterFragment.TAG);
        waitFor(() -> again.chapters != null);
        assertEquals(Arrays.asList("Kinematics (ticked)"), rows(again.chapterSelector));

        // A second back returns to the subject list.
        screen.onBackPressed();
        pick(step(screen, SelectSingleItemFragment.TAG), "Chemistry");
        SelectChapterFragment chemistry = step(screen, SelectChapterFragment.TAG);
        waitFor(() -> chemistry.chapters != null);
        // Chemistry lists only its own chapter, with no tick carried over from Physics.
        assertEquals(Arrays.asList("Chemical bonding"), rows(chemistry.chapterSelector));
    }
}
