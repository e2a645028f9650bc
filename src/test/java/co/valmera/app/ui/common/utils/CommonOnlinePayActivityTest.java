/*
 * Checks that the payment screen refuses to open a checkout when its Intent carries an amount
 * without the id that goes with it. It finishes during setup with RESULT_CANCELED and shows an
 * error toast.
 */
package co.valmera.app.ui.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;

public class CommonOnlinePayActivityTest extends AppTest {

    @Test
    public void withoutTheAmountAndItsIdNoCheckoutOpens() {
        session(2, "Meena Kumar").commit();
        // Only PARAM_AMOUNT is put on the Intent.
        CommonOnlinePayActivity pay = Robolectric.buildActivity(CommonOnlinePayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommonOnlinePayActivity.class).putExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 50000L))
                .setup().get();
        // There is no wait, because the screen has already closed itself by the time setup
        // returns.
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertEquals("Error loading!! Try again", ShadowToast.getTextOfLatestToast());
    }
}
