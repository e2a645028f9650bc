/*
 * Covers homework submissions from both sides: the student's or parent's homework screen and the
 * tutor's review of one submission. seedHomework writes homework 3 of batch 7 with one attachment,
 * plus a submission by student 12, and returns the submission id. That id ties the review screen
 * to the server record the assertions read back. Each test commits a session for the role in play,
 * opens a screen through openAsStudent or openReview (both wait until data has loaded), then acts
 * and polls the server records with waitFor. Tests that switch session part way reopen the screen
 * so it loads for the new user.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.batchdetails.homework.studenthw.StudentHwActivity;
import co.valmera.gca.R;

/** Homework submissions (A12): the student's (or parent's) homework screen and the tutor's review of one submission. */
public class HomeworkSubmissionTest extends AppTest {
    /**
     * Milliseconds in one day, used to set deadlines a day ahead (positive) or a day past
     * (negative).
     */
    static final long DAY = 86_400_000L;

    /** Homework 3 of batch 7 by Asha Rao, due in (or, negative, since) the given millis; student 12's submission: its id. */
    int seedHomework(long due, String status, String answers) {
        // submissionDate is an absolute time, now plus due, so a negative due puts the deadline in
        // the past. lateSubmission is seeded as 0 for every homework here.
        seed("homeworks", "id", 3, "batchId", 7, "topic", "Algebra worksheet", "notes", "Do all sums", "tutorName", "Asha Rao",
                "tutorUserId", 1, "submissionDate", System.currentTimeMillis() + due, "lateSubmission", 0,
                "attachments", json("[{\"url\": \"" + server.baseUrl() + "files/1/sheet.pdf\", \"fileName\": \"sheet.pdf\"}]"));
        // The submission's answers are the JSON array passed in. The id the server gives the
        // created record is returned for later lookups.
        return seed("homework_submissions", "homeworkId", 3, "batchId", 7, "studentId", 12, "name", "Ravi Kumar", "status", status,
                "answers", json(answers)).get("id").getAsInt();
    }

    StudentHomeworkDetailActivity openAsStudent() {
        StudentHomeworkDetailActivity screen = Robolectric.buildActivity(StudentHomeworkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudentHomeworkDetailActivity.class).putExtra("PARAM_HOMEWORK_ID", 3).putExtra("PARAM_BATCH_ID", 7)).setup().get();
        // The status label becomes visible once the homework has loaded, so callers get a filled
        // screen.
        waitFor(() -> screen.tv_hw_status.getVisibility() == View.VISIBLE);
        return screen;
    }

    StudentHwActivity openReview(int submission) {
        StudentHwActivity screen = Robolectric.buildActivity(StudentHwActivity.class, new Intent(RuntimeEnvironment.getApplication(), StudentHwActivity.class)
                .putExtra("PARAM_HW_ID", 3).putExtra("PARAM_BATCH_ID", 7).putExtra("PARAM_STUDENT_HW_ID", submission)).setup().get();
        // Waits for the details layout, which shows once the submission has loaded.
        waitFor(() -> screen.findViewById(R.id.ll_details_view).getVisibility() == View.VISIBLE);
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void confirmDialog() {
        // Clicks the positive button of the latest dialog. It is looked up by id in the dialog's
        // custom layout, not taken as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
    }

    @Test
    public void aStudentSubmitsAPickedDocumentAsTheAnswer() throws Exception {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        int submission = seedHomework(DAY, "pending", "[]");
        StudentHomeworkDetailActivity screen = openAsStudent();
        assertEquals("Algebra worksheet", screen.tv_homework_name.getText().toString());
        assertEquals("by Asha Rao", screen.tv_assignee_name.getText().toString());
        assertEquals("Pending", screen.tv_hw_status.getText().toString());
        assertEquals("Attachments (1)", screen.tv_attachment_heading.getText().toString());
        assertEquals("Submit Assignment", screen.b_submit.getText().toString());

        File answer = new File(RuntimeEnvironment.getApplication().getCacheDir(), "answer.pdf");
        // A 2048-byte file in the app cache gives the submit step a real file to upload.
        Files.write(answer.toPath(), new byte[2048]);
        // Feeds the document picker's result in directly: request code 234 and the SELECTED_DOCS
        // list of file URIs.
        screen.onActivityResult(234, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("SELECTED_DOCS", new ArrayList<>(List.of(Uri.fromFile(answer)))));
        // The picked file shows as one answer before anything is sent.
        assertEquals("Your Answers (1)", screen.tv_answers_heading.getText().toString());
        screen.b_submit.performClick();
        // Submitting uploads the file and sets the status to submitted. The stored answer keeps
        // the file name, and its URL ends with that name.
        waitFor(() -> "submitted".equals(server.record("homework_submissions", submission).get("status").getAsString()));
        JsonObject answered = server.record("homework_submissions", submission).getAsJsonArray("answers").get(0).getAsJsonObject();
        assertTrue(answered.get("url").getAsString().endsWith("/answer.pdf"));
        assertEquals("answer.pdf", answered.get("fileName").getAsString());
        // The confirmation dialog shows only after the save, and confirming it finishes the
        // screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive) != null);
        confirmDialog();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutItsBatchTheHomeworkScreenCloses() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // Without PARAM_BATCH_ID, the screen finishes during setup.
        StudentHomeworkDetailActivity screen = Robolectric.buildActivity(StudentHomeworkDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudentHomeworkDetailActivity.class).putExtra("PARAM_HOMEWORK_ID", 3)).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aResubmitKeepsTheSavedAnswersNotRemoved() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        int submission = seedHomework(DAY, "submitted", "[{\"id\": 1, \"url\": \"x/a.pdf\", \"fileName\": \"a.pdf\"}, {\"id\": 2, \"url\": \"x/b.pdf\", \"fileName\": \"b.pdf\"}]");
        StudentHomeworkDetailActivity screen = openAsStudent();
        // A submission that was already made turns the button into Resubmit.
        assertEquals("Resubmit Assignment", screen.b_submit.getText().toString());

        // Edit mode shows the remove buttons. The list is laid out by hand so that its first
        // holder exists.
        screen.onEditAnswersClicked();
        RecyclerView answers = screen.rv_answers;
        answers.measure(0, 0);
        answers.layout(0, 0, 1000, 1000);
        // Removes a.pdf before resubmitting. The untouched b.pdf must stay the one saved answer.
        answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove).performClick();
        screen.b_submit.performClick();
        waitFor(() -> server.record("homework_submissions", submission).getAsJsonArray("answers").size() == 1);
        assertEquals("b.pdf", server.record("homework_submissions", submission).getAsJsonArray("answers").get(0).getAsJsonObject().get("fileName").getAsString());
    }

    @Test
    public void pastAClosedDeadlineNothingCanBeSubmittedAndAParentOnlyReads() {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // The deadline was a day ago and the status is still pending.
        seedHomework(-DAY, "pending", "[]");
        StudentHomeworkDetailActivity late = openAsStudent();
        // A pending submission past its deadline shows Not submitted, the answers area reads
        // closed, and the submit button is hidden.
        assertEquals("Not submitted", late.tv_hw_status.getText().toString());
        assertEquals(View.VISIBLE, late.tv_answers_closed.getVisibility());
        assertEquals(View.GONE, late.b_submit.getVisibility());

        // Clears the server before the second seed, so the parent case starts from fresh records.
        server.clear();
        // A parent session points at student 12 through PREF_KEY_SELECTED_STUDENT_ID rather than
        // PREF_KEY_STUDENT_ID.
        session(2, "Meera Kumar").putInt("PREF_KEY_SELECTED_STUDENT_ID", 12).commit();
        seedHomework(DAY, "approved", "[{\"id\": 1, \"url\": \"x/a.pdf\", \"fileName\": \"a.pdf\"}]");
        StudentHomeworkDetailActivity parent = openAsStudent();
        assertEquals("Approved", parent.tv_hw_status.getText().toString());
        // For a parent, the heading names the child's answers, and the submit and talk areas are
        // hidden.
        assertEquals("YOUR CHILD’S ANSWERS (1)", parent.tv_answers_heading.getText().toString());
        assertEquals(View.GONE, parent.ll_btn_submit.getVisibility());
        assertEquals(View.GONE, parent.ll_talk.getVisibility());
    }

    @Test
    public void theTutorRejectsASubmissionWithARemarkAndTheStudentSeesIt() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int submission = seedHomework(DAY, "submitted", "[{\"id\": 1, \"url\": \"x/a.pdf\", \"fileName\": \"a.pdf\"}]");
        StudentHwActivity review = openReview(submission);
        assertEquals("Ravi Kumar", text(review, R.id.tv_student_name));
        assertEquals("Answers (1)", text(review, R.id.tv_answer_heading));

        // Nothing changed yet: saving sends nothing.
        review.findViewById(R.id.btn_save_status).performClick();
        // No PUT in the request log shows that a save with nothing changed never reaches the
        // server.
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("PUT")));

        // Picking rejected and typing a remark makes the save ask for confirmation before it sends
        // anything.
        review.findViewById(R.id.tv_rejected).performClick();
        ((EditText) review.findViewById(R.id.et_remarks)).setText("Redo sum 4");
        review.findViewById(R.id.btn_save_status).performClick();
        confirmDialog();
        // The status and the remark are both stored on the submission record.
        waitFor(() -> "rejected".equals(server.record("homework_submissions", submission).get("status").getAsString()));
        assertEquals("Redo sum 4", server.record("homework_submissions", submission).get("tutorRemarks").getAsString());

        // After switching to the student's session and reopening, the student sees the rejection
        // and its remark, and no submit button.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        StudentHomeworkDetailActivity student = openAsStudent();
        assertEquals("Rejected", student.tv_hw_status.getText().toString());
        assertEquals("Redo sum 4", student.tv_remarks.getText().toString());
        assertEquals(View.GONE, student.b_submit.getVisibility());
    }

    @Test
    public void theTutorRemindsAStudentWhoHasNotSubmitted() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int submission = seedHomework(DAY, "pending", "[]");
        StudentHwActivity review = openReview(submission);
        // A pending submission shows the remind action.
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_remind_submit).getVisibility());
        review.findViewById(R.id.ll_remind_submit).performClick();
        waitFor(() -> server.records("reminders").size() == 1);
        // Exactly one reminder record, and it refers to this submission.
        assertEquals(submission, server.records("reminders").get(0).get("homeworkSubmissionId").getAsInt());
    }

    @Test
    public void withoutItsBatchTheReviewScreenClosesWithItsMessage() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // Without PARAM_BATCH_ID, the review screen finishes during setup and toasts the load
        // error.
        ActivityController<StudentHwActivity> review = Robolectric.buildActivity(StudentHwActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StudentHwActivity.class).putExtra("PARAM_HW_ID", 3).putExtra("PARAM_STUDENT_HW_ID", 1)).setup();
        assertTrue(review.get().isFinishing());
        assertEquals("Error loading homework\nTry again !!", ShadowToast.getTextOfLatestToast());
        // Runs the rest of the lifecycle so the finished activity is torn down.
        review.pause().stop().destroy();
    }

    /** A removed remark attachment is saved even when the tutor taps the status that was already picked. */
    @Test
    public void theTutorRemovesTheirAttachmentAndSavesWithTheSameStatus() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int submission = seedHomework(DAY, "submitted", "[{\"id\": 1, \"url\": \"x/a.pdf\", \"fileName\": \"a.pdf\"}]");
        // The seeded record is read back, given one remark attachment and written again, so the
        // review loads with it.
        JsonObject record = server.record("homework_submissions", submission);
        record.add("remarksAttachments", json("[{\"id\": 1, \"url\": \"" + server.baseUrl() + "files/1/marked.pdf\", \"fileName\": \"marked.pdf\"}]"));
        server.seed("homework_submissions", record);
        StudentHwActivity review = openReview(submission);
        RecyclerView docs = review.findViewById(R.id.rv_attachments_docs);
        docs.measure(0, 0);
        docs.layout(0, 0, 1000, 1000);
        // The tutor's remark attachment is the first row of rv_attachments_docs.
        assertEquals("marked.pdf", ((TextView) docs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_attachment)).getText().toString());

        docs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_remove_attachment).performClick();
        // Tapping submitted again, the status the record already has, must not stop the removal
        // from being saved.
        review.findViewById(R.id.tv_submitted).performClick();
        review.findViewById(R.id.btn_save_status).performClick();
        // The saved record ends with no remark attachments and keeps status submitted.
        waitFor(() -> server.record("homework_submissions", submission).getAsJsonArray("remarksAttachments").size() == 0);
        assertEquals("submitted", server.record("homework_submissions", submission).get("status").getAsString());
    }
}
