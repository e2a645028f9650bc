/*
 * Tests the tutor's grade-band editor, opened through the SCREEN_CUSTOM_GRADING deeplink with
 * grading settings seeded for tutor 5. The helper seeds bands A to D and takes C's upper bound as
 * a parameter. This way one test gets continuous bands and the other a gap between C and B. The
 * edit test checks that changing a band's minimum updates the next band's maximum and that done
 * stores the bands on the server. The gap test checks that saving is refused with a toast.
 */
package co.valmera.app.ui.common.customgrading;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

public class CustomGradingActivityTest extends AppTest {

    /** The tutor's grades, as stored (A 80-100 down to D from 0, or with C ending at cEnd), opened by the settings link. */
    CustomGradingActivity open(int cEnd) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // cEnd 60 gives C 40-60, meeting B's start of 60. cEnd 50 leaves 50-60 covered by no band.
        seed("grading_settings", "tutorId", 5, "grades", JsonParser.parseString("{\"A\": {\"min\": 80, \"max\": 100}, \"B\": {\"min\": 60, \"max\": 80},"
                + "\"C\": {\"min\": 40, \"max\": " + cEnd + "}, \"D\": {\"min\": 0, \"max\": 40}}"));
        Intent intent = DeeplinkRouter.getDeeplinkIntent(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"screen\": \"SCREEN_CUSTOM_GRADING\"}", DeeplinkModel.class), null);
        CustomGradingActivity screen = Robolectric.buildActivity(CustomGradingActivity.class, intent).setup().get();
        // The bands arrive asynchronously. The first minimum field being filled shows they have
        // been applied to the inputs.
        waitFor(() -> screen.getMinInputs()[0].getText().length() > 0);
        return screen;
    }

    /** Lowering B's start carries on to C's end; the continuous bands are saved, down to D's, which starts at 0. */
    @Test
    public void theGradesAreEditedAndSaved() {
        CustomGradingActivity screen = open(60);
        // The minimum input at index 4 is disabled, and the saved grades later hold no E, so only
        // A to D are stored.
        assertEquals(false, screen.getMinInputs()[4].isEnabled());
        EditText bMin = screen.getMinInputs()[1];
        // Setting B's minimum to 55 rewrites C's maximum (index 2) to 55, keeping the bands
        // continuous: B 55-80, C 40-55.
        bMin.setText("55");
        assertEquals("55", screen.getMaxInputs()[2].getText().toString());
        screen.findViewById(R.id.btn_done).performClick();
        waitFor(() -> screen.isFinishing());
        // Only B's minimum changed, so B is stored as 55-80 and D keeps its 0 start.
        assertEquals("{\"min\":55,\"max\":80}", server.records("grading_settings").get(0).getAsJsonObject("grades").get("B").toString());
        assertEquals("{\"min\":0,\"max\":40}", server.records("grading_settings").get(0).getAsJsonObject("grades").get("D").toString());
        assertEquals(false, server.records("grading_settings").get(0).getAsJsonObject("grades").has("E"));
    }

    /** Bands with a gap (C ends at 50, B starts at 60) are refused, and nothing is saved. */
    @Test
    public void bandsWithAGapAreRefused() {
        CustomGradingActivity screen = open(50);
        // There is no wait after the click, so the refusal and the absence of any PUT are checked
        // as soon as done is handled.
        screen.findViewById(R.id.btn_done).performClick();
        assertEquals("Values should be Continous", ShadowToast.getTextOfLatestToast());
        assertEquals(false, server.requests().stream().anyMatch(r -> r.startsWith("PUT")));
    }
}
