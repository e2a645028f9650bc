/*
 * Drives the tutor's HomeActivity under Robolectric against the seeded test server. openHome
 * builds the activity and waits until the bottom navigation has been filled from the server's home
 * tabs. started returns the class name of the next explicit intent the activity launched. Each
 * test seeds the session and server records first, because the activity reads them while it is
 * being set up. The tests then check the tabs, the batches tab, the FAB and toolbar targets, a tab
 * beyond the menu's size, and the drawer.
 */
package co.valmera.app.ui.tutor.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.home.EntriesAdapter;
import co.valmera.app.ui.student.home.batcheslist.BatchesFragment;
import co.valmera.app.ui.tutor.signups.SignUpsActivity;
import co.valmera.gca.R;

public class HomeActivityTest extends AppTest {

    /**
     * The menu starts empty and fills only once the tabs arrive. Every test that reads
     * bottomNavigationView must go through this wait rather than use the activity straight after
     * setup.
     */
    private HomeActivity openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);
        return home;
    }

    /**
     * Implicit intents have no component and are skipped. The result is the class name of the
     * first explicit launch in the queue, or null when the queue runs out. Each call consumes what
     * it reads, so consecutive checks see consecutive launches.
     */
    private static String started(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theTabsComeFromTheServerTheFabAddsABatchAndTheToolbarOpensSearchAndNotifications() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        // Only the user type 3 tabs reach the menu. The Store tab seeded for user type 1 is left
        // out, which gives the two items asserted below in seed order.
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_BATCHES", "name", "Batches");
        seed("home_tabs", "userType", 1, "screen", "SCREEN_STORE", "name", "Store");
        seed("batches", "name", "Physics XI", "batchCode", "phy11", "tutorId", 5, "isArchive", 0);
        // Biology X is archived, so the batches tab shows only Physics XI; the count of 1 below
        // depends on that filter.
        seed("batches", "name", "Biology X", "batchCode", "bio10", "tutorId", 5, "isArchive", 1);

        HomeActivity home = openHome();
        assertEquals(2, home.bottomNavigationView.getMenu().size());
        assertEquals("Home", home.bottomNavigationView.getMenu().getItem(0).getTitle().toString());
        assertEquals("Batches", home.bottomNavigationView.getMenu().getItem(1).getTitle().toString());

        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        waitFor(() -> true);
        // The batches list lives in the BatchesFragment the pager added, so it is found among the
        // fragment manager's fragments rather than on the activity.
        RecyclerView batches = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BatchesFragment)
                .findFirst().get().requireView().findViewById(R.id.rv_items);
        waitFor(() -> batches.getAdapter().getItemCount() > 0);
        assertEquals(1, batches.getAdapter().getItemCount());
        assertEquals("Physics XI", ((BatchList) ((EntriesAdapter<?>) batches.getAdapter()).getItems().get(0)).getName());
        // The FAB, the search icon and the notification bell are each checked through started,
        // which consumes one launch per check, so the order of these clicks matters.
        home.fab_home.performClick();
        assertEquals("co.valmera.app.ui.tutor.createbatch.CreateBatchActivity", started(home));

        home.iv_search_home.performClick();
        assertEquals("co.valmera.app.ui.tutor.home.batcheslist.allbatches.AllBatchesActivity", started(home));
        assertEquals(View.VISIBLE, home.iv_notification_panel.getVisibility());
        home.iv_notification_panel.performClick();
        assertEquals("co.valmera.app.ui.common.notifications.recieve.NotificationPanelActivity", started(home));
    }

    /** A sixth tab from the server is a page without a menu item; the pager moves to it and back. */
    @Test
    public void aSixthTabIsAPageWithoutAMenuItem() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        for (String screen : new String[]{"SCREEN_HOME", "SCREEN_BATCHES", "SCREEN_TIMETABLE", "SCREEN_REPORTS", "SCREEN_PROFILE", "SCREEN_OTHER"})
            seed("home_tabs", "userType", 3, "screen", screen, "name", screen.substring(7));

        HomeActivity home = openHome();
        // All six tabs become pager pages, but the menu holds only five items, so page 5 has no
        // menu item. Moving the pager to page 5 must still update currentPosition, and moving back
        // to page 0 must restore it.
        assertEquals(6, home.viewPager.getAdapter().getCount());
        assertEquals(5, home.bottomNavigationView.getMenu().size());
        home.viewPager.setCurrentItem(5);
        waitFor(() -> true);
        assertEquals(5, home.currentPosition);
        home.viewPager.setCurrentItem(0);
        waitFor(() -> true);
        assertEquals(0, home.currentPosition);
    }

    @Test
    public void theDrawerShowsTheProTutorAndItsOptionsOpenTheirScreens() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "premium")
                .putInt("PREF_KEY_CURRENT_TUTOR_PREMIUM_STATUS", 1).putString("PREF_KEY_PREMIUM_EXPIRY", "1893499200000").commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        JsonObject signUps = new JsonObject();
        signUps.addProperty("screen", "SCREEN_SIGN_UPS");
        seed("drawer_options", "userType", 3, "displayName", "App downloads", "deeplink", signUps);

        HomeActivity home = openHome();
        // Drawer options load separately from the tabs, so the list is waited on before the header
        // and the option row are read.
        waitFor(() -> home.rv_drawer_options.getAdapter().getItemCount() == 1);
        assertEquals("Asha Rao", home.tv_name.getText().toString());
        assertEquals(View.VISIBLE, home.ll_tutor_pro_info.getVisibility());
        assertEquals("01 January 2030", home.tv_renew_date.getText().toString());
        // With the premium type, status and expiry in the session, the drawer shows the Pro info
        // with the expiry date and hides the purchase row.
        assertEquals(View.GONE, home.rl_purchase_premium.getVisibility());

        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition would return null.
        home.rv_drawer_options.measure(0, 0);
        home.rv_drawer_options.layout(0, 0, 600, 1000);
        home.rv_drawer_options.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The option's deeplink holds only a screen key, and that key alone decides which activity
        // the click opens.
        assertEquals(SignUpsActivity.class.getName(), started(home));
    }
}
