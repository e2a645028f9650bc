/*
 * Robolectric tests of the tutor's upgrade-to-pro dialog as the home screen shows it. home stores
 * the offer JSON in the session, starts HomeActivity, waits until its bottom menu has items, calls
 * showUpgradePro and waits until the dialog is attached under its tag. One test gives a stored
 * offer and follows its deep link to PostersActivity. The other stores "null" and falls back to
 * the built-in title and a support composer that only logs. Both tests check that the dialog is
 * gone after its button is pressed.
 */
package co.valmera.app.ui.tutor.upgradepro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.grow.PostersActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class UpgradeProTutorFragmentTest extends AppTest {

    private HomeActivity home(String upgradeJson) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_UPGRADE_TO_PRO_JSON", upgradeJson).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);
        home.showUpgradePro();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG) != null);
        return home;
    }

    private static UpgradeProTutorFragment dialog(HomeActivity home) {
        return (UpgradeProTutorFragment) home.getSupportFragmentManager().findFragmentByTag(UpgradeProTutorFragment.TAG);
    }

    @Test
    public void theDialogShowsTheStoredOfferAndItsButtonOpensTheOffersScreen() {
        HomeActivity home = home("{\"title\":\"Go Pro\",\"description\":\"Fees and enquiries\",\"cta\":{\"title\":\"See posters\","
                + "\"cancel\":\"Later\",\"deepLink\":{\"screen\":\"SCREEN_MARKETING_COLLATERAL\"}}}");
        UpgradeProTutorFragment upgrade = dialog(home);
        assertEquals("Go Pro", upgrade.title.getText().toString());
        assertEquals("Fees and enquiries", upgrade.desc.getText().toString());
        assertEquals("Later", upgrade.tv_do_later.getText().toString());

        upgrade.b_contact_sales.performClick();
        waitFor(() -> true);
        // Started intents are taken in order, skipping those with no component, until the explicit
        // one for PostersActivity is found.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(PostersActivity.class.getName(), next.getComponent().getClassName());
        assertNull(dialog(home));
    }

    @Test
    public void withoutAnOfferTheButtonOpensTheSupportComposer() {
        // The stored text "null" means there is no offer, so the title comes from the string
        // resources.
        HomeActivity home = home("null");
        UpgradeProTutorFragment upgrade = dialog(home);
        assertEquals(home.getString(R.string.profile_upgrade_title), upgrade.title.getText().toString());

        // The log is cleared first, so the composer's line is the first one under Intercom.
        ShadowLog.clear();
        upgrade.b_contact_sales.performClick();
        waitFor(() -> true);
        // Pressing the button sends the premium text to the support composer, which only logs that
        // it is not available.
        assertEquals("composer not available: " + home.getString(R.string.str_get_premium_text),
                ShadowLog.getLogsForTag("Intercom").get(0).msg);
        assertNull(dialog(home));
    }
}
