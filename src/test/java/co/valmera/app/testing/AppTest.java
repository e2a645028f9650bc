package co.valmera.app.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.gca.R;
import co.valmera.stubs.server.StandInServer;

/**
 * Runs a job's test against the stand-in server on the address of the app's server setting
 * (valmera.server.url, set by surefire), with a device that BaseActivity's device check accepts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StandInServer running;
    protected StandInServer server;

    @Before
    public void startServerAndPresentDevice() throws Exception {
        if (running == null) {
            Object old = System.getProperties().get("valmera.standin");
            if (old != null) old.getClass().getMethod("stop").invoke(old);   // a server of an earlier sandbox
            running = StandInServer.start(URI.create(System.getProperty("valmera.server.url")).getPort());
            System.getProperties().put("valmera.standin", running);
        }
        server = running;
        server.clear();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1a9e7b3d4c60");
    }

    /** The server gone: the app's calls fail as on a network error until {@link #serverBack()}. */
    protected void serverGone() {
        server.stop();
    }

    /** A new, empty server on the same address. */
    protected void serverBack() {
        running = server = StandInServer.start(URI.create(System.getProperty("valmera.server.url")).getPort());
        System.getProperties().put("valmera.standin", running);
    }

    /**
     * Runs what the test's last actions posted before Robolectric drops the main looper's queue: ButterKnife's click
     * debounce re-enables clicks app-wide (a static flag) by a post, and a dropped post would swallow the next test's
     * first click.
     */
    @After
    public void finishPostedWork() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A logged-in session of a seeded user of the type (1 student, 2 parent, 3 tutor, 4 guest), as a login leaves
     * it in "valmera_pref"; the caller adds its role's keys and commits.
     */
    protected SharedPreferences.Editor session(int type, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        user.addProperty("type", type);
        user.addProperty("mobile", "9876543210");
        int id = server.seed("users", user).get("id").getAsInt();
        return RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
                .putInt("PREF_KEY_LOGIN_MODE", 1).putString("PREF_KEY_ACCESS_TOKEN", server.tokenOf(id))
                .putInt("PREF_KEY_CURRENT_USER_TYPE", type).putInt("PREF_KEY_CURRENT_USER_ID", id)
                .putString("PREF_KEY_CURRENT_USER_NAME", name).putString("PREF_KEY_CURRENT_USER_MOBILE", "9876543210");
    }

    /** The institute's features as its server keeps them: the org settings' "permissions" (a name to "1" on or "0" off). */
    protected void orgFeatures(String permissions) {
        seed("org_settings", "id", 1, "permissions", JsonParser.parseString(permissions));
    }

    /** A home started as the login starts it; its start stores the org's features, the one given (to "1" or "0") waited for. */
    protected static <T extends Activity> ActivityController<T> startHome(Class<T> home, String feature, String value) {
        ActivityController<T> started = Robolectric.buildActivity(home).setup();
        waitFor(() -> value.equals(stored(feature)));
        return started;
    }

    /** A value of the session ("valmera_pref") as the app stored it. */
    protected static String stored(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * A login from the launcher, as on the user's own phone (no session kept): the splash, the login screen and its sheet
     * with the mobile and the code the server sent to it; the home that the login opens (for a new user, the sign-up).
     */
    protected Intent logInFromLauncher(String mobile) {
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit().clear().commit();
        if (server.records("org_settings").isEmpty()) seed("org_settings", "id", 1, "loginType", 0);
        KSplashActivity splash = Robolectric.buildActivity(KSplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        LoginLandingActivity landing = Robolectric.buildActivity(LoginLandingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        landing.findViewById(R.id.ll_enter_no).performClick();
        Intent next = verify(Robolectric.buildActivity(LoginBottomSheetActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get(), mobile);
        if (!next.getComponent().getClassName().equals(LoginLandingActivity.class.getName())) return next;   // a new user's sign-up
        LoginLandingActivity loggedIn = Robolectric.buildActivity(LoginLandingActivity.class, next).setup().get();
        Intent home = shadowOf(loggedIn).getNextStartedActivity();
        while (home != null && !home.getComponent().getClassName().endsWith("HomeActivity")) home = shadowOf(loggedIn).getNextStartedActivity();
        return home;
    }

    /**
     * Logs the mobile in on the login sheet with the code the server sent to it, once the code's reply has reached the
     * sheet (its countdown runs, and the session id that a sign-up needs has come); the screen that the sheet opens next.
     */
    protected Intent verify(LoginBottomSheetActivity sheet, String mobile) {
        waitFor(() -> sheet.findViewById(R.id.et_credentials) != null);
        ((EditText) sheet.findViewById(R.id.et_credentials)).setText(mobile);
        sheet.findViewById(R.id.btn_get_otp).performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sheet.findViewById(R.id.tv_resend_cta) != null && sheet.findViewById(R.id.tv_resend_cta).getVisibility() == View.VISIBLE;
        });
        ((EditText) sheet.findViewById(R.id.et_enter_otp)).setText(server.lastOtp(mobile));
        sheet.findViewById(R.id.ll_verify_otp).performClick();
        waitFor(sheet::isFinishing);
        return shadowOf(sheet).getNextStartedActivity();
    }

    /**
     * A link as the OS hands it on: ACTION_VIEW, resolved through the manifest's intent filters to the one screen
     * that takes it (two would mean a chooser).
     */
    protected static Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        assertEquals(url, 1, screens.size());
        return view.setClassName(screens.get(0).activityInfo.packageName, screens.get(0).activityInfo.name);
    }

    /** A record of the collection made of alternating field names and values. */
    protected JsonObject seed(String collection, Object... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            Object value = fields[i + 1];
            if (value instanceof Number) record.addProperty((String) fields[i], (Number) value);
            else if (value instanceof com.google.gson.JsonElement) record.add((String) fields[i], (com.google.gson.JsonElement) value);
            else record.addProperty((String) fields[i], String.valueOf(value));
        }
        return server.seed(collection, record);
    }

    /** Runs the main looper until the condition holds: the app's server calls finish on io threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
