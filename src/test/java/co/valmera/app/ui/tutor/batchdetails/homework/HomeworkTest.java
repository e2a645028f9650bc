/*
 * Drives the homework screens under Robolectric against seeded server records, from both a tutor's
 * and a student's session. Each test opens a session, then seeds a batch with one tab and two
 * students through seedBatch. Most tests also seed a homework with one submitted and one pending
 * submission through seedHomework. Each test then builds the screen under test and waits for its
 * data before clicking. Assertions check the views, the records the server now holds, or the
 * intents and results the screen leaves behind. The fragment and text helpers are shared lookups;
 * seed, session, waitFor and server are inherited from AppTest.
 */
package co.valmera.app.ui.tutor.batchdetails.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.attachment.AttachmentUploadService;
import co.valmera.app.ui.student.batchdetails.StudentBatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.HomeworkCreateUpdateFragment;
import co.valmera.app.ui.tutor.batchdetails.homework.createupdate.update.EditHomeworkActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.selectStudent.SelectHomeworkStudentActivity;
import co.valmera.gca.R;

public class HomeworkTest extends AppTest {

    /**
     * One day in milliseconds after the moment the class loads, so the seeded due date lies ahead
     * of the test run.
     */
    private static final long TOMORROW = System.currentTimeMillis() + 86_400_000L;

    /** Tutor 5's batch "phy11" (id 7) with its assignments tab and students Ravi (1) and Meena (2). */
    private void seedBatch() {
        // Tutor 5 is both tutor and owner, the same id the tutor sessions store under
        // PREF_KEY_TUTOR_ID. The one tab sits at position 1, and the tab tests move the pager to
        // item 1.
        seed("batches", "id", 7, "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "ownerId", 5, "ownerPremiumStatus", 1, "isArchive", 0,
                "batchCoownerSettings", JsonParser.parseString("{}"),
                "tabs", JsonParser.parseString("[{\"tabId\": 4, \"label\": \"Assignments\", \"position\": 1, \"isActive\": 1}]"));
        // Both students list batch 7 in batchIds, so both count toward the batch's two students.
        seed("students", "id", 1, "name", "Ravi Kumar", "batchIds", JsonParser.parseString("[7]"));
        seed("students", "id", 2, "name", "Meena Shah", "batchIds", JsonParser.parseString("[7]"));
    }

    /** Homework 3 "Vectors" given to both students: Ravi has submitted, Meena not yet. */
    private void seedHomework() {
        // allSelected 1 with an empty unselectedStudents gives the homework to every student.
        // totalStudents 2 matches the two submissions seeded below, and the 1/2 submitted
        // assertions rest on these numbers.
        seed("homeworks", "id", 3, "batchId", 7, "topic", "Vectors", "notes", "Exercise 4.1", "tutorName", "Asha Rao", "submissionDate", TOMORROW,
                "lateSubmission", 0, "allSelected", 1, "unselectedStudents", JsonParser.parseString("[]"), "totalStudents", 2, "totalStudentsInBatch", 2,
                "attachments", JsonParser.parseString("[]"));
        // Student 1's submission is submitted and carries one answer file; it is the one the
        // approve-all test moves to approved.
        seed("homework_submissions", "id", 11, "homeworkId", 3, "batchId", 7, "studentId", 1, "name", "Ravi Kumar", "status", "submitted",
                "answers", JsonParser.parseString("[{\"id\": 4, \"fileName\": \"answer.pdf\", \"url\": \"http://127.0.0.1/a.pdf\"}]"));
        // Student 2's submission stays pending with no answers, so the approval picker lists only
        // student 1 and the student-tab test reads Pending.
        seed("homework_submissions", "id", 12, "homeworkId", 3, "batchId", 7, "studentId", 2, "name", "Meena Shah", "status", "pending");
    }

    /**
     * Returns the first attached fragment of the requested type, or null while none is attached,
     * so waitFor can poll it until the pager or activity has added it.
     */
    private static <T> T fragment(androidx.fragment.app.FragmentActivity screen, Class<T> type) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the screen has no such view.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aTutorSetsHomeworkForTheWholeBatchAndEachStudentGetsAPendingSubmission() {
        // Tutor id 5 matches the seeded batch's tutorId and ownerId.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        EditHomeworkActivity screen = Robolectric.buildActivity(EditHomeworkActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditHomeworkActivity.class)
                .putExtra("PARAM_BATCH_CODE", "phy11").putExtra("PARAM_BATCH_ID", 7)).setup().get();
        // Waits for the fragment and its bound done button too, since a click before the views are
        // bound would hit a null field.
        waitFor(() -> fragment(screen, HomeworkCreateUpdateFragment.class) != null && fragment(screen, HomeworkCreateUpdateFragment.class).b_done != null);
        HomeworkCreateUpdateFragment form = fragment(screen, HomeworkCreateUpdateFragment.class);
        // With no recipients picked, the form starts out addressed to the whole batch.
        assertEquals("All Students", form.tv_selected.getText().toString());

        // A submit with an empty topic is refused by a toast and starts no service, so the later
        // getNextStartedService sees only the valid submit.
        form.b_done.performClick();
        assertEquals("Topic name required", ShadowToast.getTextOfLatestToast());
        form.et_topic.setText("Vectors");
        // Moves the due date one day ahead, then idles the main looper so posted work finishes
        // before the second click.
        form.submissionCalendar.add(Calendar.DATE, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.b_done.performClick();

        // A valid form hands the save to AttachmentUploadService and finishes at once. The
        // homework reaches the server only when that service is run by hand with the captured
        // intent.
        Intent upload = shadowOf(screen).getNextStartedService();
        assertEquals(AttachmentUploadService.class.getName(), upload.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Robolectric.buildService(AttachmentUploadService.class, upload).create().startCommand(0, 1);
        // Two submission records appear, one per batch student, because the homework went to all
        // of them; the later one is checked to start pending.
        waitFor(() -> server.records("homework_submissions").size() == 2);
        JsonObject homework = server.records("homeworks").get(0);
        assertEquals("Vectors", homework.get("topic").getAsString());
        assertEquals(7, homework.get("batchId").getAsInt());
        assertEquals(2, homework.get("totalStudents").getAsInt());
        assertEquals("pending", server.records("homework_submissions").get(1).get("status").getAsString());
    }

    @Test
    public void theTutorsTabListsTheBatchsHomeworkWithItsSubmissionsAndOpensIt() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        seedHomework();
        BatchDetailsActivity batch = Robolectric.buildActivity(BatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), BatchDetailsActivity.class)
                .putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        // Waits until the fragment exists and has a view before the pager switch and the lookup
        // below.
        waitFor(() -> fragment(batch, HomeworkFragment.class) != null && fragment(batch, HomeworkFragment.class).getView() != null);
        ((androidx.viewpager.widget.ViewPager) batch.findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        HomeworkFragment tab = fragment(batch, HomeworkFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.rv_homework);
        // The adapter holds two items for the single seeded homework, and the homework row sits at
        // position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring and laying out by hand binds the view holders;
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        HomeworkAdapter.HomeworkItemViewHolder row = (HomeworkAdapter.HomeworkItemViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("Vectors", row.tv_homework_name.getText().toString());
        // One of the two seeded submissions is submitted, giving 1/2.
        assertEquals("1/2 submitted", row.tv_submissions.getText().toString());
        // The tutor sees the add button; the student test below expects it gone.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fab_add_homework).getVisibility());

        // Tapping the row starts the detail screen with the homework's id as an extra.
        row.itemView.performClick();
        Intent open = shadowOf(batch).getNextStartedActivity();
        assertEquals(HomeworkDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("PARAM_HOMEWORK_ID", 0));
    }

    @Test
    public void aStudentsTabShowsTheirOwnStatusAndOpensTheirSubmission() {
        // Student id 2 is the one whose submission is pending.
        session(1, "Meena Shah").putInt("PREF_KEY_STUDENT_ID", 2).commit();
        seedBatch();
        seedHomework();
        StudentBatchDetailsActivity batch = Robolectric.buildActivity(StudentBatchDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudentBatchDetailsActivity.class).putExtra("PARAM_BATCH_CODE", "phy11")).setup().get();
        waitFor(() -> fragment(batch, HomeworkFragment.class) != null && fragment(batch, HomeworkFragment.class).getView() != null);
        ((androidx.viewpager.widget.ViewPager) batch.findViewById(R.id.view_pager_batch_details)).setCurrentItem(1);
        HomeworkFragment tab = fragment(batch, HomeworkFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.rv_homework);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        HomeworkAdapter.HomeworkItemViewHolder row = (HomeworkAdapter.HomeworkItemViewHolder) list.findViewHolderForAdapterPosition(1);
        // A student's row shows their own submission status instead of a submitted count.
        assertEquals("Pending", row.tv_hw_status.getText().toString());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fab_add_homework).getVisibility());

        row.itemView.performClick();
        Intent open = shadowOf(batch).getNextStartedActivity();
        // The student's row opens a separate detail activity, compared here by class name, and
        // passes the batch id rather than being checked for the homework id.
        assertEquals("co.valmera.app.ui.student.batchdetails.homework.StudentHomeworkDetailActivity", open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("PARAM_BATCH_ID", 0));
    }

    /**
     * Opens the tutor's detail for homework 3 of batch 7, so the caller must have seeded both
     * first.
     */
    private HomeworkDetailActivity openDetail() {
        return Robolectric.buildActivity(HomeworkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeworkDetailActivity.class)
                .putExtra("PARAM_HOMEWORK_ID", 3).putExtra("PARAM_BATCH_CODE", "phy11").putExtra("PARAM_BATCH_ID", 7)).setup().get();
    }

    @Test
    public void theDetailShowsTheHomeworkAndItsSubmissionsFiltersThemAndDeletesIt() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        seedHomework();
        HomeworkDetailActivity screen = openDetail();
        // Both the submission list and the homework detail must have loaded before the header
        // views and list are read.
        waitFor(() -> screen.homeworkStatusAdapter.getItemCount() == 2 && screen.assignmentDetail != null);
        assertEquals("Vectors", text(screen, R.id.tvHomeworkTopic));
        assertEquals("1/2 submitted", text(screen, R.id.tvHomeworkStatus));
        // The heading counts both seeded submissions.
        assertEquals("STUDENTS (2)", text(screen, R.id.tv_students_heading));
        assertTrue(screen.btn_edit_status.isEnabled());

        // Selecting alone changes nothing; the bottom sheet's apply button is what reloads the
        // list, leaving only student 1.
        screen.statusFilterAdapter.setSelected(2);   // submitted
        screen.bottomSheetDialog.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> screen.homeworkStatusAdapter.getItemCount() == 1);
        assertEquals("Ravi Kumar", screen.homeworkStatusAdapter.items.get(0).getName());

        // Confirming the dialog's positive button deletes the homework on the server. The screen
        // then finishes with RESULT_OK so its caller can refresh.
        screen.showDeleteDialog();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive)).performClick();
        waitFor(screen::isFinishing);
        assertNull(server.record("homeworks", 3));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aStatusFilterThatNoSubmissionMatchesEmptiesTheList() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        seedHomework();
        HomeworkDetailActivity screen = openDetail();
        waitFor(() -> screen.homeworkStatusAdapter.getItemCount() == 2 && screen.assignmentDetail != null);

        // No seeded submission has this status, so the list must drop to zero rather than keep the
        // earlier rows.
        screen.statusFilterAdapter.setSelected(4);   // rejected
        screen.bottomSheetDialog.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> screen.homeworkStatusAdapter.getItemCount() == 0);
    }

    @Test
    public void theTutorApprovesAllSubmittedAnswersAtOnce() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        seedHomework();
        // EXTRA_IS_APPROVE turns the picker into approving submissions of homework 3. Only the
        // submitted one is listed, hence one item.
        SelectHomeworkStudentActivity screen = Robolectric.buildActivity(SelectHomeworkStudentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectHomeworkStudentActivity.class).putExtra("EXTRA_HOMEWORK_ID", 3).putExtra("EXTRA_TOTAL_STUDENTS_COUNT", 2)
                .putExtra("EXTRA_IS_APPROVE", true)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_select_students);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // Done with nothing selected shows a toast and keeps the screen open.
        screen.findViewById(R.id.btnDone).performClick();
        assertEquals("Please select student(s) first!", ShadowToast.getTextOfLatestToast());
        // Select-all, then done, opens a confirmation dialog whose apply button sends the
        // approval.
        screen.findViewById(R.id.tvSelectUnselectAll).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply)).performClick();
        waitFor(screen::isFinishing);
        // Only the submitted answer becomes approved; the pending submission is left as it was.
        assertEquals("approved", server.record("homework_submissions", 11).get("status").getAsString());
        assertEquals("pending", server.record("homework_submissions", 12).get("status").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aSearchedApprovalListKeepsItsSearchOnTheNextPage() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        seedHomework();
        // Adds 25 more submitted students with ids 101 to 125 and submissions 201 to 225, clear of
        // the seeded ids. Names 1 to 20 share the search word with student 1, and 21 to 25 do not.
        for (int i = 1; i <= 25; i++) {
            String name = (i <= 20 ? "Ravi " : "Meena ") + i;
            int student = 100 + i;
            seed("students", "id", student, "name", name, "batchIds", JsonParser.parseString("[7]"));
            seed("homework_submissions", "id", 200 + i, "homeworkId", 3, "batchId", 7, "studentId", student, "name", name, "status", "submitted");
        }
        SelectHomeworkStudentActivity screen = Robolectric.buildActivity(SelectHomeworkStudentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectHomeworkStudentActivity.class).putExtra("EXTRA_HOMEWORK_ID", 3).putExtra("EXTRA_TOTAL_STUDENTS_COUNT", 27)
                .putExtra("EXTRA_IS_APPROVE", true)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_select_students);
        waitFor(() -> list.getAdapter().getItemCount() >= 20);

        ((androidx.appcompat.widget.SearchView) screen.findViewById(R.id.search_view)).setQuery("Ravi", false);
        // The count comes from the search itself, while the list still shows only its first page.
        waitFor(() -> text(screen, R.id.tvStudentsCount).equals("Students (21)"));   // Ravi Kumar and Ravi 1 to 20
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);   // the end of the first page shows, so the next one loads
        waitFor(() -> list.getAdapter().getItemCount() > 20);
        // Exactly 21 shows the next page was fetched with the search still applied; a page fetched
        // without it would add the five non-matching students as well.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void pickingRecipientsHandsTheChosenStudentsBackToTheForm() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seedBatch();
        // With no homework id the picker chooses recipients from the batch named by its code, and
        // the result goes back to the form instead of to the server.
        SelectHomeworkStudentActivity screen = Robolectric.buildActivity(SelectHomeworkStudentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SelectHomeworkStudentActivity.class).putExtra("EXTRA_BATCH_CODE", "phy11").putExtra("EXTRA_IS_ALL_SELECTED", false)
                .putExtra("EXTRA_TOTAL_STUDENTS_COUNT", 2)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_select_students);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(1).itemView).setChecked(true);   // Ravi, by name
        // Done puts the all-selected flag and the ticked ids into the activity result.
        screen.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(false, result.getBooleanExtra("EXTRA_IS_ALL_SELECTED", true));
        // Only student 1's id comes back, since only that row was ticked.
        assertEquals(java.util.List.of(1), result.getIntegerArrayListExtra("EXTRA_SELECTED_ITEMS"));
    }
}
