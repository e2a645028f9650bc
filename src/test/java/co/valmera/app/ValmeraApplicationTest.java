/*
 * Checks that starting the application builds its component graph and loads a stored login into
 * the data manager, by writing the session preferences and running onCreate a second time.
 */
package co.valmera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;

public class ValmeraApplicationTest extends AppTest {

    @Test
    public void startBuildsTheComponentsAndLoadsTheStoredSession() {
        ValmeraApplication app = (ValmeraApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getAppComponent());
        // Robolectric has already run onCreate once, before anything was stored, so no token is
        // loaded yet.
        assertNull(app.dataManager.getUserToken());

        app.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).edit()
                .putInt("PREF_KEY_LOGIN_MODE", 1).putString("PREF_KEY_ACCESS_TOKEN", "t0k3n").commit();
        app.onCreate();

        assertEquals("t0k3n", app.dataManager.getUserToken());
        assertEquals("valmera", ValmeraApplication.orgCode);
    }
}
