/*
 * Checks the onboarding pager that follows a role pick on the legacy sign-up-type screen.
 * onboardingFor builds SignUpTypeActivity with the extras the legacy check-user step passes,
 * clicks a role button and returns the Intent that screen starts. Each test therefore opens
 * onboarding with those extras carried through. The student path pages to the end and continues to
 * sign-up. The tutor path continues to AfterTutorSignupActivity.
 */
package co.valmera.app.ui.common.signup.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.registrationtutor.AfterTutorSignupActivity;
import co.valmera.app.ui.common.signup.SignUpActivityV2;
import co.valmera.app.ui.common.signupType.SignUpTypeActivity;
import co.valmera.gca.R;

public class RevampOnBoardingActivityTest extends AppTest {

    /** The legacy login's new user (CheckUserActivity.openSignUpType) picks a role on SignUpTypeActivity, which opens onboarding. */
    public static Intent onboardingFor(int roleButton) {
        // These extras travel on through onboarding. The parent-login flag of 1 is checked on the
        // sign-up Intent in the student test, and the mobile is checked on the tutor screen's
        // Intent.
        Intent fromCheckUser = new Intent(RuntimeEnvironment.getApplication(), SignUpTypeActivity.class)
                .putExtra("param_mobile_number_or_email", "9876533333").putExtra("param_login_type", 0)
                .putExtra("param_country_code", "IN").putExtra("param_otp_token", "verified-1")
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_session_id", 7L);
        SignUpTypeActivity type = Robolectric.buildActivity(SignUpTypeActivity.class, fromCheckUser).setup().get();
        // The role button decides where onboarding's continue leads.
        type.findViewById(roleButton).performClick();
        Intent onboarding = shadowOf(type).getNextStartedActivity();
        assertEquals(RevampOnBoardingActivity.class.getName(), onboarding.getComponent().getClassName());
        return onboarding;
    }

    @Test
    public void aStudentPagesThroughToTheLastPageAndContinuesToSignUp() {
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class, onboardingFor(R.id.btn_sign_up_student)).setup().get();
        String[] titles = onboarding.getResources().getStringArray(R.array.onboarding_revamp_text_student);
        TextView title = onboarding.findViewById(R.id.tv_title);
        // Onboarding starts on the first title of the student title array.
        assertEquals(titles[0], title.getText().toString());
        // Skip moves the pager to its last page with a smooth scroll, so the title does not change
        // until the scroll is stepped below.
        onboarding.findViewById(R.id.tv_skip).performClick();
        ViewPager pager = onboarding.findViewById(R.id.view_pager);
        // Sixty steps of 16 ms give about 960 ms of simulated time for the scroll to settle on
        // page index 3.
        for (int frame = 0; frame < 60; frame++) {   // Robolectric draws no frames: the pager's smooth scroll moves in computeScroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        assertEquals(titles[3], title.getText().toString());
        // Continue is checked visible once the last page shows.
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.btn_continue).getVisibility());

        onboarding.findViewById(R.id.btn_continue).performClick();
        Intent signUp = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(SignUpActivityV2.class.getName(), signUp.getComponent().getClassName());
        // param_type 1 is what the student role passes on to sign-up.
        assertEquals(1, signUp.getIntExtra("param_type", -1));
        assertEquals(1, signUp.getIntExtra(SignUpActivityV2.PARAM_PARENT_LOGIN_AVAILABLE, -1));
        assertTrue(onboarding.isFinishing());
        // Sign-up builds from this Intent without closing, so the extras onboarding passes are
        // enough for it.
        assertFalse(Robolectric.buildActivity(SignUpActivityV2.class, signUp).setup().get().isFinishing());
    }

    @Test
    public void aTutorContinuesToTheDemoBooking() {
        RevampOnBoardingActivity onboarding = Robolectric.buildActivity(RevampOnBoardingActivity.class, onboardingFor(R.id.btn_sign_up_tutor)).setup().get();
        // Unlike the student test, no frames are stepped between skip and continue here.
        onboarding.findViewById(R.id.tv_skip).performClick();
        onboarding.findViewById(R.id.btn_continue).performClick();

        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(AfterTutorSignupActivity.class.getName(), next.getComponent().getClassName());
        // The mobile from the check-user extras reaches the tutor screen unchanged.
        assertEquals("9876533333", next.getStringExtra("param_mobile_number_or_email"));
    }
}
