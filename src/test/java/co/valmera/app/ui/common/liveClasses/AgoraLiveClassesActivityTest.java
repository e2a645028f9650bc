/*
 * Drives the live-class form and the batch's live tab under Robolectric against the test server,
 * checking what reaches its live_sessions records. Each test first seeds a logged-in tutor and a
 * live-credit row through tutor. It then opens the form for a batch or for a saved session and
 * waits until the credits text is filled in. fill types a title and a student count and presses
 * go-live. The checks read server records, the latest dialog or the intents a screen started, and
 * withText walks a view tree to find a snackbar action by its label.
 */
package co.valmera.app.ui.common.liveClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.live.LiveClassesFragment;
import co.valmera.app.ui.common.offline.download.OfflineDownloadActivity;
import co.valmera.app.ui.live.GoLiveActivity;
import co.valmera.app.utils.events.LiveClassesRefreshEvent;
import co.valmera.gca.R;

public class AgoraLiveClassesActivityTest extends MediaAppTest {

    /** A logged-in tutor (tutor id 5) with live hours left. */
    private void tutor(int hoursLeft) {
        // The tutor id goes into the same preferences edit as the session and is committed there,
        // so it is stored before any screen is built.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // maxStudents 50 is the cap that the go-live test crosses with 60 students. durationLeft
        // takes the argument, so a test can pass 0 to leave the tutor with no minutes.
        seed("live_credits", "tutorId", 5, "durationAlloted", "10", "durationLeft", String.valueOf(hoursLeft), "percentage", "40", "maxStudents", "50");
    }

    /** The form for batch 7, as the batch's overview opens it, once the live minutes are shown. */
    private AgoraLiveClassesActivity goLiveForm() {
        // The batch intent carries both ids as strings; 7 is the batch whose entityId the later
        // record checks expect.
        AgoraLiveClassesActivity form = Robolectric.buildActivity(AgoraLiveClassesActivity.class,
                AgoraLiveClassesActivity.Launcher.batchIntent(RuntimeEnvironment.getApplication(), "1", "7")).setup().get();
        // Waiting for non-empty credits text keeps callers from typing or clicking before the
        // screen has loaded the credit row.
        waitFor(() -> ((TextView) form.findViewById(R.id.totalCredits)).getText().length() > 0);
        return form;
    }

    /**
     * Each call is one submission: it replaces whatever text the fields held before and presses
     * go-live.
     */
    private static void fill(AgoraLiveClassesActivity form, String title, String students) {
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        ((EditText) form.findViewById(R.id.totalStudents)).setText(students);
        form.findViewById(R.id.goLive).performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null when
     * none does. contentEquals compares against any CharSequence, so styled text such as a
     * snackbar action still matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Covers a refused submission, an accepted one, the handoff to the classroom and ending the
     * class. With maxStudents seeded as 50, asking for 60 students shows the students_greater
     * dialog, while 30 saves a session for batch 7.
     */
    @Test
    public void aTutorGoesLiveForTheBatchAndEndsTheClass() {
        tutor(6);
        AgoraLiveClassesActivity form = goLiveForm();
        // The total shows durationAlloted, 10, not the 6 hours left that were passed to tutor.
        assertEquals("10", ((TextView) form.findViewById(R.id.totalCredits)).getText().toString());
        form.findViewById(R.id.goLive).performClick();
        fill(form, "Algebra live", "60");
        assertEquals(form.getString(R.string.students_greater), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // An empty record list shows the dialog stopped the submission before anything was
        // written.
        assertTrue(server.records("live_sessions").isEmpty());

        fill(form, "Algebra live", "30");
        // Waiting for the form to finish places the record checks after the save has gone through.
        waitFor(form::isFinishing);
        assertEquals("Algebra live", server.records("live_sessions").get(0).get("title").getAsString());
        assertEquals(7, server.records("live_sessions").get(0).get("entityId").getAsInt());
        // started, inherited from the base test class, gives the intent the form launched, and it
        // must name the classroom screen.
        Intent live = started(form);
        assertEquals(GoLiveActivity.class.getName(), live.getComponent().getClassName());

        // The classroom is built from that same intent, so it gets whatever extras the form put on
        // it.
        GoLiveActivity classroom = Robolectric.buildActivity(GoLiveActivity.class, live).setup().get();
        // End is pressed only after the status reads live, so the end request concerns a session
        // that has started.
        waitFor(() -> ((TextView) classroom.findViewById(R.id.tv_live_status)).getText().toString().equals("You are live"));
        classroom.findViewById(R.id.b_end_live).performClick();
        waitFor(classroom::isFinishing);
        assertEquals("ended", server.records("live_sessions").get(0).get("status").getAsString());
    }

    /**
     * With durationLeft 0 the form still submits and the server refuses. The snackbar action then
     * opens the recharge screen with the live extra set to true.
     */
    @Test
    public void withTooFewLiveMinutesTheServerRefusesAndTheSnackbarOpensTheRecharge() {
        tutor(0);
        AgoraLiveClassesActivity form = goLiveForm();
        fill(form, "Algebra live", "30");
        // Searching from the decor view covers the whole window, wherever the snackbar is
        // attached.
        waitFor(() -> withText(form.getWindow().getDecorView(), "RECHARGE NOW") != null);
        assertTrue(server.records("live_sessions").isEmpty());
        withText(form.getWindow().getDecorView(), "RECHARGE NOW").performClick();
        Intent recharge = shadowOf(form).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity", recharge.getComponent().getClassName());
        assertTrue(recharge.getBooleanExtra("live", false));
    }

    /**
     * A saved scheduled session opens by its id. It keeps its type and expected duration through
     * an edit, and it is gone after a cancel.
     */
    @Test
    public void aScheduledSessionIsRescheduledForItsOwnBatchOrCancelled() {
        tutor(6);
        // scheduleTime is set ahead of the current time, so the session is still upcoming when the
        // form loads it.
        seed("live_sessions", "id", 4, "title", "Old title", "entityId", 7, "type", 1, "isSchedule", 1,
                "scheduleTime", System.currentTimeMillis() + 86_400_000L, "expectedDuration", 2700, "expectedStudents", 20, "tutorId", 5);
        AgoraLiveClassesActivity form = Robolectric.buildActivity(AgoraLiveClassesActivity.class,
                AgoraLiveClassesActivity.Launcher.sessionIntent(RuntimeEnvironment.getApplication(), "4")).setup().get();
        // Same readiness wait as goLiveForm, needed here because this form is opened with a
        // session intent.
        waitFor(() -> ((TextView) form.findViewById(R.id.totalCredits)).getText().length() > 0);
        assertEquals("Old title", ((EditText) form.findViewById(R.id.et_title)).getText().toString());
        fill(form, "Algebra revision", "20");
        // Editing a scheduled session asks for confirmation, and its positive button sends the
        // update.
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(form::isFinishing);
        assertEquals("Algebra revision", server.record("live_sessions", 4).get("title").getAsString());
        // Type 1 and expectedDuration 2700 come from the seed, so these checks show the update
        // left fields the form does not show unchanged.
        assertEquals(1, server.record("live_sessions", 4).get("type").getAsInt());
        assertEquals(2700, server.record("live_sessions", 4).get("expectedDuration").getAsInt());

        // A fresh form is opened for the same id because the first one has finished.
        AgoraLiveClassesActivity again = Robolectric.buildActivity(AgoraLiveClassesActivity.class,
                AgoraLiveClassesActivity.Launcher.sessionIntent(RuntimeEnvironment.getApplication(), "4")).setup().get();
        // option_1 is the menu entry that cancels the session, once the dialog's positive button
        // confirms it.
        shadowOf(again).clickMenuItem(R.id.option_1);
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(again::isFinishing);
        assertNull(server.record("live_sessions", 4));
    }

    /**
     * The tab lists only sessions whose entityId matches its batch, and a row click opens the edit
     * form with that session's id. A refresh event makes the tab reload.
     */
    @Test
    public void theLiveTabListsTheBatchsSessionsAndFollowsTheirChanges() {
        tutor(6);
        seed("live_sessions", "id", 4, "title", "Algebra live", "entityId", 7, "type", 1, "status", "scheduled");
        seed("live_sessions", "id", 5, "title", "Another batch's", "entityId", 8, "type", 1, "status", "scheduled");
        // OfflineDownloadActivity serves here only as a window to host the fragment.
        OfflineDownloadActivity host = Robolectric.buildActivity(OfflineDownloadActivity.class).setup().get();
        // Arguments 7 and 1 match the entityId and type of the first seeded session. The session
        // for entityId 8 must be left out, so one row is expected.
        LiveClassesFragment tab = LiveClassesFragment.newInstance(7, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> tab.getSessions().size() == 1);
        RecyclerView list = tab.requireView().findViewById(R.id.rv_live_sessions);
        // Measuring with zero specs (unspecified size) and then a fixed layout makes the
        // RecyclerView create its rows, so a view holder exists for position 0.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = started(host);
        assertEquals(AgoraLiveClassesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("4", edit.getStringExtra("PARAM_SESSION_ID"));

        // Seeded without an id, the new live session takes one from the server. After the refresh
        // event the tab must hold two sessions and list this one first.
        seed("live_sessions", "title", "Geometry live", "entityId", 7, "type", 1, "status", "live");
        ((ValmeraApplication) RuntimeEnvironment.getApplication()).getPrimaryEventBus().send(new LiveClassesRefreshEvent());
        waitFor(() -> tab.getSessions().size() == 2);
        assertEquals("Geometry live", tab.getSessions().get(0).getTitle());
    }
}
