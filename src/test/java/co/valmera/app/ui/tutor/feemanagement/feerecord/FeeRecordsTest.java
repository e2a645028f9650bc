/*
 * Drives the tutor fee screens end to end under Robolectric against the records held by `server`.
 * Tutors, fee settings, batches, students and structures go in through `seed`. Each screen is
 * built from the intent the previous screen started, and the assertions read back what was saved
 * with `server.records`. The helpers share one rhythm: tap a view, let the main looper run, take
 * the next started intent and build it with `open`, which first checks the intent names the
 * expected screen. Every test calls `tutor` first, because `record` and `structure` assume tutor
 * id 5 and the rows it seeds.
 */
package co.valmera.app.ui.tutor.feemanagement.feerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import co.valmera.app.data.model.payments.feerecord.FeeRecord;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.dialogs.datepicker.DatePickerFragment;
import co.valmera.app.ui.common.helpers.dialogs.ConfirmDialog;
import co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting.PaymentsListingActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.PaymentsInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.installments.addedit.AddEditInstallmentActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.studentlist.StudentListActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.notifications.PaymentNotificationsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.structures.StructuresSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.taxdetails.TaxDetailsActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.FeeStructureActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.EditInstallmentActivity;
import co.valmera.app.ui.tutor.feemanagement.structure.installments.StructureInstallmentsActivity;
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.EzCreditSchemesActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.gca.R;

public class FeeRecordsTest extends AppTest {

    /** A premium tutor (id 5) with 18% tax (EzCred as given), a batch of two students and a structure of 10000 in two. */
    private void tutor(int orgEmi, int ezEmi) {
        // The tutor's userId is copied from the first users record on the next line, so the
        // session is set up before the tutor row is seeded.
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", 1, "userId", server.records("users").get(0).get("id"));
        // The fee settings row has id 9, which the settings test reads back by that id. Its
        // notifications start with only the key "1" switched on.
        seed("fee_settings", "id", 9, "tutorId", 5, "tax", 18, "orgEMIAllowed", orgEmi, "ezEMIAvailable", ezEmi,
                "notifications", new Gson().fromJson("{\"1\":1,\"3\":0,\"7\":0}", JsonObject.class));
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        // Both students share batch 7, so a record made for all students covers two of them.
        seed("students", "id", 12, "name", "Ravi Kumar", "batchIds", new Gson().fromJson("[7]", JsonArray.class));
        seed("students", "id", 13, "name", "Meena Iyer", "batchIds", new Gson().fromJson("[7]", JsonArray.class));
        // Structure 4 holds 10000 in two instalments of 5000. These are the amounts the first
        // test's discount and tax figures start from.
        structure(4, 10000, 5000, 5000);
    }

    /**
     * Seeds a fee structure for tutor 5 whose instalments are the given amounts. The first is due
     * on joining with trigger value 0, and instalment i is due i months after joining. So
     * structure(4, 10000, 5000, 5000) gives dues at months 0 and 1. The amounts are not checked
     * against the total here.
     */
    private void structure(int id, int amount, int... instalments) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < instalments.length; i++)
            list.add(new Gson().fromJson(String.format("{\"amount\":%d,\"trigger\":\"%s\",\"triggerValue\":%d}", instalments[i],
                    i == 0 ? "DATE_OF_JOINING" : "NUMBER_OF_MONTHS_AFTER_DOJ", i), JsonObject.class));
        // taxType 2 is the same value the structure form saves when fee excluding tax is chosen,
        // as the structures test asserts.
        seed("fee_structures", "id", id, "tutorId", 5, "name", "Term " + id, "amount", amount, "taxType", 2, "ezEMIAllowed", 0, "instalments", list);
    }

    /**
     * Checks the intent's target before building it. A wrong navigation then fails here with both
     * class names, rather than later with a cast or a missing view.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Polls until the activity has recorded a start and returns it; the one-element array lets the
     * lambda hand the intent out. getNextStartedActivity consumes the start, so two calls in a row
     * return two different starts.
     */
    private static Intent next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A tap, then the main looper's posts (ButterKnife's click debounce lets the next tap through by a post). */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The condition is already true, so only the looper run that waitFor performs is wanted
        // here.
        waitFor(() -> true);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void confirm(FragmentActivity screen) {
        // The confirm dialog is added through the fragment manager and can appear after the tap
        // returns, so the test waits for its tag before pressing the positive button.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG) != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialog.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The record screen up to its instalments: students (all, or those of the rows picked in the student list), name, date,
     * structure, discount.
     */
    private FeeRecordActivity record(String discount, boolean ezCred, int... picked) {
        // A fresh record screen is built on every call, so one test can make several records
        // against the same server.
        FeeRecordActivity record = Robolectric.buildActivity(FeeRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeeRecordActivity.class)).setup().get();
        click(record, R.id.ll_select_student);
        Intent pick = next(record);
        StudentListActivity students = open(StudentListActivity.class, pick);
        // The student list fills asynchronously. Waiting for every seeded student keeps the row
        // positions used below stable.
        waitFor(() -> students.selectMultiItemAdapter.getItemCount() == server.records("students").size());
        // With no rows picked, ll_select selects the whole list. The record then shows a name
        // followed by " and others".
        if (picked.length == 0) click(students, R.id.ll_select);
        for (int row : picked) {
            // Measuring and laying out the list creates the view holders; without it
            // findViewHolderForAdapterPosition returns null.
            students.rv_list.measure(0, 0);
            students.rv_list.layout(0, 0, 1000, 2000);
            students.rv_list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        // option_1 ends the list with a result intent, which is handed back to the record under
        // the intent it was started with.
        shadowOf(students).clickMenuItem(R.id.option_1);
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, shadowOf(students).getResultIntent());
        type(record, R.id.et_transaction_name, "Term fee");
        click(record, R.id.tv_select_date);
        waitFor(() -> record.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG) != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) record.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        // Months are zero-based, so this is 10 January 2026. An instalment due one month after
        // joining then falls on 2026-02-10.
        picker.updateDate(2026, 0, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(record, R.id.ll_select_fee_structure);
        Intent select = next(record);
        // The picker screen is never built. Its list is echoed back with the last entry selected,
        // and the credit test relies on that entry being the structure seeded last.
        ArrayList<?> structures = select.getParcelableArrayListExtra("param_selectable_list");
        shadowOf(record).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("param_selectable_list", select.getParcelableArrayListExtra("param_selectable_list"))
                .putExtra("param_selected_item", (android.os.Parcelable) structures.get(structures.size() - 1)));
        type(record, R.id.et_discount, discount);
        // Only a credit record waits for the settings load; with ezCred false the checkbox is
        // cleared at once.
        if (ezCred) waitFor(() -> record.ezEmiAvailable == 1);   // the EzCred rules read the tutor's fee settings
        record.cbAllowEzCredit.setChecked(ezCred);
        return record;
    }

    @Test
    public void aFeeRecordForAllStudentsGetsItsInstalmentsWithTaxAndDiscountAndIsSaved() {
        tutor(0, -1);
        // A record with nothing chosen is refused at done with a toast, before any screen starts.
        FeeRecordActivity empty = Robolectric.buildActivity(FeeRecordActivity.class).setup().get();
        click(empty, R.id.b_done);
        assertEquals("Select student !!", ShadowToast.getTextOfLatestToast());

        // A discount of 1001 on the 10000 structure leaves 8999 per student.
        FeeRecordActivity record = record("1001", false);
        assertTrue(text(record, R.id.tv_student_name).endsWith(" and others"));
        click(record, R.id.b_done);
        Intent instalments = next(record);
        FeeRecord built = instalments.getParcelableExtra("param_fee_record");
        // Each instalment is its 5000 less a share of the 1001 discount: 4499 and 4500, which add
        // to 8999.
        assertEquals(2, built.getInstalments().size());
        assertEquals(4499, built.getInstalments().get(0).getDiscountedAmount(), 0);   // the discount's odd rupee goes first
        // The second instalment's one-month trigger, counted from the 10 January date.
        assertEquals("2026-02-10", built.getInstalments().get(1).getDueDate());

        PaymentsInstallmentsActivity screen = open(PaymentsInstallmentsActivity.class, instalments);
        // Tax is 18% of the discounted fee: 8999 × 0.18 = 1619.82, and 8999 + 1619.82 = 10618.82.
        assertEquals("₹8999.00", text(screen, R.id.tv_fee_record_discounted_amount));
        assertEquals("₹1619.82", text(screen, R.id.tv_fee_record_tax_value));
        assertEquals("₹10618.82", text(screen, R.id.tv_fee_record_total_fee));
        click(screen, R.id.btn_save_changes);
        // Two students times two instalments gives four transactions, under one user fee per
        // student.
        waitFor(() -> server.records("fee_transactions").size() == 4);
        assertEquals(2, server.records("user_fees").size());
        // Index 1 is the first student's second instalment. It carries the 4500 share, with its
        // due date stored as midnight UTC.
        JsonObject second = server.records("fee_transactions").get(1);
        assertEquals("2026-02-10T00:00:00.000Z", second.get("dueDate").getAsString());
        assertEquals("Term fee", second.get("transactionName").getAsString());
        assertEquals(4500, second.get("discountedAmount").getAsInt());

        // A third student in batch 7, so the list now holds three rows.
        seed("students", "id", 14, "name", "Zoya Khan", "batchIds", new Gson().fromJson("[7]", JsonArray.class));
        FeeRecordActivity picked = record("0", false, 1, 2);   // Ravi and Zoya of Meena, Ravi and Zoya
        assertEquals("Ravi Kumar and others", text(picked, R.id.tv_student_name));
        click(picked, R.id.b_done);
        click(open(PaymentsInstallmentsActivity.class, next(picked)), R.id.btn_save_changes);
        waitFor(() -> server.records("fee_transactions").size() == 8);
        // The new records follow the first four, ordered by student: id 12, then 14. Index 7 is
        // the last instalment of student 14.
        assertEquals(12, server.records("user_fees").get(2).get("studentId").getAsInt());
        assertEquals(14, server.records("user_fees").get(3).get("studentId").getAsInt());
        assertEquals(14, server.records("fee_transactions").get(7).get("studentId").getAsInt());
    }

    /** Instalments in paise that make up the fee are saved; an amount typed from its decimal point reads as nought till then. */
    @Test
    public void instalmentsInPaiseThatMakeUpTheFeeAreSaved() {
        tutor(0, -1);
        // With one picked student, the instalment list holds the structure's two rows, and the
        // save below writes three transactions for that student alone.
        FeeRecordActivity record = record("0", false, 1);
        click(record, R.id.b_done);
        PaymentsInstallmentsActivity screen = open(PaymentsInstallmentsActivity.class, next(record));
        // The instalment adapter is set after the screen starts, so the test waits for it before
        // laying out rows.
        waitFor(() -> screen.adapter != null && screen.adapter.getItemCount() == 2);
        screen.rv_fee_record_instalments.measure(0, 0);
        screen.rv_fee_record_instalments.layout(0, 0, 1000, 2000);
        // The tap goes to the edit control inside row 0, not to the row itself.
        screen.rv_fee_record_instalments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_edit).performClick();
        Intent editing = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddEditInstallmentActivity edit = open(AddEditInstallmentActivity.class, editing);
        // A lone decimal point counts as zero in the running total.
        type(edit, R.id.et_amount, ".");
        assertEquals("Total ₹0.00", text(edit, R.id.tv_total_amount));
        type(edit, R.id.et_amount, "4998.94");
        click(edit, R.id.btn_save);
        // The edit screen's result is delivered by hand to the instalment screen, under the intent
        // it was started with.
        shadowOf(screen).receiveResult(editing, 3631, shadowOf(edit).getResultIntent());

        click(screen, R.id.btn_add_instalment);
        Intent adding = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddEditInstallmentActivity add = open(AddEditInstallmentActivity.class, adding);
        type(add, R.id.et_amount, "1.06");   // 4998.94 + 5000 + 1.06 adds up to 9999.999999999998 in doubles
        click(add, R.id.tv_due_date);
        waitFor(() -> add.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG) != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag(DatePickerFragment.TAG)).getDialog();
        // Month 2 is March, shown below as 2026-03-10.
        picker.updateDate(2026, 2, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits until the picked date reaches the field before saving the new instalment.
        waitFor(() -> text(add, R.id.tv_due_date).equals("2026-03-10"));
        click(add, R.id.btn_save);
        shadowOf(screen).receiveResult(adding, 3630, shadowOf(add).getResultIntent());
        // The save goes through even though the doubles sum to just under 10000, so the total
        // check tolerates that rounding.
        click(screen, R.id.btn_save_changes);
        waitFor(() -> server.records("fee_transactions").size() == 3);
        // Index 2 is the added instalment, and its 1.06 comes back unchanged.
        assertEquals(1.06, server.records("fee_transactions").get(2).get("discountedAmount").getAsDouble(), 0);
    }

    @Test
    public void theListingRemindsAndEditsForTutorsAndPaysForStudents() {
        tutor(0, -1);
        // A 2000 fee for student 12, paid in two unpaid, active 1000 instalments due 10 January
        // and 10 February 2026.
        JsonObject made = seed("user_fees", "tutorId", 5, "studentId", 12, "studentName", "Ravi Kumar", "name", "Term fee", "discountedAmount", 2000, "taxType", 0);
        for (int i = 1; i <= 2; i++)
            seed("fee_transactions", "userFeeId", made.get("id"), "tutorId", 5, "studentId", 12, "student", new Gson().fromJson("{\"name\":\"Ravi Kumar\"}", JsonObject.class),
                    "transactionName", "Term fee", "instalmentNumber", i, "discountedAmount", 1000, "taxType", 0, "dueDate", "2026-0" + i + "-10T00:00:00.000Z", "isActive", 1, "isPaid", 0);
        ArrayList<FeeTransaction> rows = new ArrayList<>();
        // The listing takes its rows through the intent, converted from the seeded JSON records.
        for (JsonObject t : server.records("fee_transactions")) rows.add(new Gson().fromJson(t, FeeTransaction.class));
        PaymentsListingActivity listing = Robolectric.buildActivity(PaymentsListingActivity.class,
                PaymentsListingActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(), 0, "Term fee", rows)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = listing.findViewById(R.id.rvInstalments);
        assertEquals(2, list.getAdapter().getItemCount());
        // Laying out the list creates the view holders the row taps need.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With row 0 selected, the reminder action writes exactly one fee_reminders record.
        listing.getTvSendReminder().performClick();
        waitFor(() -> server.records("fee_reminders").size() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The edit action opens the instalment screen for this fee, started for a result.
        listing.getLlEdit().performClick();
        PaymentsInstallmentsActivity edit = open(PaymentsInstallmentsActivity.class, shadowOf(listing).getNextStartedActivityForResult().intent);
        waitFor(() -> edit.adapter != null && edit.adapter.getItemCount() == 2);
        // option_1, once confirmed, removes the user fee and both of its transactions.
        shadowOf(edit).clickMenuItem(R.id.option_1);
        confirm(edit);
        waitFor(() -> server.records("user_fees").isEmpty() && server.records("fee_transactions").isEmpty());

        // The session is replaced with session(1, …). The same rows are then opened with 1 in
        // place of 0, where paying for row 1 starts the pay screen.
        session(1, "Ravi Kumar").commit();
        PaymentsListingActivity mine = Robolectric.buildActivity(PaymentsListingActivity.class,
                PaymentsListingActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(), 1, "Term fee", rows)).setup().get();
        androidx.recyclerview.widget.RecyclerView own = mine.findViewById(R.id.rvInstalments);
        own.measure(0, 0);
        own.layout(0, 0, 1000, 2000);
        own.findViewHolderForAdapterPosition(1).itemView.performClick();
        mine.getTvPayFees().performClick();
        assertEquals(PayFeeActivity.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void structuresAreListedMadeWithTheirInstalmentsEditedAndDeleted() {
        tutor(0, -1);
        StructuresSettingsActivity structures = open(StructuresSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), StructuresSettingsActivity.class));
        // The list holds only the seeded structure 4 at first.
        waitFor(() -> structures.adapter.getItemCount() == 1);
        click(structures, R.id.btn_add_structure);
        FeeStructureActivity form = open(FeeStructureActivity.class, shadowOf(structures).getNextStartedActivityForResult().intent);
        waitFor(() -> form.taxOptionsDialog != null);
        // Creating instalments with no template name is refused with a toast.
        click(form, R.id.btn_create_installments);
        assertEquals("Please enter a valid template name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_template_name, "Annual");
        type(form, R.id.et_fee_amount, "12000");
        type(form, R.id.et_num_installments, "3");
        form.taxOptionsDialog.findViewById(R.id.radio_btn_fee_excluding_tax).performClick();
        // Excluding tax adds 18% on top: 12000 × 1.18 = 14160.0.
        assertEquals("14160.0", text(form, R.id.tv_total_amount));
        click(form, R.id.btn_create_installments);
        StructureInstallmentsActivity instalments = open(StructureInstallmentsActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
        android.widget.ListView rows = instalments.findViewById(R.id.lv_installments);
        // Three equal rows of 4000.
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(null, 2, 2);
        Intent editing = shadowOf(instalments).getNextStartedActivityForResult().intent;
        EditInstallmentActivity edit = open(EditInstallmentActivity.class, editing);
        // 18% of 4000 is 720.00. At 5000 the row totals 5000 + 900 = 5900.00.
        assertEquals("720.00", text(edit, R.id.tv_tax_amount));
        type(edit, R.id.et_fee_amount, "5000");
        assertEquals("5900.00", text(edit, R.id.tv_total_amount));
        shadowOf(edit).clickMenuItem(R.id.option_1);
        shadowOf(instalments).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        click(instalments, R.id.btn_save);
        assertEquals(1, server.records("fee_structures").size());   // 4000 + 4000 + 5000 is not 12000
        // The same edit screen is reused to set the row back to 4000. The rows then sum to 12000
        // and the save goes through.
        type(edit, R.id.et_fee_amount, "4000");
        shadowOf(edit).clickMenuItem(R.id.option_1);
        shadowOf(instalments).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        click(instalments, R.id.btn_save);
        waitFor(() -> server.records("fee_structures").size() == 2);
        assertEquals("Annual", server.records("fee_structures").get(1).get("name").getAsString());
        // taxType 2 is what the excluding-tax choice saves.
        assertEquals(2, server.records("fee_structures").get(1).get("taxType").getAsInt());

        // Deletes the seeded structure id 4 through its confirm dialog, leaving only the new one.
        structures.confirmDelete(4, 0);
        confirm(structures);
        waitFor(() -> server.records("fee_structures").size() == 1);
    }

    /** Instalments in rupees and paise that add up to the fee are saved; a lone "." is no amount. */
    @Test
    public void instalmentsWithPaiseThatAddUpToTheFeeAreSaved() {
        tutor(0, -1);
        StructuresSettingsActivity structures = open(StructuresSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(), StructuresSettingsActivity.class));
        waitFor(() -> structures.adapter.getItemCount() == 1);
        click(structures, R.id.btn_add_structure);
        FeeStructureActivity form = open(FeeStructureActivity.class, shadowOf(structures).getNextStartedActivityForResult().intent);
        waitFor(() -> form.taxOptionsDialog != null);
        type(form, R.id.et_template_name, "Monthly");
        type(form, R.id.et_fee_amount, "100");
        type(form, R.id.et_num_installments, "3");
        form.taxOptionsDialog.findViewById(R.id.radio_btn_fee_excluding_tax).performClick();
        click(form, R.id.btn_create_installments);
        StructureInstallmentsActivity instalments = open(StructureInstallmentsActivity.class, shadowOf(form).getNextStartedActivityForResult().intent);
        android.widget.ListView rows = instalments.findViewById(R.id.lv_installments);
        // 33.4 + 33.3 + 33.3 = 100, the fee typed above.
        String[] amounts = {"33.4", "33.3", "33.3"};
        for (int i = 0; i < amounts.length; i++) {
            rows.performItemClick(null, i, i);
            Intent editing = shadowOf(instalments).getNextStartedActivityForResult().intent;
            EditInstallmentActivity edit = open(EditInstallmentActivity.class, editing);
            // A lone "." is refused with a toast before the real amount is typed on the same
            // screen.
            type(edit, R.id.et_fee_amount, ".");
            shadowOf(edit).clickMenuItem(R.id.option_1);
            assertEquals("Check fee amount!!", ShadowToast.getTextOfLatestToast());
            type(edit, R.id.et_fee_amount, amounts[i]);
            shadowOf(edit).clickMenuItem(R.id.option_1);
            shadowOf(instalments).receiveResult(editing, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        }
        click(instalments, R.id.btn_save);
        waitFor(() -> server.records("fee_structures").size() == 2);
        assertEquals("Monthly", server.records("fee_structures").get(1).get("name").getAsString());
        // The first instalment keeps its paise when saved.
        assertEquals(33.4, server.records("fee_structures").get(1).getAsJsonArray("instalments").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
    }

    @Test
    public void paymentSettingsSaveTaxDetailsAndReminderDays() {
        tutor(0, -1);
        // The tutor id arrives as an extra, not from the session.
        PaymentSettingsActivity settings = open(PaymentSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentSettingsActivity.class).putExtra("PARAM_CURRENT_TUTOR_ID", 5));
        // The tap is retried inside the wait until a start is recorded, so the test does not
        // depend on when the screen begins to respond. peekNextStartedActivity leaves that start
        // for next to take.
        waitFor(() -> {
            click(settings, R.id.tv_tax_details);
            return shadowOf(settings).peekNextStartedActivity() != null;
        });
        TaxDetailsActivity tax = open(TaxDetailsActivity.class, next(settings));
        // The seeded tax 18 is shown as a float.
        assertEquals("18.0", text(tax, R.id.et_tax));
        type(tax, R.id.et_tax, ".");
        shadowOf(tax).clickMenuItem(R.id.option_1);
        assertEquals("Invalid tax value", ShadowToast.getTextOfLatestToast());
        // An invalid value keeps the screen open, so the corrected value is typed on the same
        // screen.
        assertFalse(tax.isFinishing());
        type(tax, R.id.et_tax, "12");
        type(tax, R.id.et_gstin, "27ABCDE1234F1Z5");
        shadowOf(tax).clickMenuItem(R.id.option_1);
        // Both the new tax and the GSTIN are written to fee settings row 9.
        waitFor(() -> server.record("fee_settings", 9).get("tax").getAsFloat() == 12f);
        assertEquals("27ABCDE1234F1Z5", server.record("fee_settings", 9).get("gstNumber").getAsString());

        click(settings, R.id.tv_notifications);
        PaymentNotificationsActivity reminders = open(PaymentNotificationsActivity.class, next(settings));
        // Only the one-day reminder was seeded on.
        assertTrue(reminders.checkbox_one_day.isChecked());
        reminders.checkbox_seven_day.setChecked(true);
        shadowOf(reminders).clickMenuItem(R.id.option_1);
        // Saving writes the seven-day choice into the notifications object under key "7".
        waitFor(() -> server.record("fee_settings", 9).getAsJsonObject("notifications").get("7").getAsInt() == 1);
    }

    @Test
    public void ezCredNeedsAFeeOf15000InOneInstalmentTheSwitchOnAndBankDetails() {
        // Credit EMI is allowed (orgEMIAllowed 1) but not yet switched on (ezEMIAvailable 0).
        tutor(1, 0);
        seed("ezcred_schemes", "name", "3 months, no cost", "details", "3 EMIs");
        FeeRecordActivity off = Robolectric.buildActivity(FeeRecordActivity.class).setup().get();
        // The record screen loads ezEmiAvailable from the settings; the status tap waits for that
        // value.
        waitFor(() -> off.ezEmiAvailable == 0);
        off.tvEzCredStatus.performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive)).performClick();
        // Confirming the status dialog switches ezEMIAvailable on in fee settings row 9.
        waitFor(() -> server.record("fee_settings", 9).get("ezEMIAvailable").getAsInt() == 1);
        off.tvEmiSchemes.performClick();
        EzCreditSchemesActivity schemes = open(EzCreditSchemesActivity.class, next(off));
        // The schemes screen lists the single seeded scheme.
        waitFor(() -> schemes.getAdapter().getItemCount() == 1);

        // Structure 4 totals 10000, under the 15000 minimum.
        FeeRecordActivity small = record("0", true);
        click(small, R.id.b_done);
        assertEquals("EzCred not applicable for fees less than 15,000/-", ShadowToast.getTextOfLatestToast());
        // Seeded last, structure 6 is the one record picks. Its 20000 passes the minimum, but it
        // has two instalments.
        structure(6, 20000, 10000, 10000);
        FeeRecordActivity two = record("0", true);
        click(two, R.id.b_done);
        assertEquals("EzCred applicable only if number of installment is 1", ShadowToast.getTextOfLatestToast());
        // 20000 in one instalment meets both rules, so the record is built with ezEMIActive 1.
        structure(8, 20000, 20000);
        FeeRecordActivity one = record("0", true);
        click(one, R.id.b_done);
        Intent instalments = next(one);
        assertEquals(1, ((FeeRecord) instalments.getParcelableExtra("param_fee_record")).getEzEMIActive());

        PaymentsInstallmentsActivity noBank = open(PaymentsInstallmentsActivity.class, instalments);
        // Without bank details, the save stops at a dialog and writes nothing.
        click(noBank, R.id.btn_save_changes);
        waitFor(() -> {
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_title);
            return title != null && "Bank details missing".contentEquals(title.getText());
        });
        assertTrue(server.records("user_fees").isEmpty());
        // Once bank details are seeded, the same screen saves a user fee for each of the two
        // students.
        seed("bank_details", "tutorId", 5, "accountNumber", "0012345678");
        click(noBank, R.id.btn_save_changes);
        waitFor(() -> server.records("user_fees").size() == 2);
    }
}
