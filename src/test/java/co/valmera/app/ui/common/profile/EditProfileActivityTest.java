/*
 * Opens the edit screen from the profile tab's edit button on the home screen. It checks that a
 * too-short name blocks saving, then saves the profile and the tutor's bank details. The
 * assertions read both server records directly.
 */
package co.valmera.app.ui.common.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.gca.R;

public class EditProfileActivityTest extends AppTest {

    @Test
    public void theProfileTabsEditEntrySavesTheProfileAndTheTutorsBankDetails() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        int userId = server.records("users").get(0).get("id").getAsInt();
        // Seeding a profile tab for this user type is what makes the home screen show the edit
        // button.
        seed("home_tabs", "userType", 3, "screen", "SCREEN_PROFILE", "name", "Profile");
        int bankId = seed("bank_details", "tutorId", 5, "beneficiaryName", "Asha Rao").get("id").getAsInt();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.findViewById(R.id.b_edit_profile) != null);
        home.findViewById(R.id.b_edit_profile).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());

        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        // The beneficiary name comes from the seeded bank record. It is shown but locked, while
        // the account number stays editable.
        waitFor(() -> "Asha Rao".equals(edit.et_beneficiary_name.getText().toString()));
        assertFalse(edit.et_beneficiary_name.isEnabled());
        assertTrue(edit.et_account_no.isEnabled());
        edit.et_name.setText("As");
        shadowOf(edit).clickMenuItem(R.id.option_1);
        assertNotNull(edit.et_name.getError());
        // A two-letter name sets a field error, and no update request is sent for the user.
        assertFalse(server.requests().contains("PUT /users/" + userId));

        edit.et_name.setText("Asha Rao");
        edit.et_bio.setText("Physics teacher");
        edit.et_account_no.setText("123456789");
        edit.et_ifsc_code.setText("hdfc0001");
        shadowOf(edit).clickMenuItem(R.id.option_1);
        waitFor(edit::isFinishing);
        assertEquals("Physics teacher", server.record("users", userId).get("bio").getAsString());
        JsonObject bank = server.record("bank_details", bankId);
        assertEquals("123456789", bank.get("accountNumber").getAsString());
        // The IFSC code is saved in upper case even though it was typed in lower case.
        assertEquals("HDFC0001", bank.get("ifscCode").getAsString());
    }
}
