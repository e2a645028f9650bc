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
        seedHome(1, "Demo student");
        seedHome(2, "Demo parent");
        seedHome(3, "Demo tutor");
        seedHome(4, "Guest");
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
        JsonObject roleRecord = server.seed(type == 1 ? "students" : type == 2 ? "parents" : "tutors", record);
        // A batch of the tutor (or of the student / the parent's child), its code to join by.
        JsonObject batch = new JsonObject();
        batch.addProperty("name", "Physics XI");
        batch.addProperty("batchCode", "phy11");
        batch.add("tutorId", type == 3 ? roleRecord.get("id") : new com.google.gson.JsonPrimitive(1));
        int batchId = server.seed("batches", batch).get("id").getAsInt();
        com.google.gson.JsonArray batchIds = new com.google.gson.JsonArray();
        batchIds.add(batchId);
        if (type == 1) {
            roleRecord.add("batchIds", batchIds);
            server.seed("students", roleRecord);
        } else if (type == 2) {
            JsonObject child = new JsonObject();
            child.addProperty("name", "Ravi Kumar");
            child.add("parentId", roleRecord.get("id"));
            child.add("batchIds", batchIds);
            server.seed("students", child);
        }
        seedBatchScreens(type, roleRecord, batchId);
    }

    /** The tabs, home cards and drawer options of a user type. */
    private void seedHome(int type, String who) {
        String[][] tabs = {{"SCREEN_HOME", "Home"}, {"SCREEN_BATCHES", "Batches"}};
        for (String[] tab : tabs) {
            JsonObject record = new JsonObject();
            record.addProperty("userType", type);
            record.addProperty("screen", tab[0]);
            record.addProperty("name", tab[1]);
            if (tab[0].equals("SCREEN_HOME")) {
                JsonObject fixed = new JsonObject();
                fixed.addProperty("title", "Welcome to Valmera Classes");
                fixed.addProperty("subTitle", "Hello, " + who);
                record.add("fixed", fixed);
            }
            server.seed("home_tabs", record);
        }
        JsonObject card = new JsonObject();
        card.addProperty("userType", type);
        card.addProperty("title", "Free study material");
        card.addProperty("subTitle", "Notes and papers for every batch");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_FREE_RESOURCES");
        card.add("deeplink", link);
        server.seed("home_cards", card);
        JsonObject option = new JsonObject();
        option.addProperty("userType", type);
        option.addProperty("displayName", type == 3 ? "App downloads" : "Free study material");
        JsonObject optionLink = new JsonObject();
        optionLink.addProperty("screen", type == 3 ? "SCREEN_SIGN_UPS" : "SCREEN_FREE_RESOURCES");
        option.add("deeplink", optionLink);
        server.seed("drawer_options", option);
    }

    // Batches, timetable, tutor reports and batch details (A04, A05): the timetable tab (and the tutor's reports
    // tab), the batch's owner, tabs, subjects and a class on every week day, a faculty, an event today, the tutor's
    // SMS and coins.
    private void seedBatchScreens(int type, JsonObject roleRecord, int batchId) {
        String[][] tabs = {{"1", "SCREEN_TIMETABLE", "Timetable"}, {"2", "SCREEN_TIMETABLE", "Timetable"}, {"3", "SCREEN_TIMETABLE", "Timetable"},
                {"3", "SCREEN_REPORTS", "Reports"}};
        for (String[] tab : tabs) {
            JsonObject record = new JsonObject();
            record.addProperty("userType", Integer.parseInt(tab[0]));
            record.addProperty("screen", tab[1]);
            record.addProperty("name", tab[2]);
            server.seed("home_tabs", record);
        }
        JsonObject batch = server.record("batches", batchId);
        batch.add("ownerId", batch.get("tutorId"));
        batch.addProperty("ownerName", type == 3 ? "Demo tutor" : "Asha Rao");
        batch.addProperty("ownerPremiumStatus", 1);
        batch.addProperty("isArchive", 0);
        batch.addProperty("courseName", "Class 11");
        batch.addProperty("createdDate", "2024-06-01T00:00:00Z");
        batch.addProperty("shareMessage", "Join my batch Physics XI with the batch code phy11");
        batch.add("subjects", com.google.gson.JsonParser.parseString("[{\"id\": 1, \"name\": \"Physics\"}]"));
        batch.add("tabs", com.google.gson.JsonParser.parseString("[{\"tabId\": 1, \"label\": \"Students\", \"position\": 1},"
                + "{\"tabId\": 3, \"label\": \"Announcements\", \"position\": 2}, {\"tabId\": 5, \"label\": \"Tests\", \"position\": 3}]"));
        server.seed("batches", batch);
        for (int day = 0; day < 7; day++) {
            JsonObject timing = new JsonObject();
            timing.addProperty("batchId", batchId);
            timing.addProperty("batchName", "Physics XI");
            timing.addProperty("day", day);
            timing.addProperty("start", "16:00:00");
            timing.addProperty("end", "17:00:00");
            timing.addProperty("subjectName", "Physics");
            timing.addProperty("facultyName", "Ravi Iyer");
            server.seed("timings", timing);
        }
        JsonObject faculty = new JsonObject();
        faculty.addProperty("batchId", batchId);
        faculty.addProperty("name", "Ravi Iyer");
        faculty.addProperty("mobile", "9876500002");
        server.seed("faculties", faculty);
        JsonObject event = new JsonObject();
        event.addProperty("name", "Parents meeting");
        event.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date()));
        event.addProperty("startTime", "10:00:00");
        server.seed("events", event);
        if (type == 3) {
            roleRecord.addProperty("sms", 120);
            roleRecord.addProperty("totalSMS", 500);
            roleRecord.addProperty("totalCoins", "1500");
            roleRecord.addProperty("lastMonthCoins", "200");
            server.seed("tutors", roleRecord);
        }
    }
}
