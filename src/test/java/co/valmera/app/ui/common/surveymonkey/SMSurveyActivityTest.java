/*
 * Checks that answering a survey posts a response record to the server and closes the survey
 * screen. The test places a feedback fragment on the application the way the home does, opens
 * SMSurveyActivity with the survey hash, and fires the answer callback with an empty JSON object.
 * It then waits for the record, which must carry the hash and HOME as its screen.
 */
package co.valmera.app.ui.common.surveymonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.surveymonkey.surveymonkeyandroidsdk.SMFeedbackFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.testing.AppTest;

public class SMSurveyActivityTest extends AppTest {

    @Test
    public void anAnsweredSurveyIsMarkedDoneOnTheServer() {
        // The session is a student's (type 1) with a stored student id, as the home that launches
        // the survey would have.
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        // What the home does when the survey's collector is open.
        ValmeraApplication.feedbackFragment = SMFeedbackFragment.a("https://www.surveymonkey.com/r/QX7B2", "<html/>", true);
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), SMSurveyActivity.class).putExtra("PARAM_SURVEY_MONKEY_HASH", "QX7B2");
        SMSurveyActivity survey = Robolectric.buildActivity(SMSurveyActivity.class, fromHome).setup().get();

        survey.a(new JSONObject());   // the SDK's answer callback
        // The post is asynchronous, so the test polls until the survey_responses record exists.
        waitFor(() -> !server.records("survey_responses").isEmpty());

        JsonObject response = server.records("survey_responses").get(0);
        assertEquals("QX7B2", response.get("hash").getAsString());
        assertEquals("HOME", response.get("screen").getAsString());
        assertTrue(survey.isFinishing());
    }
}
