/*
 * Checks that the tutor home drawer's marketing entry leads to the posters screen. A drawer option
 * whose deeplink names SCREEN_MARKETING_COLLATERAL is seeded alongside two posters. The home
 * screen is built and the entry tapped, and the explicit intent it starts is opened as the posters
 * screen.
 */
package co.valmera.app.ui.tutor.grow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class PostersActivityTest extends AppTest {

    @Test
    public void theDrawersMarketingEntryShowsThePosters() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        JsonObject posters = new JsonObject();
        posters.addProperty("screen", "SCREEN_MARKETING_COLLATERAL");
        seed("drawer_options", "userType", 3, "displayName", "Grow your institute", "deeplink", posters);
        seed("posters", "title", "Admissions open", "imageUrl", "https://valmera.app/p1.png");
        seed("posters", "title", "Toppers 2024", "imageUrl", "https://valmera.app/p2.png");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The drawer fills from the server, so the test waits for its single seeded option.
        waitFor(() -> home.rv_drawer_options.getAdapter() != null && home.rv_drawer_options.getAdapter().getItemCount() == 1);
        // Laying out the drawer list creates the view holder for the tap.
        home.rv_drawer_options.measure(0, 0);
        home.rv_drawer_options.layout(0, 0, 600, 1000);
        home.rv_drawer_options.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Starts recorded without a component are skipped until the explicit start for the next
        // screen turns up.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();

        PostersActivity screen = Robolectric.buildActivity(PostersActivity.class, next).setup().get();
        RecyclerView grid = screen.findViewById(R.id.postersRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 1000);
        // Child 1 holds the second seeded poster, so posters appear in seed order.
        assertEquals("Toppers 2024", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_poster_title)).getText().toString());
    }
}
