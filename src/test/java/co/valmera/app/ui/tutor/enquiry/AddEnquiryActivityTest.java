/*
 * Checks adding an enquiry and choosing who its lead is assigned to. openForm logs in tutor 5,
 * seeds two premium tutors, and returns the EnquiryDetailsFragment that AddEnquiryActivity shows.
 * The static helpers tap, error and pickAt1030 drive views, read the snackbar and work the date
 * and time pickers; EnquiriesActivityTest reuses tap. Results from the lead picker and the contact
 * picker are fed straight to the form's onActivityResult. The last test checks that only a
 * premium-type owner can add a person from the picker, and that the new person then appears in the
 * picker's list.
 */
package co.valmera.app.ui.tutor.enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import co.valmera.app.data.model.contact.ContactModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryActivity;
import co.valmera.app.ui.tutor.enquiry.create.AssignLeadActivity;
import co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment;
import co.valmera.gca.R;

public class AddEnquiryActivityTest extends AppTest {

    /** The list's add (openAddEnquiry) for a logged-in tutor (tutor id 5) who can assign leads to Dev Rao. */
    private EnquiryDetailsFragment openForm() {
        // Both tutors are premium and are the two people the lead picker lists later; Dev Rao, id
        // 6, is the second.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", 1);
        seed("tutors", "id", 6, "name", "Dev Rao", "premiumStatus", 1);
        AddEnquiryActivity add = Robolectric.buildActivity(AddEnquiryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEnquiryActivity.class)).setup().get();
        // The form lives in a fragment found by its TAG; the tests act on the fragment's fields,
        // and the activity is reached through requireActivity.
        return (EnquiryDetailsFragment) add.getSupportFragmentManager().findFragmentByTag(EnquiryDetailsFragment.TAG);
    }

    /** A tap, then the main looper's posts: ButterKnife takes one click until its posted re-enable runs. */
    static void tap(android.view.View view) {
        view.performClick();
        // Idling after every click also runs posted work that shows dialogs and snackbars, so the
        // next assertion sees them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(BaseActivity screen) {
        // Validation failures appear in the activity's snackbar, and this reads the text of its
        // standard material text view.
        return ((TextView) screen.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Picks that many days ahead at 10:30 in the date and time pickers the tapped view opens. */
    static void pickAt1030(int daysAhead) {
        // The tapped view's date dialog appears only after the looper runs, and confirming the
        // date is what opens the time dialog. Each getLatestDialog call therefore comes after an
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        // The calendar starts at now and moves forward by daysAhead days, so 1 gives the next day
        // at 10:30, a follow-up in the future.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, daysAhead);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEnquiryIsAddedWithItsLeadAndFirstFollowup() {
        EnquiryDetailsFragment form = openForm();
        AddEnquiryActivity add = (AddEnquiryActivity) form.requireActivity();
        // Done is checked in a fixed order: the lead is checked first, before the fields are
        // filled, and the follow-up date only once a lead is set.
        tap(form.b_done);
        assertEquals("Select Person to Assign Lead !!", error(add));

        tap(form.iv_add_lead);
        Intent pick = shadowOf(add).getNextStartedActivity();
        // When opened from the form, the picker gets PARAM_TYPE 1.
        assertEquals(1, pick.getIntExtra("PARAM_TYPE", 0));
        AssignLeadActivity picker = Robolectric.buildActivity(AssignLeadActivity.class, pick).setup().get();
        waitFor(() -> picker.items.size() == 2);
        // Items load from the server, so the test waits for both tutors. Index 1 is Dev Rao, whose
        // name then fills the form's "To :" label.
        picker.selectorFragment.setSelectedItem(picker.items.get(1));
        tap(picker.selectorFragment.requireView().findViewById(R.id.b_done));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is passed to the form fragment directly, because the fragment is the
        // one that handles it.
        form.onActivityResult(123, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("To : Dev Rao", form.tv_lead.getText().toString());

        form.et_name.setText("Kiran Das");
        form.et_phone.setText("9876500011");
        form.et_subject.setText("Physics XI");
        // Spinner position 1 is saved as the "call" follow-up type checked below.
        form.spinner_followup_type.setSelection(1);
        tap(form.b_done);
        assertEquals("Select followup date !!", error(add));
        tap(form.tv_select_date);
        pickAt1030(1);
        tap(form.b_done);

        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A new enquiry is saved with the logged-in tutor's id, status "open", and the picked
        // tutor's id as the string "6".
        JsonObject saved = server.record("enquiries", 1);
        assertEquals("Kiran Das", saved.get("name").getAsString());
        assertEquals(5, saved.get("tutorId").getAsInt());
        assertEquals("open", saved.get("status").getAsString());
        assertEquals("6", saved.get("assignedLead").getAsString());
        assertEquals("call", saved.get("recentFollowUpType").getAsString());
        JsonObject followup = server.records("enquiry_activities").get(0);
        assertEquals(1, followup.get("enquiryId").getAsInt());
        assertEquals("created", followup.get("status").getAsString());
        // The first follow-up is saved as a "created" activity of enquiry 1. Its end time equals
        // the enquiry's recentFollowUpTime, so both come from the one picked date and time.
        assertEquals(saved.get("recentFollowUpTime"), followup.get("endTime"));
    }

    @Test
    public void thePickedContactFillsTheMobileWithoutTheCountryCode() {
        EnquiryDetailsFragment form = openForm();
        tap(form.iv_pick_contact);
        // The contact picker is checked by class name only; its result is then built by hand.
        assertEquals("co.valmera.app.ui.common.pickcontact.PickContactActivity",
                shadowOf(form.requireActivity()).getNextStartedActivity().getComponent().getClassName());

        ArrayList<ContactModel> picked = new ArrayList<>();
        picked.add(new ContactModel("Ravi", "+919812345678"));
        // A picked contact's "+91" is removed, so "+919812345678" fills the field as "9812345678".
        form.onActivityResult(671, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("param_selected_contacts", picked));
        assertEquals("9812345678", form.et_phone.getText().toString());
    }

    /** Owners may add a person (a tutor of the institute, no batch), whom the picker then lists to assign the lead to. */
    @Test
    public void onlyOwnersAddPeopleToAssignLeadsTo() {
        // The premium type "faculty" is stored in the session preferences, and the first picker
        // built from it shows no option_1.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "faculty").commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", 1);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AssignLeadActivity.class).putExtra("PARAM_TYPE", 1);
        AssignLeadActivity faculty = Robolectric.buildActivity(AssignLeadActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((androidx.appcompat.widget.Toolbar) faculty.findViewById(R.id.toolbar)).getMenu().findItem(R.id.option_1));

        // The value is changed in the same preference file the session wrote, so the second
        // picker, built from the same intent, reads "premium" and shows "Add New".
        RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", 0).edit().putString("PREF_KEY_PREMIUM_TYPE", "premium").commit();
        AssignLeadActivity owner = Robolectric.buildActivity(AssignLeadActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add New", ((androidx.appcompat.widget.Toolbar) owner.findViewById(R.id.toolbar)).getMenu().findItem(R.id.option_1).getTitle().toString());
        shadowOf(owner).clickMenuItem(R.id.option_1);
        Intent add = shadowOf(owner).getNextStartedActivity();
        assertEquals(CownerDetailsActivity.class.getName(), add.getComponent().getClassName());
        // The add action starts CownerDetailsActivity with this param_cowner_type value, and the
        // test drives that screen with the intent as given.
        assertEquals(84, add.getIntExtra("param_cowner_type", 0));

        // Before anyone is added, the picker lists only Asha Rao, the logged-in tutor.
        waitFor(() -> owner.items.size() == 1);
        CownerDetailsActivity person = Robolectric.buildActivity(CownerDetailsActivity.class, add).setup().get();
        ((EditText) person.findViewById(R.id.et_cowner_name)).setText("Pallavi Shetty");
        ((EditText) person.findViewById(R.id.et_cowner_mobile)).setText("9845067890");
        tap(person.findViewById(R.id.b_save_cowner));
        waitFor(person::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(person).getResultCode());
        // The added person is saved as a second tutors record with premiumType "faculty", and no
        // faculties record is made.
        assertEquals("faculty", server.records("tutors").get(1).get("premiumType").getAsString());
        assertTrue(server.records("faculties").isEmpty());
        // Handing the result back makes the picker reload, and the new person becomes item 1,
        // whose name is returned as param_selected_item.
        shadowOf(owner).receiveResult(add, Activity.RESULT_OK, shadowOf(person).getResultIntent());
        waitFor(() -> owner.items.size() == 2);
        owner.selectorFragment.setSelectedItem(owner.items.get(1));
        tap(owner.selectorFragment.requireView().findViewById(R.id.b_done));
        assertEquals("Pallavi Shetty", ((Selectable) shadowOf(owner).getResultIntent().getParcelableExtra("param_selected_item")).getItemName());
    }
}
