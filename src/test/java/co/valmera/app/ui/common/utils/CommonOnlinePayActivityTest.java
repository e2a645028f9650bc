/*
 * Checks the online payment screen's two outcomes under Robolectric. Opened with an amount but no
 * id, it finishes at once as cancelled, shows an error toast and opens no checkout. Opened with
 * the extras a course detail gives, a checkout queued to succeed makes it return RESULT_OK with
 * the amount and the payment id, even when the org details stored for the session carry no code.
 */
package co.valmera.app.ui.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;

public class CommonOnlinePayActivityTest extends AppTest {

    @Test
    public void withoutTheAmountAndItsIdNoCheckoutOpens() {
        session(2, "Meena Kumar").commit();
        // Only the amount is passed, without PARAM_ID, so the screen must not open a checkout.
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonOnlinePayActivity.class).putExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 50000L))
                .setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("Error loading!! Try again", ShadowToast.getTextOfLatestToast());
    }

    /** A course bought on its detail (the extras that screen gives) is returned paid though the org's details have no code. */
    @Test
    public void aPaidCourseIsReturnedWhenTheOrgHasNoCode() {
        session(1, "Ravi Kumar").putString("PREF_KEY_ORG_DETAILS_JSON", "{\"id\":1,\"name\":\"Valmera Classes\"}").commit();
        // Queues a successful result with payment id pay_5 for the next checkout the screen opens.
        Checkout.completeNextPaymentForTest("pay_5");
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonOnlinePayActivity.class).putExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 800L)
                        .putExtra(CommonOnlinePayActivity.PARAM_ID, "3").putExtra(CommonOnlinePayActivity.PARAM_ID_LABEL, "courseId")
                        .putExtra(CommonOnlinePayActivity.PARAM_COURSE_ID, "3").putExtra(CommonOnlinePayActivity.PARAM_COURSE_NAME, "JEE Physics"))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();   // the checkout answers on the main looper
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The result carries back the amount asked for, 800, and the id of the queued payment.
        assertEquals(800L, shadowOf(pay).getResultIntent().getLongExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 0));
        assertEquals("pay_5", shadowOf(pay).getResultIntent().getStringExtra(CommonOnlinePayActivity.PARAM_RAZORPAY_ID));
        assertTrue(pay.isFinishing());
    }
}
