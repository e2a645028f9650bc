/*
 * Checks the landing-screen picker. Each seeded landing_screens record becomes one row with a
 * radio button in llLandingScreenGroups. A screen whose paramOne holds a label and values also
 * offers a parameter picked from a dialog. Done returns a LandingModel under PARAM_LANDING_MODEL,
 * along with the tutor's notification count under TOTAL_NOTIFICATION_COUNT. A LandingModel passed
 * in on the intent preselects its screen and parameter.
 */
package co.valmera.app.ui.common.notifications.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.testing.AppTest;
import co.valmera.gca.R;

public class LandingActivityTest extends AppTest {

    @Test
    public void aTutorPicksAScreenAndItsBatch() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // One tutor notification is seeded for tutor 5, which is why TOTAL_NOTIFICATION_COUNT is
        // expected to be 1.
        seed("tutor_notifications", "tutorId", 5, "notificationType", "Exam");
        seed("landing_screens", "name", "Batches", "value", "SCREEN_BATCHES");
        // paramOne lists Physics XI (id 7) then Chemistry XII (id 8); the dialog shows them in
        // that order.
        seed("landing_screens", "name", "Batch details", "value", "SCREEN_BATCH_DETAILS", "paramOne", JsonParser.parseString(
                "{\"label\":\"Batch\",\"values\":[{\"id\":7,\"name\":\"Physics XI\"},{\"id\":8,\"name\":\"Chemistry XII\"}]}"));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)).setup().get();
        ViewGroup screens = landing.findViewById(R.id.llLandingScreenGroups);
        // Rows are added after the screens load, so the test waits until both are present.
        waitFor(() -> screens.getChildCount() == 2);
        // With no model passed in, the first row starts checked.
        assertTrue(((RadioButton) screens.getChildAt(0).findViewById(R.id.rbLandingScreen)).isChecked());

        View batchDetails = screens.getChildAt(1);
        // Tapping the row name opens its parameter container, which shows the first value, Physics
        // XI.
        batchDetails.findViewById(R.id.rlScreenName).performClick();
        assertEquals(View.VISIBLE, batchDetails.findViewById(R.id.llParamContainer).getVisibility());
        assertEquals("Physics XI", ((TextView) batchDetails.findViewById(R.id.tvParamName)).getText().toString());
        batchDetails.findViewById(R.id.rlParamName).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llParams)).getChildAt(1).performClick();
        // Child 1 of the dialog's llParams is the second value, so the parameter becomes Chemistry
        // XII. Done later returns id 8.
        assertEquals("Chemistry XII", ((TextView) batchDetails.findViewById(R.id.tvParamName)).getText().toString());

        landing.findViewById(R.id.btnDone).performClick();
        Intent result = shadowOf(landing).getResultIntent();
        LandingModel model = result.getParcelableExtra(LandingActivity.PARAM_LANDING_MODEL);
        assertEquals("SCREEN_BATCH_DETAILS", model.getValue());
        assertEquals(8, model.getParamOne().getId());
        assertEquals(1, result.getIntExtra(LandingActivity.TOTAL_NOTIFICATION_COUNT, 0));
    }

    @Test
    public void aNotificationsLandingScreenIsShownChosenWhenEdited() {
        // No tutor notifications are seeded here; this test checks only the preselection.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("landing_screens", "name", "Batches", "value", "SCREEN_BATCHES");
        seed("landing_screens", "name", "Batch details", "value", "SCREEN_BATCH_DETAILS", "paramOne", JsonParser.parseString(
                "{\"label\":\"Batch\",\"values\":[{\"id\":7,\"name\":\"Physics XI\"},{\"id\":8,\"name\":\"Chemistry XII\"}]}"));
        LandingModel chosen = new LandingModel();
        chosen.setName("Batch details");
        chosen.setValue("SCREEN_BATCH_DETAILS");
        // The NameId carries the seeded id 8, matching the second value in paramOne.
        chosen.setParamOne(new NameId("Chemistry XII", 8));
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LandingActivity.class).putExtra(LandingActivity.PARAM_LANDING_MODEL, chosen)).setup().get();
        ViewGroup screens = landing.findViewById(R.id.llLandingScreenGroups);
        waitFor(() -> screens.getChildCount() == 2);

        // The row whose value matches the passed model is checked instead of the first row. Its
        // parameter shows Chemistry XII instead of the default first value.
        assertTrue(((RadioButton) screens.getChildAt(1).findViewById(R.id.rbLandingScreen)).isChecked());
        assertEquals("Chemistry XII", ((TextView) screens.getChildAt(1).findViewById(R.id.tvParamName)).getText().toString());
        landing.findViewById(R.id.btnDone).performClick();
        LandingModel model = shadowOf(landing).getResultIntent().getParcelableExtra(LandingActivity.PARAM_LANDING_MODEL);
        // Done without any change hands back the parameter that came in, id 8.
        assertEquals(8, model.getParamOne().getId());
    }
}
