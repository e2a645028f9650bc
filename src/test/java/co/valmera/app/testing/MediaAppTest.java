/*
 * Adds helpers for media tests on top of AppTest: uploading bytes to the server's files endpoint,
 * making silent WAV clips, and opening a tutor home whose only drawer option carries a given deep
 * link. Tapping that option yields the intent the app starts, which started() filters down to the
 * next explicit screen. waitForTimer gives slow timer-driven conditions a longer budget before
 * AppTest.waitFor's own timeout applies.
 */
package co.valmera.app.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import co.valmera.app.ui.tutor.home.HomeActivity;

/** The players', live classes' and web views' tests (A19): served files and the tutor drawer's deep links. */
public abstract class MediaAppTest extends AppTest {

    /** Uploads the bytes as the app does (POST files); the server's url of the file. */
    protected String upload(String name, byte[] bytes) throws Exception {
        // The name goes into the query unencoded, so names with spaces, '&' or '=' must come
        // already encoded.
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "files?name=" + name).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(bytes);
        }
        assertEquals(200, post.getResponseCode());
        // The url is taken from the last record in "files", which assumes this upload was the
        // latest one the server stored.
        return server.records("files").get(server.records("files").size() - 1).get("url").getAsString();
    }

    /** A silent mono 8 kHz 16-bit WAV clip of that many seconds. */
    protected static byte[] wav(int seconds) {
        // The data size is samples times two bytes. Three seconds give 3 × 8000 × 2 = 48000 bytes.
        int data = seconds * 8000 * 2;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is the standard 44-byte PCM header. The RIFF size is 36 + data, the total minus 8.
        // Then come a 16-byte fmt chunk, format 1, one channel, 8000 Hz, a byte rate of 16000, a
        // block align of 2 and 16 bits.
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array(), 0, 44);
        // All-zero samples are silence in 16-bit PCM.
        out.write(new byte[data], 0, data);
        return out.toByteArray();
    }

    /** A logged-in tutor (tutor id 5) whose drawer has one option with that deep link: where tapping it goes. */
    protected Intent tutorDrawerRoute(String screen, String paramOne, String paramTwo) {
        // Type 3 is the tutor type in AppTest.session; this commits the session with the tutor id
        // added.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        JsonObject link = new JsonObject();
        link.addProperty("screen", screen);
        link.addProperty("paramOne", paramOne);
        link.addProperty("paramTwo", paramTwo);
        seed("drawer_options", "userType", 3, "displayName", "Open", "deeplink", link);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // Waiting for exactly one item confirms the seeded option was the whole drawer.
        waitFor(() -> home.rv_drawer_options.getAdapter() != null && home.rv_drawer_options.getAdapter().getItemCount() == 1);
        // A RecyclerView creates view holders only once laid out; without a measure and layout
        // pass, findViewHolderForAdapterPosition returns null.
        home.rv_drawer_options.measure(0, 0);
        home.rv_drawer_options.layout(0, 0, 600, 1000);
        home.rv_drawer_options.findViewHolderForAdapterPosition(0).itemView.performClick();
        return started(home);
    }

    /** waitFor for what a player's once-a-second timer does (it counts five seconds of playing first). */
    protected static void waitForTimer(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) waitFor(() -> true);
        waitFor(condition);
    }

    /** The next screen the activity started (intents without a component, such as shares, are skipped). */
    protected static Intent started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(screen).getNextStartedActivity();
        return next;
    }
}
