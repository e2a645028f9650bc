/*
 * Checks the recharge screen for SMS packs and live hours, from the price shown through checkout
 * to the updated balance. open reaches the screen the way the app does, through
 * HomeActivity.openSmsRecharge, and builds it from that intent with the live flag added. pay takes
 * the checkout the screen started for its result and optionally completes a payment through
 * Checkout's test hook. It then runs CommonOnlinePayActivity to its finish and hands the result
 * back to the recharge screen. checkoutStarted drains the screen's for-result launches to find
 * that checkout, so each call consumes them.
 */
package co.valmera.app.ui.tutor.smsrecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.liveClasses.AgoraLiveClassesActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class SmsRechargeActivityTest extends AppTest {

    /** The recharge screen as the tutor home's drawer helper (also the SMS-reminder push) opens it. */
    private SmsRechargeActivity open(String premiumType, boolean live) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", premiumType).commit();
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() > 0);
        home.openSmsRecharge();
        // Intents without a component are skipped until the recharge launch is reached.
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(SmsRechargeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SmsRechargeActivity.class, next.putExtra("live", live)).setup().get();
    }

    /** Pays on the checkout screen the recharge screen opened, and hands its result back. */
    private Intent pay(SmsRechargeActivity recharge, String paymentId) {
        ShadowActivity.IntentForResult started = checkoutStarted(recharge);
        // With a null id no payment is completed, so the checkout finishes without one; this is
        // how the unpaid case is produced.
        if (paymentId != null) Checkout.completeNextPaymentForTest(paymentId);
        CommonOnlinePayActivity checkout = Robolectric.buildActivity(CommonOnlinePayActivity.class, started.intent).setup().get();
        waitFor(checkout::isFinishing);
        // The two activities are built separately, so the checkout's result code and data are
        // handed to the recharge screen here. Without this call the screen would never see the
        // outcome.
        shadowOf(recharge).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        return started.intent;
    }

    /** The checkout the screen started for its result, or null. */
    private static ShadowActivity.IntentForResult checkoutStarted(Activity screen) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (CommonOnlinePayActivity.class.getName().equals(next.intent.getComponent().getClassName())) return next;
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidSmsPackIsAddedToTheBalance() {
        // Choosing the minimum of 500 SMS at 20 each costs 10000 before tax. Adding 18% tax gives
        // 11800, which is shown as "₹ 118.0" and passed to checkout as 11800.
        int account = seed("sms_accounts", "tutorId", 5, "smsLeft", 120, "minimumSMS", 500, "perSmsCost", 20, "tax", 18, "text", "1 SMS = 160 characters")
                .get("id").getAsInt();
        SmsRechargeActivity recharge = open("premium", false);
        waitFor(() -> text(recharge, R.id.tv_sms_left).equals("120"));
        recharge.findViewById(R.id.tv_min_sms).performClick();
        assertEquals("Recharge for ₹ 118.0", text(recharge, R.id.btn_pay));
        recharge.findViewById(R.id.btn_pay).performClick();

        Intent checkout = pay(recharge, "pay_sms_1");
        assertEquals(11800L, checkout.getLongExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 0));
        waitFor(recharge::isFinishing);
        JsonObject stored = server.records("sms_recharges").get(0);
        assertEquals("pay_sms_1", stored.get("razorpayId").getAsString());
        assertEquals(500, stored.get("units").getAsInt());
        // The 500 units paid for are added to the 120 left, giving 620.
        assertEquals(620, server.record("sms_accounts", account).get("smsLeft").getAsInt());
    }

    @Test
    public void anUnpaidCheckoutRechargesNothing() {
        int account = seed("sms_accounts", "tutorId", 5, "smsLeft", 120, "minimumSMS", 500, "perSmsCost", 20, "tax", 0).get("id").getAsInt();
        SmsRechargeActivity recharge = open("premium", false);
        waitFor(() -> text(recharge, R.id.tv_sms_left).equals("120"));
        recharge.findViewById(R.id.btn_pay).performClick();
        // Nothing is selected yet, so paying is refused with a toast and no checkout starts.
        assertEquals("Select Non-zero value", ShadowToast.getTextOfLatestToast());
        assertNull(checkoutStarted(recharge));

        // The 5x option makes the amount non-zero, but the checkout that follows completes no
        // payment.
        recharge.findViewById(R.id.tv_min_sms_5x).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        pay(recharge, null);
        waitFor(() -> true);
        assertFalse(recharge.isFinishing());
        // An unpaid checkout leaves the screen open, stores no recharge and keeps the balance at
        // 120.
        assertTrue(server.records("sms_recharges").isEmpty());
        assertEquals(120, server.record("sms_accounts", account).get("smsLeft").getAsInt());
    }

    /** Live hours bought (less the hours owed) are the tutor's live balance: the live form shows them and going live is let through. */
    @Test
    public void liveHoursMustCoverTheHoursOwedAndPayThemBack() {
        int account = seed("live_credits", "tutorId", 5, "durationAlloted", "10", "durationLeft", "0", "negativeCredits", 3, "minimumLive", 5,
                "perLiveCost", 100, "tax", 18, "maxStudents", "50").get("id").getAsInt();
        SmsRechargeActivity recharge = open("premium", true);
        waitFor(() -> text(recharge, R.id.tv_sms_left).equals("0"));
        // One tap selects the minimum of 5 hours, but 3 hours are owed. The minimum therefore
        // becomes 5 + 3 = 8, and the payment is refused with that snackbar.
        recharge.findViewById(R.id.tv_min_sms).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        assertEquals("Minimum Recharge Should be of 8",
                ((TextView) recharge.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertNull(checkoutStarted(recharge));

        // A second tap takes the selection to 10 hours: 10 × 100 = 1000, plus 18% tax gives 1180,
        // passed to checkout as 118000.
        recharge.findViewById(R.id.tv_min_sms).performClick();
        recharge.findViewById(R.id.btn_pay).performClick();
        assertEquals(118000L, pay(recharge, "pay_live_1").getLongExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 0));
        waitFor(recharge::isFinishing);
        // The 3 hours owed are paid back from the 10 bought, leaving 7 and no negative credits.
        assertEquals("7", server.record("live_credits", account).get("durationLeft").getAsString());
        assertEquals(0, server.record("live_credits", account).get("negativeCredits").getAsInt());

        AgoraLiveClassesActivity form = Robolectric.buildActivity(AgoraLiveClassesActivity.class,
                AgoraLiveClassesActivity.Launcher.batchIntent(RuntimeEnvironment.getApplication(), "1", "7")).setup().get();
        // The live form must show the new balance of 7 before the title and student count are
        // filled in and going live is allowed.
        waitFor(() -> text(form, R.id.timeLeft).equals("7"));
        ((EditText) form.findViewById(R.id.et_title)).setText("Algebra live");
        ((EditText) form.findViewById(R.id.totalStudents)).setText("30");
        form.findViewById(R.id.goLive).performClick();
        waitFor(form::isFinishing);
        assertEquals("live", server.records("live_sessions").get(0).get("status").getAsString());
    }

    @Test
    public void facultyCannotRecharge() {
        seed("sms_accounts", "tutorId", 5, "smsLeft", 120, "minimumSMS", 500, "perSmsCost", 20, "tax", 18);
        SmsRechargeActivity recharge = open("faculty", false);
        // A faculty session is turned away at once: the screen finishes with the no-permission
        // toast and never asks the server for the SMS account.
        assertTrue(recharge.isFinishing());
        assertEquals(recharge.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("sms_accounts")));
    }
}
