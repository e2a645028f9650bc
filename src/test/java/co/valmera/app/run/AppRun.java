package co.valmera.app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.gca.R;

/**
 * Starts the app from its launcher under Robolectric against the stand-in server and prints each
 * screen it reaches (class and visible texts). Not part of the test suite: run it with
 * {@code mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false [-Dvalmera.role=tutor|student|parent|guest|none] [-Dvalmera.seed=FILE]}.
 * With a role, it logs in as that user through the login screens (the code is read from the server).
 */
public class AppRun extends AppTest {
    private static final String MOBILE = "9000000001";

    @Test
    public void run() {
        String role = System.getProperty("valmera.role", "tutor");
        String seed = System.getProperty("valmera.seed");
        if (seed != null) server.seedFile(Paths.get(seed));
        else seedDefaults(role);

        Activity screen = show(Robolectric.buildActivity(KSplashActivity.class).setup().get());
        for (int step = 0; step < 12 && screen != null; step++) {
            if (!"none".equals(role)) act(screen, role);
            Activity current = screen;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing() || true);
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            try {
                screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("-> " + next.getComponent().getClassName() + " (not in the build)");
                break;
            }
        }
    }

    /** What a user of the role does on the login screens: enter the number, then the code sent to it. */
    private void act(Activity screen, String role) {
        if (role.equals("guest") && screen.findViewById(R.id.tv_guest_login) != null) {
            screen.findViewById(R.id.tv_guest_login).performClick();
        } else if (screen.findViewById(R.id.ll_enter_no) != null && screen.findViewById(R.id.ll_enter_no).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.ll_enter_no).performClick();
        } else if (screen.findViewById(R.id.et_credentials) != null) {
            ((EditText) screen.findViewById(R.id.et_credentials)).setText(MOBILE);
            screen.findViewById(R.id.btn_get_otp).performClick();
            waitFor(() -> server.lastOtp(MOBILE) != null);
            waitFor(() -> screen.findViewById(R.id.et_enter_otp) != null);
            ((EditText) screen.findViewById(R.id.et_enter_otp)).setText(server.lastOtp(MOBILE));
            screen.findViewById(R.id.ll_verify_otp).performClick();
            waitFor(screen::isFinishing);
        }
        waitFor(() -> true);
    }

    private Activity show(Activity screen) {
        waitFor(() -> true);
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getName());
        for (String text : texts) System.out.println("   " + text);
        return screen;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void seedDefaults(String role) {
        JsonObject org = new JsonObject();
        org.addProperty("name", "Valmera Classes");
        org.addProperty("orgCode", "valmera");
        server.seed("organizations", org);
        JsonObject settings = new JsonObject();
        settings.addProperty("id", 1);
        settings.addProperty("loginType", 0);
        settings.addProperty("guestLoginEnabled", 1);
        server.seed("org_settings", settings);
        int type = role.equals("student") ? 1 : role.equals("parent") ? 2 : 3;
        if (role.equals("guest") || role.equals("none")) return;
        JsonObject user = new JsonObject();
        user.addProperty("name", "Demo " + role);
        user.addProperty("mobile", MOBILE);
        user.addProperty("type", type);
        JsonObject stored = server.seed("users", user);
        JsonObject record = new JsonObject();
        record.add("userId", stored.get("id"));
        record.addProperty("name", "Demo " + role);
        server.seed(type == 1 ? "students" : type == 2 ? "parents" : "tutors", record);
    }
}
