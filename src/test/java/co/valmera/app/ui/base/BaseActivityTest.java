/*
 * Checks the device check that runs when an activity starts, using SettingsActivity as the host.
 * With the normal Android id the screen opens. Once that id is cleared, a newly built activity
 * shows a warning dialog, and its positive button closes the screen.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.settings.SettingsActivity;

public class BaseActivityTest extends AppTest {

    @Test
    public void aDeviceWithoutAnAndroidIdCountsAsAnEmulatorAndIsTurnedAway() {
        // No dialog exists before the first launch, so the dialog read later can only come from
        // the second launch.
        assertNull(ShadowDialog.getLatestDialog());
        SettingsActivity onDevice = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(onDevice.isUnsafeDevice());

        // Clearing ANDROID_ID only affects activities created after this point, which is why a
        // second activity is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        SettingsActivity onEmulator = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The close happens through the positive button, so the test polls isFinishing rather than
        // asserting at once.
        waitFor(onEmulator::isFinishing);
    }
}
