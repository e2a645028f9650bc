/*
 * Checks the app's web-view screens under Robolectric. Each screen is opened from a route intent,
 * a deep link or a plain intent. The tests read the window's FLAG_SECURE bit and the last URL the
 * WebView shadow recorded. They also call the JavaScript bridges and the WebViewClient's override
 * hook directly, answer the dialogs the screens raise, and open each screen without usable extras
 * to see it finish. secured, loaded and find are helpers; find walks a view tree to reach a
 * dialog's EditText.
 */
package co.valmera.app.ui.common.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;
import co.valmera.app.ui.common.freeLiveWebview.FreeLiveWebViewActivity;
import co.valmera.app.ui.common.fullscreen.FullScreenActivity;
import co.valmera.app.ui.common.game.GameZopWebViewActivity;
import co.valmera.app.ui.common.loginV2.LoginLandingActivity;
import co.valmera.app.ui.common.zoom.ZoomWebViewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.gca.R;

public class WebViewScreensTest extends MediaAppTest {
    /**
     * A minimal HTML page that is uploaded to the test server, so each screen has a real page URL
     * to load.
     */
    private static final String PAGE = "<html><body>Valmera</body></html>";

    private static boolean secured(Activity screen) {
        // Masks the window's layout flags with FLAG_SECURE. A nonzero result means the window is
        // marked secure, which blocks screenshots and screen recording.
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private static String loaded(Activity screen, int webViewId) {
        // The WebView shadow records loadUrl calls without rendering, so this is the last URL the
        // screen asked for.
        return shadowOf((WebView) screen.findViewById(webViewId)).getLastLoadedUrl();
    }

    /**
     * Depth-first search that checks a view before its children and returns the first view of the
     * given type. It returns null when the tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theZoomCardOpensTheZoomPageAndATutorSavesTheMeetingLink() throws Exception {
        String page = upload("zoom.html", PAGE.getBytes());
        // The route carries the uploaded page, and the test expects the activity to load exactly
        // that URL on a secured window.
        Intent route = tutorDrawerRoute("SCREEN_ZOOM_LIVE", page, null);
        ZoomWebViewActivity zoom = Robolectric.buildActivity(ZoomWebViewActivity.class, route).setup().get();
        assertTrue(secured(zoom));
        assertEquals(page, loaded(zoom, R.id.web_zoom));

        ((ZoomWebViewActivity.ZoomJsBridge) shadowOf((WebView) zoom.findViewById(R.id.web_zoom)).getJavascriptInterface("mobile")).showFabButton("1");
        // The test calls showFabButton("1") directly on the bridge registered as "mobile", the way
        // the page would, then waits for the paste button to appear.
        waitFor(() -> zoom.findViewById(R.id.fab_paste_zoom_url).getVisibility() == View.VISIBLE);
        zoom.findViewById(R.id.fab_paste_zoom_url).performClick();
        AlertDialog paste = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field gives the invalid-link toast and leaves the screen open.
        paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Please enter valid link".equals(ShadowToast.getTextOfLatestToast()));

        zoom.findViewById(R.id.fab_paste_zoom_url).performClick();
        paste = (AlertDialog) ShadowDialog.getLatestDialog();
        // The spaces around the link are there on purpose, because the saved link must come back
        // trimmed.
        find(paste.getWindow().getDecorView(), EditText.class).setText(" https://zoom.example/j/123 ");
        paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(zoom::isFinishing);
        // After a valid link, the screen finishes and the trimmed link is the first record in
        // zoom_links.
        assertEquals("https://zoom.example/j/123", server.records("zoom_links").get(0).get("link").getAsString());
    }

    @Test
    public void aFreeLiveClassOpensInTheWebViewFollowsAppLinksFallbackAndAsksBeforeLeaving() throws Exception {
        String page = upload("live.html", PAGE.getBytes());
        Intent route = tutorDrawerRoute("SCREEN_FREE_LIVE", page, null);
        FreeLiveWebViewActivity live = Robolectric.buildActivity(FreeLiveWebViewActivity.class, route).setup().get();
        assertTrue(secured(live));
        assertEquals(page, loaded(live, R.id.webView));

        WebView web = live.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://meet/1#Intent;scheme=meet;S.browser_fallback_url=https%3A%2F%2Fmeet.example%2F1;end"));
        assertEquals("https://meet.example/1", shadowOf(web).getLastLoadedUrl());

        // Back asks for confirmation with the tutor exit message, and only the positive button
        // finishes the screen.
        live.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.tutor_exit_message), ((android.widget.TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(live::isFinishing);

        // With no page URL in the intent, the screen finishes during setup.
        FreeLiveWebViewActivity noPage = Robolectric.buildActivity(FreeLiveWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FreeLiveWebViewActivity.class).putExtra("PARAM_IS_TUTOR", false)).setup().get();
        assertTrue(noPage.isFinishing());
    }

    @Test
    public void aGameOpensInTheWebViewWhoseLinksStayInItWhileOtherPagesLinksGoOut() throws Exception {
        Intent route = tutorDrawerRoute("SCREEN_GAMEZOP", "https://www.gamezop.com/g/1", null);
        GameZopWebViewActivity game = Robolectric.buildActivity(GameZopWebViewActivity.class, route).setup().get();
        WebView web = game.findViewById(R.id.webViewGameZop);
        assertEquals("https://www.gamezop.com/g/1", shadowOf(web).getLastLoadedUrl());
        // A link on the game's host is loaded inside the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.gamezop.com/g/2");
        assertEquals("https://www.gamezop.com/g/2", shadowOf(web).getLastLoadedUrl());
        // Once the WebView shows a page from another host, links from it are not loaded in place.
        // The last URL stays the same, and because no app handles the link in the test
        // environment, a toast says so.
        web.loadUrl("https://ads.example/offer");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://ads.example/next");
        assertEquals("https://ads.example/offer", shadowOf(web).getLastLoadedUrl());
        assertEquals("No application found.", ShadowToast.getTextOfLatestToast());

        // With no URL at all, the screen finishes and toasts Invalid link.
        GameZopWebViewActivity noGame = Robolectric.buildActivity(GameZopWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameZopWebViewActivity.class)).setup().get();
        assertTrue(noGame.isFinishing());
        assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebLinkOpensThePageWithTheSessionHashSecuredAndAPickedImageGoesBack() throws Exception {
        session(1, "Ravi Kumar").commit();
        // {hash} is a placeholder that the screen replaces with the stored access token before
        // loading.
        String page = upload("library.html", PAGE.getBytes()) + "?token={hash}";
        // The web link's last path segment is the page URL in URL-safe Base64 without line breaks,
        // which the screen decodes.
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class,
                link("https://valmera.app/asha/web/" + Base64.encodeToString(page.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))).setup().get();
        assertTrue(secured(web));
        // The token is read back from shared preferences, so the expected URL matches whatever the
        // session committed.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).getString("PREF_KEY_ACCESS_TOKEN", null);
        assertEquals(page.replace("{hash}", token), loaded(web, R.id.webView));

        // The page's deeplink string has the image-pick action, a name and an image URL, separated
        // by commas. It finishes the screen and returns the URL under imgUrl in the data bundle.
        web.new JsBridge().onDeeplinkExecuted("UTIL_IMAGE_PICK,Logo,https://img.example/logo.png");
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals("https://img.example/logo.png", shadowOf(web).getResultIntent().getBundleExtra("data").getString("imgUrl"));

        // PARAM_ENABLE_SECURE set to 0 leaves FLAG_SECURE off for this screen.
        CommonWebViewActivity open = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.newIntent(RuntimeEnvironment.getApplication(), page).putExtra("PARAM_ENABLE_SECURE", 0)).setup().get();
        assertNotEquals(true, secured(open));
        // With no URL extra, the screen finishes.
        CommonWebViewActivity none = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void aWebLinkOrAChallengeLinkNamingAnOutsidePageDoesNotLoadIt() {
        session(1, "Ravi Kumar").commit();
        String outside = "https://pages.example/offer.html";
        // Encoded the same way as a valid web link, but it names a page outside the app's own
        // server.
        String encoded = Base64.encodeToString(outside.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class,
                link("https://valmera.app/asha/web/" + encoded)).setup().get();
        // The test only checks that this URL was not loaded; it makes no claim about what the
        // screen shows instead.
        assertNotEquals(outside, loaded(web, R.id.webView));
        PeerChallengeWebViewActivity challenge = Robolectric.buildActivity(PeerChallengeWebViewActivity.class,
                link("https://valmera.app/s/challenge/" + encoded + "/Offer")).setup().get();
        // The challenge link carries the encoded URL and then a title segment, and the outside
        // page is refused here too.
        assertNotEquals(outside, loaded(challenge, R.id.wvPeerChallenge));
    }

    @Test
    public void aFullScreenPromoTapsThroughToItsLinkAndABrokenOneGoesBack() throws Exception {
        String page = upload("offer.html", PAGE.getBytes());
        // paramOne is the image to show and paramTwo is the tap action: UTIL_WEBVIEW, the page URL
        // and a title, separated by commas.
        Intent route = tutorDrawerRoute("SCREEN_FULL_SCREEN", "https://img.example/promo.png", "UTIL_WEBVIEW," + page + ",promo");
        FullScreenActivity promo = Robolectric.buildActivity(FullScreenActivity.class, route).setup().get();
        promo.findViewById(R.id.iv_fs_background).performClick();
        // Tapping the background starts the common web view with the page URL taken from the
        // action.
        Intent next = started(promo);
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("PARAM_URL"));

        // A deep link that is not valid JSON starts the login screen.
        FullScreenActivity broken = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("PARAM_DEEP_LINK", "{not json")).setup().get();
        assertEquals(LoginLandingActivity.class.getName(), started(broken).getComponent().getClassName());
    }

    @Test
    public void aFullScreenPromoWhoseLinkNamesOnlyAScreenAndItsPageTapsThroughToIt() throws Exception {
        String page = upload("offer.html", PAGE.getBytes());
        // Here the promo arrives only as PARAM_DEEP_LINK JSON that names the screen. Its action
        // has no title part and still opens the page.
        String link = "{\"screen\":\"SCREEN_FULL_SCREEN\",\"paramOne\":\"https://img.example/promo.png\",\"paramTwo\":\"UTIL_WEBVIEW," + page + "\"}";
        FullScreenActivity promo = Robolectric.buildActivity(FullScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class).putExtra("PARAM_DEEP_LINK", link)).setup().get();
        promo.findViewById(R.id.iv_fs_background).performClick();
        Intent next = started(promo);
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("PARAM_URL"));
    }
}
