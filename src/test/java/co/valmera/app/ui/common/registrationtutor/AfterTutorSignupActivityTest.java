/*
 * Runs the tutor sign-up path from onboarding to the after-signup screen, then books a demo
 * appointment. The test picks a date in the date dialog, submits, and checks that the server's
 * appointment record combines the typed name, the picked date and the signed-up mobile number.
 */
package co.valmera.app.ui.common.registrationtutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivity;
import co.valmera.app.ui.common.signup.onboarding.RevampOnBoardingActivityTest;
import co.valmera.gca.R;

public class AfterTutorSignupActivityTest extends AppTest {

    @Test
    public void aNewTutorBooksADemoOnThePickedDate() {
        // The onboarding intent comes from the onboarding test's helper for the tutor sign-up
        // button, so the same signed-up session carries over to this screen.
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class,
                RevampOnBoardingActivityTest.onboardingFor(R.id.btn_sign_up_tutor)).setup().get();
        onboarding.findViewById(R.id.tv_skip).performClick();
        onboarding.findViewById(R.id.btn_continue).performClick();
        AfterTutorSignupActivity screen = Robolectric.buildActivity(AfterTutorSignupActivity.class,
                org.robolectric.Shadows.shadowOf(onboarding).getNextStartedActivity()).setup().get();

        // The first press opens the booking form and relabels the button, so the second press
        // below is the one that submits.
        screen.findViewById(R.id.b_appointment).performClick();
        waitFor(() -> true);
        assertEquals("Done", screen.b_appointment.getText().toString());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Asha Rao");
        screen.findViewById(R.id.tv_select_date).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG) != null);
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) screen.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        // DatePickerDialog counts months from zero, so month 0 is January.
        picker.updateDate(2031, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // The screen shows the date with the month name. The record below stores the same date in
        // year-month-day form.
        assertEquals("15 January 2031", screen.tv_select_date.getText().toString());
        screen.findViewById(R.id.b_appointment).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);

        JsonObject booked = server.records("appointments").get(0);
        // The mobile number is never typed on this screen, so it comes from the onboarding
        // session.
        assertEquals("9876533333", booked.get("mobile").getAsString());
        assertEquals("Asha Rao", booked.get("name").getAsString());
        assertEquals("2031-01-15", booked.get("date").getAsString());
        assertEquals(1, booked.get("orgId").getAsInt());
        assertTrue(server.requests().contains("POST /appointments"));
    }
}
