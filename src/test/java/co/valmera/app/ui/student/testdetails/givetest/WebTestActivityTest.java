/*
 * Checks the in-app test page with a signed-in student and a test model plus URL passed as intent
 * extras. One test fetches the mock server's page itself, takes the form's submit target, and
 * feeds that report URL through the WebView's client. Backing out after that must return
 * RESULT_OK. The other test backs out before submitting: a confirmation dialog appears, and
 * confirming finishes the screen with RESULT_CANCELED.
 */
package co.valmera.app.ui.student.testdetails.givetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;

public class WebTestActivityTest extends AppTest {

    WebTestActivity open() {
        session(1, "Ravi Kumar").commit();
        // seed returns the stored record, which Gson turns into the TestBaseModel the activity
        // expects as PARAM_TEST.
        TestBaseModel test = new Gson().fromJson(seed("tests", "id", 1, "name", "Kinematics quiz", "testType", 2, "onlineTestType", 2), TestBaseModel.class);
        return Robolectric.buildActivity(WebTestActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebTestActivity.class)
                .putExtra("PARAM_TEST", test).putExtra("PARAM_URL", server.baseUrl() + "quiz-school/test.php?test=1")).setup().get();
    }

    /** The server's test page is taken; its form is sent to the report page, and back then returns RESULT_OK. */
    @Test
    public void submittingTheTestEndsInResultOk() throws Exception {
        WebTestActivity screen = open();
        // The test's name becomes the action bar title.
        assertEquals("Kinematics quiz", screen.getSupportActionBar().getTitle().toString());
        assertEquals(server.baseUrl() + "quiz-school/test.php?test=1", shadowOf(screen.webView).getLastLoadedUrl());
        String page;
        // The page is read over HTTP straight from the mock server, since the WebView shadow does
        // not render or run it.
        try (InputStream in = new URL(server.baseUrl() + "quiz-school/test.php?test=1").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the first form action path without its leading slash. find() must succeed, or
        // group(1) throws IllegalStateException.
        Matcher submit = Pattern.compile("action=\"/([^\"]+)\"").matcher(page);
        submit.find();
        // For example, an action of "/quiz-school/report.php" gives baseUrl +
        // "quiz-school/report.php?test=1".
        String report = server.baseUrl() + submit.group(1) + "?test=1";   // the form sent with its test field
        // Navigation is routed through the activity's own WebViewClient, which must let the report
        // URL load for the screen to count the test as submitted.
        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, report);
        assertEquals(report, shadowOf(screen.webView).getLastLoadedUrl());
        // Reaching the report page is what makes back end with RESULT_OK instead of asking first.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(true, screen.isFinishing());
    }

    /** Leaving before submitting asks first; quitting closes without a result. */
    @Test
    public void leavingEarlyAsksFirst() {
        WebTestActivity screen = open();
        screen.onBackPressed();
        // The dialog fragment is committed on the main looper, so the looper is idled before the
        // fragment is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        assertEquals(true, dialog != null && dialog.getDialog().isShowing());
        // The first back press only asks, and the screen keeps running.
        assertEquals(false, screen.isFinishing());
        ((androidx.appcompat.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the dialog's callback run and finish the activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(true, screen.isFinishing());
        // Quitting before submission leaves the default cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
