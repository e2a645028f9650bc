package co.valmera.app.ui.common.loginV2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.gca.R;

public class LoginLandingActivityTest extends AppTest {

    private Intent fromSplash(int guestLoginEnabled) {
        return new Intent(RuntimeEnvironment.getApplication(), LoginLandingActivity.class)
                .putExtra("param_login_type", 0).putExtra("param_to_show_alternate_options", 1)
                .putExtra("param_is_retry_via_call_enabled", 0).putExtra("param_is_mobile_verification_required", 0)
                .putExtra("param_is_parent_login_available", 1).putExtra("param_country_code", "IN")
                .putExtra("param_guest_login_enabled", guestLoginEnabled);
    }

    @Test
    public void enteringANumberOpensTheLoginSheet() {
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, fromSplash(0)).setup().get();
        assertEquals(View.GONE, landing.findViewById(R.id.tv_guest_login).getVisibility());
        landing.findViewById(R.id.ll_enter_no).performClick();

        Intent sheet = shadowOf(landing).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), sheet.getComponent().getClassName());
    }

    @Test
    public void aGuestLogsInAndGoesHome() {
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, fromSplash(1)).setup().get();
        landing.findViewById(R.id.tv_guest_login).performClick();
        waitFor(landing::isFinishing);

        Intent home = shadowOf(landing).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().endsWith("HomeActivity")) home = shadowOf(landing).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.home.HomeActivity", home.getComponent().getClassName());
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE)
                .getInt("PREF_KEY_CURRENT_USER_TYPE", -1));
    }
}
