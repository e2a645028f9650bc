/*
 * Exercises the fee screens against the test server. Tutors see the unpaid, upcoming, paid and
 * students tabs with their totals, send reminders, record cash payments, download receipts and
 * name caretakers, while a student pays a due through checkout. tutor() seeds the session, one or
 * more tutors with their premium status and an 18 percent tax setting. fee() seeds one instalment
 * from fixed defaults plus the test's overrides. fromDrawer() reaches the payments screen the way
 * the home drawer does, and started() picks one screen's intent out of those started for result.
 */
package co.valmera.app.ui.tutor.feemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.batchdetails.students.BatchStudentsAdapter;
import co.valmera.app.ui.tutor.feemanagement.downloadreceipt.DownloadPaymentReceiptService;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment;
import co.valmera.app.ui.tutor.feemanagement.recordpayment.RecordPaymentActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.caretaker.CaretakerSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.ui.tutor.home.HomeActivity;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DownloadManager;
import co.valmera.gca.R;

public class PaymentsActivityTest extends AppTest {
    /**
     * A due date of PAST puts an instalment among unpaid dues, and FUTURE puts it among upcoming
     * ones.
     */
    private static final String PAST = "2026-01-05T10:00:00.000Z", FUTURE = "2099-01-05T10:00:00.000Z";

    /**
     * Only the first status belongs to tutor 5, the logged-in one; each further status creates
     * tutor 5+i, which lists tutor 5 in its caretakerIds.
     */
    private void tutor(int... premiumStatuses) {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).commit();
        seed("tutors", "id", 5, "name", "Asha Rao", "premiumStatus", premiumStatuses[0]);
        for (int i = 1; i < premiumStatuses.length; i++)
            seed("tutors", "id", 5 + i, "name", "Tutor " + i, "premiumStatus", premiumStatuses[i], "caretakerIds", server.record("tutors", 5).get("id"));
        seed("fee_settings", "tutorId", 5, "tax", 18);
    }

    /** An instalment of Ravi's Physics XI fee (1000 plus 18% tax), the fields given last overriding. */
    private JsonObject fee(Object... fields) {
        JsonObject student = new JsonObject();
        student.addProperty("name", "Ravi Kumar");
        Object[] all = {"userFeeId", 3, "tutorId", 5, "studentId", 12, "studentName", "Ravi Kumar", "student", student, "batchId", 7,
                "transactionName", "Physics XI", "instalmentNumber", 1, "discountedAmount", 1000, "taxType", 2, "taxValue", 18,
                "dueDate", PAST, "isActive", 1, "isPaid", 0, "ezEMIActive", 0};
        // The overrides are appended after the defaults, so a key the caller passes appears twice,
        // with the caller's value last.
        Object[] merged = new Object[all.length + fields.length];
        System.arraycopy(all, 0, merged, 0, all.length);
        System.arraycopy(fields, 0, merged, all.length, fields.length);
        return seed("fee_transactions", merged);
    }

    /** The payments screen as the tutor home's drawer opens it. */
    private PaymentsActivity fromDrawer() {
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.openPayments();
        Intent next = shadowOf(home).getNextStartedActivity();
        while (next.getComponent() == null) next = shadowOf(home).getNextStartedActivity();
        return open(next);
    }

    private static PaymentsActivity open(Intent intent) {
        // Asserting the target class here makes a wrong drawer route fail plainly instead of
        // building the wrong screen.
        assertEquals(PaymentsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static Intent started(Activity screen, String target) {
        ShadowActivity.IntentForResult next;
        // Each intent is consumed as it is checked, so those before the match are dropped; null
        // means no such screen was started.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null)
            if (target.equals(next.intent.getComponent().getClassName())) return next.intent;
        return null;
    }

    @Test
    public void aPremiumTutorSeesTheFeeTabsWithTheDuesTotalAndAddsARecord() {
        tutor(1);
        fee("id", 1);
        fee("id", 2, "dueDate", FUTURE);
        PaymentsActivity payments = fromDrawer();
        // Only the instalment due in the past is unpaid; the future one goes to the upcoming tab.
        waitFor(() -> payments.unpaidFragment != null && payments.unpaidFragment.adapter.getItemCount() == 1);
        assertEquals(4, payments.pagerAdapter.getCount());
        // 1000 plus 18 percent tax, 180, gives 1180, shown with a thousands separator.
        waitFor(() -> text(payments.unpaidFragment.tv_total_amount).equals("1,180"));
        waitFor(() -> payments.upcomingFragment.transactionAdapter.getItemCount() == 1);

        shadowOf(payments).clickMenuItem(R.id.item_add);
        assertTrue(started(payments, "co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity") != null);
    }

    @Test
    public void theFeesModuleNeedsAPremiumTutor() {
        tutor(0);
        // With premium status 0 the screen finishes at once with a toast instead of showing fees.
        PaymentsActivity alone = fromDrawer();
        waitFor(alone::isFinishing);
        assertEquals("Premium only access", ShadowToast.getTextOfLatestToast());

        // Clearing the server drops the first scenario's data so the second seeding starts empty.
        server.clear();
        tutor(0, 1, 0);   // the caretaker list keeps the premium tutor only, and views as them
        PaymentsActivity caretaker = fromDrawer();
        waitFor(() -> caretaker.selectedTutor != null);
        // Tutors 6 and 7 both name tutor 5 as caretaker, but only tutor 6 has premium status, so
        // the list has one entry and it is the selected tutor.
        assertEquals(1, caretaker.caretakerAdapter.getItemCount());
        assertEquals(6, caretaker.selectedTutor.getTutorId());
        assertEquals(View.VISIBLE, caretaker.cv_tutors.getVisibility());
    }

    @Test
    public void aTutorRemindsOfAnActiveDueOnly() {
        tutor(1);
        fee("id", 1);
        fee("id", 2, "isActive", 0);
        PaymentsActivity payments = fromDrawer();
        waitFor(() -> payments.unpaidFragment != null && payments.unpaidFragment.adapter.getItemCount() == 2);
        // Row 1 is the inactive instalment, so a reminder only toasts; row 0, the active one,
        // creates a reminder for transaction 1.
        payments.unpaidFragment.onItemClicked(payments.unpaidFragment.adapter.transactions.get(1));
        payments.unpaidFragment.tvSendReminder.performClick();
        assertEquals("Make Instalment active first !!", ShadowToast.getTextOfLatestToast());
        payments.unpaidFragment.onItemClicked(payments.unpaidFragment.adapter.transactions.get(0));
        payments.unpaidFragment.tvSendReminder.performClick();
        waitFor(() -> server.records("fee_reminders").size() == 1);
        assertEquals(1, server.records("fee_reminders").get(0).get("transactionId").getAsInt());
    }

    @Test
    public void aStudentPaysADueOnlyWhenTheCheckoutCompletes() throws Exception {
        session(1, "Ravi Kumar").putInt("PREF_KEY_STUDENT_ID", 12).commit();
        fee("id", 1, "ezEMIActive", 1);
        // Fee 2 belongs to another student and is not listed, while fee 3 is listed though
        // inactive, giving the two rows.
        fee("id", 2, "studentId", 13);
        fee("id", 3, "isActive", 0);
        PaymentsActivity payments = open(new Intent(RuntimeEnvironment.getApplication(), PaymentsActivity.class));   // openPayments' intent
        waitFor(() -> payments.unpaidFragment.adapter.getItemCount() == 2);
        payments.unpaidFragment.onItemClicked(payments.unpaidFragment.adapter.transactions.get(1));
        // For the inactive instalment the EMI option is hidden and paying is refused with a toast.
        assertEquals(View.GONE, payments.unpaidFragment.llPayFeesWithEzCred.getVisibility());
        payments.unpaidFragment.tvPayFees.performClick();
        assertEquals("You can pay fees for active instalments only", ShadowToast.getTextOfLatestToast());
        payments.unpaidFragment.onItemClicked(payments.unpaidFragment.adapter.transactions.get(0));
        assertEquals(View.VISIBLE, payments.unpaidFragment.llPayFeesWithEzCred.getVisibility());   // EzCred EMI offered
        assertEquals("Pay Full Fees", text(payments.unpaidFragment.tvPayFees));
        payments.unpaidFragment.llPayFeesWithEzCred.performClick();   // the lender's page for that instalment; nothing paid
        waitFor(() -> shadowOf(payments).peekNextStartedActivity() != null);
        String lead = shadowOf(payments).getNextStartedActivity().getDataString();
        // The lead URL is fetched and its page must name the student, batch and instalment; the
        // lead is saved for student 12 while the fee stays unpaid.
        assertTrue(lead, new String(new java.net.URL(lead).openStream().readAllBytes()).contains("Ravi Kumar: Physics XI, instalment 1"));
        assertEquals(12, server.records("leads").get(0).get("studentId").getAsInt());
        assertEquals(0, server.record("fee_transactions", 1).get("isPaid").getAsInt());
        payments.unpaidFragment.onItemClicked(payments.unpaidFragment.adapter.transactions.get(0));
        payments.unpaidFragment.tvPayFees.performClick();
        Intent pay = started(payments, PayFeeActivity.class.getName());
        PayFeeActivity payFee = Robolectric.buildActivity(PayFeeActivity.class, pay).setup().get();

        // The first pass, with no payment id, leaves checkout uncompleted and the fee must stay
        // unpaid; the second completes it with an id, and the fee is paid.
        for (String paymentId : new String[]{null, "pay_fee_1"}) {
            payFee.findViewById(R.id.btn_pay).performClick();
            Intent checkoutIntent = started(payFee, CommonOnlinePayActivity.class.getName());
            // The amount is 1180, tax included, times 100, giving 118000.
            assertEquals(118000L, checkoutIntent.getLongExtra(CommonOnlinePayActivity.PARAM_AMOUNT, 0));
            if (paymentId != null) Checkout.completeNextPaymentForTest(paymentId);
            CommonOnlinePayActivity checkout = Robolectric.buildActivity(CommonOnlinePayActivity.class, checkoutIntent).setup().get();
            waitFor(checkout::isFinishing);
            // The checkout's result is passed into onActivityResult by hand, because the two
            // screens are built separately and no result travels between them.
            payFee.onActivityResult(6010, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
            if (paymentId == null) assertEquals(0, server.record("fee_transactions", 1).get("isPaid").getAsInt());
        }
        waitFor(payFee::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(payFee).getResultCode());
        assertEquals(1, server.record("fee_transactions", 1).get("isPaid").getAsInt());
        assertEquals("online", server.record("fee_transactions", 1).get("paymentMode").getAsString());
    }

    @Test
    public void aTutorRecordsACashPaymentOfAnUpcomingDue() {
        tutor(1);
        // A future due date puts the instalment in the upcoming tab, from which the cash payment
        // is recorded.
        fee("id", 1, "dueDate", FUTURE);
        PaymentsActivity payments = fromDrawer();
        waitFor(() -> payments.upcomingFragment != null && payments.upcomingFragment.transactionAdapter.getItemCount() == 1);
        payments.upcomingFragment.onItemClicked(payments.upcomingFragment.transactionAdapter.transactions.get(0));
        payments.upcomingFragment.tvRecordPayment.performClick();
        Intent record = started(payments.upcomingFragment.getActivity(), RecordPaymentActivity.class.getName());
        RecordPaymentActivity screen = Robolectric.buildActivity(RecordPaymentActivity.class, record).setup().get();
        screen.findViewById(R.id.btn_record).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, server.record("fee_transactions", 1).get("isPaid").getAsInt());
        assertEquals("cash", server.record("fee_transactions", 1).get("paymentMode").getAsString());
    }

    @Test
    public void paidFeesAreTotalledByModeAndTheirReceiptIsDownloaded() throws Exception {
        tutor(1);
        fee("id", 1, "isPaid", 1, "paymentMode", "cash", "receiptDate", PAST);
        // With taxType 0 the 500 gets no tax, so 1180 cash plus 500 card makes the 1680 total.
        fee("id", 2, "isPaid", 1, "paymentMode", "card", "receiptDate", PAST, "taxType", 0, "discountedAmount", 500);
        // The storage permission is granted in advance so the receipt download runs without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PaymentsActivity payments = fromDrawer();
        // Pager item 2 is the paid tab; its total is awaited because the amounts load
        // asynchronously.
        waitFor(() -> payments.pagerAdapter != null && text(((PaidFragment) payments.pagerAdapter.getItem(2)).tv_total_amount).equals("1,680"));
        PaidFragment paid = (PaidFragment) payments.pagerAdapter.getItem(2);
        assertEquals("1,180", text(paid.tv_cash_amount));
        assertEquals("500", text(paid.tv_card_amount));

        waitFor(() -> paid.adapter.getItemCount() == 2);
        // The row order is not relied on; the transaction with id 1, the cash one, is picked from
        // whichever row holds it.
        FeeTransaction cash = paid.adapter.transactions.get(0).getId() == 1 ? paid.adapter.transactions.get(0) : paid.adapter.transactions.get(1);
        paid.onItemClick(cash);
        paid.tvDownloadReceipt.performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Earlier started services are skipped until the receipt service's intent turns up.
        while (!DownloadPaymentReceiptService.class.getName().equals(download.getComponent().getClassName()))
            download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services, so the service is built and onStartCommand is
        // called with the captured intent.
        Robolectric.buildService(DownloadPaymentReceiptService.class, download).create().get().onStartCommand(download, 0, 1);
        File receipt = DownloadManager.ReceiptFileStorage.getFile(RuntimeEnvironment.getApplication(), "receipt-1.txt");
        // The file is written asynchronously, so the test waits for content before reading it.
        waitFor(() -> receipt.length() > 0);
        assertTrue(new String(Files.readAllBytes(receipt.toPath())).contains("Paid by cash"));
    }

    /** The tutor's students, those not yet on the app (added by the tutor, never logged in) "Waiting to join"; a row opens the payments. */
    @Test
    public void theStudentsTabListsTheTutorsStudentsAndOpensTheirPayments() {
        tutor(1);
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("users", "id", 21, "name", "Ravi Kumar", "type", 1, "mobile", "9876500021");
        // A token is made only for student 12's user; student 14 has no user at all, which is the
        // one marked "Waiting to join".
        server.tokenOf(21);
        seed("students", "id", 12, "userId", 21, "name", "Ravi Kumar", "mobile", "9876500021", "batchIds", JsonParser.parseString("[7]"));
        // Student 13's batch 8 belongs to no seeded batch of the tutor, leaving students 12 and 14
        // in the list.
        seed("students", "id", 13, "name", "Other Student", "batchIds", JsonParser.parseString("[8]"));
        seed("students", "id", 14, "name", "Kiran Das", "mobile", "9876500022", "batchIds", JsonParser.parseString("[7]"));
        PaymentsActivity payments = fromDrawer();
        waitFor(() -> payments.pagerAdapter != null && payments.pagerAdapter.getCount() == 4);
        payments.viewPagerPayments.setCurrentItem(3);   // the tab loads when first shown
        RecyclerView list = payments.pagerAdapter.getItem(3).getView().findViewById(R.id.rv_students);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Measuring with spec 0, unspecified, and then laying out creates the child rows that
        // getChildAt reads.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        // Row 0 is student 14, waiting to join; row 1 is student 12, whose click opens the profile
        // on the payments tab.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_waiting_to_join).getVisibility());
        assertEquals("Waiting to join", ((TextView) list.getChildAt(0).findViewById(R.id.tv_waiting_to_join)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_waiting_to_join).getVisibility());
        BatchStudentsAdapter students = (BatchStudentsAdapter) list.getAdapter();
        students.studentActionListener.onStudentClicked(students.students.get(1));
        Intent profile = shadowOf(payments).getNextStartedActivity();
        assertEquals("21", profile.getStringExtra("EXTRA_USER_ID"));   // the user's id, not the students record's
        assertEquals("payments", profile.getStringExtra("EXTRA_TAB_NAME"));
    }

    @Test
    public void aTutorNamesTheCaretakersWhoMayViewTheirData() {
        // tutor(1, 1) creates tutor 6 and tutor 7 is seeded here, giving the two rows of the list.
        tutor(1, 1);
        seed("tutors", "id", 7, "name", "Kiran Das", "premiumStatus", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaretakerSettingsActivity.class).putExtra("PARAM_VIEW_TYPE", 102);
        CaretakerSettingsActivity settings = Robolectric.buildActivity(CaretakerSettingsActivity.class, intent).setup().get();
        ListView tutors = settings.findViewById(R.id.lv_tutors);
        waitFor(() -> tutors.getAdapter() != null && tutors.getAdapter().getCount() == 2);
        // Checking the second row and saving stores caretakerIds [6] on tutor 5.
        tutors.setItemChecked(1, true);
        settings.findViewById(R.id.btn_save).performClick();
        waitFor(settings::isFinishing);
        assertEquals("[6]", server.record("tutors", 5).get("caretakerIds").toString());
    }

    @Test
    public void theDuesAndTheirTotalFollowTheSearchTheBatchAndTheDateFilters() {
        tutor(1);
        // Two days of 86,400,000 ms before now, in the server's date pattern, puts fee 3 inside
        // the last seven days, while PAST lies outside them.
        String recent = DateUtils2.formatServerDate(new java.util.Date(System.currentTimeMillis() - 2 * 86_400_000L),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        fee("id", 1);
        fee("id", 2, "batchId", 8, "transactionName", "Maths XI", "taxType", 0);
        // The three dues total 4540: fee 1 is 1000 plus 180 tax, fee 2 with taxType 0 stays 1000,
        // and fee 3 is 2000 plus 360 tax, 2360.
        fee("id", 3, "dueDate", recent, "discountedAmount", 2000);
        PaymentsActivity payments = fromDrawer();
        waitFor(() -> payments.unpaidFragment != null && payments.unpaidFragment.adapter.getItemCount() == 3);
        UnpaidFragment unpaid = payments.unpaidFragment;
        waitFor(() -> text(unpaid.tv_total_amount).equals("4,540"));

        unpaid.search_view.setQuery("maths", false);
        // "maths" matches fee 2 only, so the list and the total, its untaxed 1000, follow the
        // search.
        waitFor(() -> unpaid.adapter.getItemCount() == 1 && text(unpaid.tv_total_amount).equals("1,000"));
        // The query is cleared on the presenter directly so the search no longer narrows the list
        // before filtering.
        unpaid.presenter.setSearchQuery(null);

        unpaid.filterDialog.show();
        waitFor(unpaid.filterDialog::isShowing);
        // Adding id 7 to the adapter's selected ids chooses batch 7 without a click on its row.
        unpaid.batchAdapter.getSelectedIds().add(7);
        ((RadioButton) unpaid.filterDialog.findViewById(R.id.radio_btn_one)).setChecked(true);   // last 7 days
        unpaid.filterDialog.findViewById(R.id.btn_apply_payment_filter).performClick();
        // Only fee 3 is both in batch 7 and due within the last seven days, so it alone remains,
        // with its 2360 total.
        waitFor(() -> unpaid.adapter.getItemCount() == 1 && unpaid.adapter.transactions.get(0).getId() == 3);
        waitFor(() -> text(unpaid.tv_total_amount).equals("2,360"));
    }
}
