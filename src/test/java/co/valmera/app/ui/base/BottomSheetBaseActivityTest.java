/*
 * Sends a deep link through DeeplinkRouter into BottomSheetBaseActivity and follows the sign-up
 * sheet it shows. The model names the bottom-sheet screen, and paramOne names the sheet, which the
 * host adds under that same tag. Entering a mobile number and pressing continue must start
 * LoginBottomSheetActivity with a new DeeplinkModel carrying the prefilled mode and the number,
 * and must finish the host.
 */
package co.valmera.app.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.loginV2.LoginBottomSheetActivity;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

public class BottomSheetBaseActivityTest extends AppTest {

    @Test
    public void aSignUpLinkOpensTheSignUpSheetWhichGoesOnToTheLoginSheet() {
        DeeplinkModel signUp = new DeeplinkModel();
        signUp.setScreen("UTIL_BOTTOM_SHEET");
        signUp.setParamOne("signup");
        // createDeeplinkIntent builds the launch intent from the model, so the host receives the
        // same extras a tapped link would give it.
        Intent intent = DeeplinkRouter.createDeeplinkIntent(RuntimeEnvironment.getApplication(), signUp);
        BottomSheetBaseActivity host = Robolectric.buildActivity(BottomSheetBaseActivity.class, intent).setup().get();
        // Lets queued work run so the sheet fragment is attached before it is looked up by tag.
        waitFor(() -> true);

        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("signup"));
        assertEquals(View.VISIBLE, host.findViewById(R.id.et_sheet_mobile).getVisibility());
        ((EditText) host.findViewById(R.id.et_sheet_mobile)).setText("9876544444");
        host.findViewById(R.id.btn_sheet_continue).performClick();

        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginBottomSheetActivity.class.getName(), login.getComponent().getClassName());
        // The typed number travels in paramTwo of the forwarded model, not as a separate intent
        // extra.
        DeeplinkModel model = login.getParcelableExtra("DEEPLINK_MODEL");
        assertEquals("continue_with_prefilled", model.getParamOne());
        assertEquals("9876544444", model.getParamTwo());
        assertTrue(host.isFinishing());
    }
}
