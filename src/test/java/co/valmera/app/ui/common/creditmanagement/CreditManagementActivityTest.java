/*
 * Checks the coins screen by reaching it the way a tutor does. A tutor session and a single drawer
 * option whose deeplink names SCREEN_CREDITS are seeded, the tutor home is built and the option
 * clicked. The started intent is then used to build CreditManagementActivity. One test seeds
 * history rows for two users and checks that the total and list count only the current user's
 * rows. The other opens the info screen from the menu and checks its seeded terms and items.
 */
package co.valmera.app.ui.common.creditmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class CreditManagementActivityTest extends AppTest {

    /** The coins screen as the drawer's "Coins" option (SCREEN_CREDITS) opens it. */
    private CreditManagementActivity openFromDrawer() {
        // A user-type-3 session with tutor id 5, plus one home tab, lets HomeActivity build. Its
        // drawer then holds only the seeded Coins option.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        JsonObject credits = new JsonObject();
        credits.addProperty("screen", "SCREEN_CREDITS");
        seed("drawer_options", "userType", 3, "displayName", "Coins", "deeplink", credits);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The drawer list loads asynchronously. Waiting for exactly one item makes position 0 the
        // Coins option.
        waitFor(() -> home.rv_drawer_options.getAdapter() != null && home.rv_drawer_options.getAdapter().getItemCount() == 1);
        // RecyclerView creates view holders only after a measure and layout pass, so the list is
        // laid out at 600x1000 before the click.
        home.rv_drawer_options.measure(0, 0);
        home.rv_drawer_options.layout(0, 0, 600, 1000);
        home.rv_drawer_options.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Intents without a component are skipped. The first one that names a class is used to
        // build the coins screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CreditManagementActivity.class, next).setup().get();
    }

    @Test
    public void theDrawersCoinsEntryShowsTheTotalAndTheHistory() {
        // User 1's rows are expected on screen, while user 99's row must not be counted. 200 - 50
        // gives the total 150; counting the 500 would have given 650.
        int userId = 1;
        seed("credits_history", "userId", userId, "amount", 200, "action", "Referred a tutor", "createdAt", 1700000000000L);
        seed("credits_history", "userId", userId, "amount", -50, "action", "Redeemed", "createdAt", 1710000000000L);
        seed("credits_history", "userId", 99, "amount", 500, "action", "Someone else's");
        CreditManagementActivity coins = openFromDrawer();
        waitFor(() -> coins.recyclerCredits.getAdapter().getItemCount() == 2);

        assertEquals("150", coins.txtNumCredits.getText().toString());
        assertEquals(View.GONE, coins.layoutNoCredits.getVisibility());
        coins.recyclerCredits.measure(0, 0);
        coins.recyclerCredits.layout(0, 0, 600, 1000);
        // The row with the larger createdAt comes first: the -50 row shows as "50 Coins Debited"
        // at position 0, and the 200 referral row is at position 1.
        assertEquals("50 Coins Debited", ((TextView) coins.recyclerCredits.getChildAt(0).findViewById(R.id.tv_points)).getText().toString());
        assertEquals("Referred a tutor", ((TextView) coins.recyclerCredits.getChildAt(1).findViewById(R.id.tv_action)).getText().toString());
    }

    @Test
    public void theInfoOptionShowsTheWaysToEarnCoins() {
        seed("credit_info", "termsText", "Coins expire in a year", "creditInfoItems",
                JsonParser.parseString("[{\"text\":\"Refer a tutor\",\"amount\":200},{\"text\":\"Add a batch\",\"amount\":20}]"));
        CreditManagementActivity coins = openFromDrawer();
        // option_1 in the coins screen's menu starts CreditInfoActivity.
        shadowOf(coins).clickMenuItem(R.id.option_1);
        Intent next = shadowOf(coins).getNextStartedActivity();
        assertEquals(CreditInfoActivity.class.getName(), next.getComponent().getClassName());

        CreditInfoActivity info = Robolectric.buildActivity(CreditInfoActivity.class, next).setup().get();
        // The two seeded items must both reach the info list, and termsText shows in
        // tv_credit_terms.
        waitFor(() -> info.recyclerCreditInfo.getAdapter().getItemCount() == 2);
        assertEquals("Coins expire in a year", info.tv_credit_terms.getText().toString());
    }
}
