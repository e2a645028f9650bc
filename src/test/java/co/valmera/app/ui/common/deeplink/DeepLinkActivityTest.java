/*
 * Checks how DeepLinkActivity routes a batch link opened from outside the app. open() resolves the
 * URL with AppTest's link() helper and asserts it targets DeepLinkActivity before building it.
 * With no stored login the screen sends the user to LoginLandingActivity. With a tutor login in
 * preferences it opens the batch details for the code in the path, on the tab named by the last
 * segment. It finishes in both cases.
 */
package co.valmera.app.ui.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;

public class DeepLinkActivityTest extends AppTest {

    /** The OS opens a batch link of the manifest's host with ACTION_VIEW. */
    private DeepLinkActivity open(String url) {
        Intent link = link(url);
        assertEquals(DeepLinkActivity.class.getName(), link.getComponent().getClassName());
        return Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() {
        DeepLinkActivity screen = open("https://valmera.app/b/j/AB12X/notes");

        assertEquals(LoginLandingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTutorIsSentToTheBatchOfTheLinkOnItsTab() {
        // Writes a tutor login straight into valmera_pref: login mode 1, an access token and user
        // type 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
                .putInt("PREF_KEY_LOGIN_MODE", 1).putString("PREF_KEY_ACCESS_TOKEN", "t0k3n").putInt("PREF_KEY_CURRENT_USER_TYPE", 3).commit();
        DeepLinkActivity screen = open("https://valmera.app/b/j/AB12X/notes");

        Intent batch = shadowOf(screen).getNextStartedActivity();
        // The target class is named by string. For /b/j/AB12X/notes, the batch code AB12X and the
        // upper-cased tab NOTES are passed as extras.
        assertEquals("co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivity", batch.getComponent().getClassName());
        assertEquals("AB12X", batch.getStringExtra("PARAM_BATCH_CODE"));
        assertEquals("NOTES", batch.getStringExtra("param_open_tab"));
        assertTrue(screen.isFinishing());
    }
}
