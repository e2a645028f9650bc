/*
 * Checks the tutor's reports tab, the DashboardFragment on the home's second tab. openReports
 * seeds two home tabs and every record the figures are worked out from, including records of
 * another batch and another tutor that must not count. It then opens the home, selects the tab and
 * waits until the batch count is filled in. Each test first puts the premium type into the
 * session, and that type decides whether the Pro badge and the SMS balance show.
 */
package co.valmera.app.ui.tutor.home.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.home.HomeActivity;

import static co.valmera.app.ui.tutor.batchdetails.BatchDetailsActivityTest.json;

public class DashboardTest extends AppTest {

    private DashboardFragment openReports() {
        seed("home_tabs", "userType", 3, "screen", "SCREEN_HOME", "name", "Home");
        seed("home_tabs", "userType", 3, "screen", "SCREEN_REPORTS", "name", "Reports");
        seed("tutors", "id", 5, "name", "Asha Rao");
        java.util.Calendar lastMonth = java.util.Calendar.getInstance();
        lastMonth.add(java.util.Calendar.MONTH, -1);
        seed("credits_history", "userId", 1, "amount", 1700, "action", "Referred a tutor", "createdAt", lastMonth.getTimeInMillis());   // the session's user
        // The coins total is 1700 - 200 = 1500, shown as "1.5K". Last month's figure takes only
        // the 1700 entry, shown as "1.7K", because the redemption is dated now.
        seed("credits_history", "userId", 1, "amount", -200, "action", "Redeemed", "createdAt", System.currentTimeMillis());
        seed("batches", "id", 7, "name", "Physics XI", "tutorId", 5);
        seed("users", "id", 21, "name", "Ravi", "type", 1, "mobile", "9876500021");
        // Only user 21 has a user account and a token, so one of batch 7's two students is on the
        // app: the 50% asserted below.
        server.tokenOf(21);
        seed("students", "name", "Ravi", "batchIds", json("[7]"), "userId", 21);
        seed("students", "name", "Meena", "batchIds", json("[7]"));
        // This student is in batch 9, which is not the tutor's, so the student total stays at 2.
        seed("students", "name", "Other", "batchIds", json("[9]"));
        // Batch 7 has timings on days 1 to 3, giving 3 classes in total; batch 9's timing is not
        // counted.
        for (int day = 1; day <= 3; day++) seed("timings", "batchId", 7, "day", day, "start", "16:00:00", "end", "17:00:00");
        seed("timings", "batchId", 9, "day", 1, "start", "16:00:00", "end", "17:00:00");
        // Both attendance rows share classId 1 and one date, so they make one class held, not two.
        for (int student = 1; student <= 2; student++)
            seed("attendances", "batchId", 7, "studentId", student, "classId", 1, "attendanceDate", "2030-01-07", "isPresent", 1);
        seed("tests", "userId", 5, "batchId", 7, "batchCode", "phy11", "testType", 1, "maxMarks", 50, "startTime", "2030-01-08T10:00:00.000Z");
        // This test belongs to another user and batch 9, so tests conducted stays at 1.
        seed("tests", "userId", 6, "batchId", 9, "batchCode", "chem12", "testType", 1, "maxMarks", 50, "startTime", "2030-01-08T10:00:00.000Z");
        // A durationLeft of "2" is shown as "120 min Left", that is 2 × 60.
        seed("live_credits", "tutorId", 5, "durationLeft", "2");
        seed("sms_accounts", "tutorId", 5, "smsLeft", 380);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        waitFor(() -> home.bottomNavigationView.getMenu().size() == 2);
        home.bottomNavigationView.setSelectedItemId(home.bottomNavigationView.getMenu().getItem(1).getItemId());
        DashboardFragment reports = (DashboardFragment) home.pagerAdapter.getItem(1);
        // The figures arrive after the tab is shown, so the batch count text is waited on before
        // any value is read.
        waitFor(() -> reports.tv_num_batches.getText().length() > 0);
        return reports;
    }

    /**
     * The reports tab: the tutor's figures worked out from what the app made (classes held of the batch's class timings, tests
     * assigned, students on the app), the user's coins (their history's total and last month's); a Pro tutor also sees the Pro badge and the SMS and live balances.
     */
    @Test
    public void aProTutorsReportsShowTheFiguresAndTheBalances() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "premium").commit();
        DashboardFragment reports = openReports();
        assertEquals("1", reports.tv_num_batches.getText().toString());
        assertEquals("2", reports.tv_total_students.getText().toString());
        assertEquals("Students on App (50%)", reports.tv_signed_up_students_text.getText().toString());
        assertEquals("1", reports.tv_classes_conducted.getText().toString());
        assertEquals("3", reports.tv_total_classes.getText().toString());
        assertEquals("1", reports.tv_tests_conducted.getText().toString());
        assertEquals("380 Left", reports.tv_sms_left.getText().toString());
        assertEquals(View.VISIBLE, reports.layout_live.getVisibility());
        assertEquals("120 min Left", reports.tv_live_left.getText().toString());
        assertEquals("1.5K", reports.tv_num_coins.getText().toString());
        assertEquals("1.7K", reports.tv_last_month_coins.getText().toString());
        assertEquals(View.VISIBLE, reports.tv_pro.getVisibility());
        assertEquals(View.VISIBLE, reports.layout_sms.getVisibility());

        reports.layout_live.performClick();
        Intent recharge = shadowOf(reports.requireActivity()).getNextStartedActivity();
        assertEquals("co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity", recharge.getComponent().getClassName());
        // Tapping the live balance opens the recharge screen with live set to true, which switches
        // it to live hours.
        assertEquals(true, recharge.getBooleanExtra("live", false));
    }

    @Test
    public void aFreeTutorSeesNoProBadgeNorSmsBalance() {
        session(3, "Asha Rao").putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_PREMIUM_TYPE", "free").commit();
        DashboardFragment reports = openReports();
        assertEquals(View.GONE, reports.tv_pro.getVisibility());
        assertEquals(View.GONE, reports.layout_sms.getVisibility());
    }
}
