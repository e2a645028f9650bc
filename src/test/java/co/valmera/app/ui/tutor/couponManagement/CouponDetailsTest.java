/*
 * Exercises the screens a tutor reaches from a single coupon: its details with status, limits,
 * delete and history, plus the courses it applies to, its students and its usage. Each test seeds
 * coupons and orders on the test server and opens a screen through open. It waits for the server's
 * reply to reach the views, then checks both the views and the stored record. coupon supplies a
 * complete default record that tests override field by field. The dialog helpers act on whichever
 * dialog was shown last, so each must follow the click that opens it.
 */
package co.valmera.app.ui.tutor.couponManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails;
import co.valmera.app.ui.tutor.couponManagement.couponHistory.CouponHistory;
import co.valmera.app.ui.tutor.couponManagement.couponStudentDetails.CouponStudentDetails;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.couponUsageDetails.CouponUsageDetails;
import co.valmera.app.ui.tutor.couponManagement.coupondetails.CouponDetails;
import co.valmera.gca.R;

/** A coupon's details (status, limits, delete), its courses, students, usage and history. */
public class CouponDetailsTest extends AppTest {

    /**
     * Milliseconds in a day, used to place start and end times around the present.
     */
    static final long DAY = 86_400_000L;

    /** A flat ₹100 public coupon for all courses and students, active since yesterday for life, with the fields given (JSON values). */
    private JsonObject coupon(String code, Object... fields) {
        // Defaults: flat 100 off, a minimum cart of 499, 10 uses in all and 2 per student, active,
        // public, for every course and student, with endDateTime -1.
        JsonObject record = JsonParser.parseString("{\"name\": \"Diwali offer\", \"discountType\": \"FLAT\", \"amount\": 100,"
                + " \"minimumCartValueAllowed\": 499, \"totalLimit\": 10, \"userLimit\": 2, \"isActive\": true, \"couponType\": \"PUBLIC\","
                + " \"applicableToAllCourses\": true, \"applicableToAllStudents\": true, \"endDateTime\": \"-1\"}").getAsJsonObject();
        record.addProperty("code", code);
        // Starts one day back, as a millisecond string, so the coupon is already running unless a
        // field replaces it.
        record.addProperty("startDateTime", String.valueOf(System.currentTimeMillis() - DAY));
        // Fields come as name/value pairs, and each value is parsed as JSON text. A string value
        // must therefore arrive already quoted, like the PRIVATE couponType, while numbers,
        // booleans and arrays pass bare. A name given again replaces its default, and an odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) record.add((String) fields[i], JsonParser.parseString(String.valueOf(fields[i + 1])));
        // Returns the record the server stored, which carries the id the tests read.
        return server.seed("coupons", record);
    }

    /**
     * Extras come as name/value pairs. A Boolean value is put as a boolean extra, and any other
     * value is cast to String, so a number would throw ClassCastException.
     */
    private <T extends Activity> T open(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        // Only create runs at first, so the menu can be built by hand before start, postCreate,
        // resume and visible complete the lifecycle.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // The toolbar's menu as the first frame builds it: the students screen changes its item when the reply comes.
        controller.get().onCreateOptionsMenu(((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu());
        return controller.start().postCreate(null).resume().visible().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's count, so the list must already have an adapter set.
     */
    static int rows(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Presses the positive button of the last dialog shown. That dialog must be an AlertDialog or
     * the cast fails.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Types into the last dialog's value field and presses its Save, so the caller must open the
     * edit sheet first.
     */
    private static void save(String value) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.value)).setText(value);
        sheet.findViewById(R.id.tvSave).performClick();
    }

    @Test
    public void theDetailsShowTheCouponAndChangeItsStatusAndLimitsWhichTheHistoryLists() {
        session(3, "Asha Rao").commit();
        // The paid order seeded next is counted as the coupon's single use so far.
        int id = coupon("DIWALI").get("id").getAsInt();
        seed("course_orders", "couponCode", "DIWALI", "status", "paid", "courseId", 1, "userId", 2, "amount", 400);
        CouponDetails details = open(CouponDetails.class, "PARAM_COUPON_CODE", "DIWALI", "PARAM_IS_EDITABLE", true);
        // The status arrives with the server's reply, so the test waits for it before reading the
        // other fields.
        waitFor(() -> text(details, R.id.couponStatus).equals("ACTIVE"));
        // The label is built from the default record's amount of 100 and minimumCartValueAllowed
        // of 499.
        assertEquals("Flat ₹100 off on orders of ₹499 or more", text(details, R.id.amountLabel));
        assertEquals("1", text(details, R.id.numberUsageTillDate));
        assertEquals("Make Inactive", text(details, R.id.makeinactive_button));

        // An active coupon cannot be deleted.
        details.findViewById(R.id.deleteLayout).performClick();
        assertEquals("Cannot delete coupon", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_title)).getText().toString());

        // Make Inactive asks for confirmation first. Confirming stores isActive false and hides
        // the share bar.
        details.findViewById(R.id.ll_makeInactive).performClick();
        confirm();
        waitFor(() -> text(details, R.id.couponStatus).equals("INACTIVE"));
        assertFalse(server.record("coupons", id).get("isActive").getAsBoolean());
        assertEquals(View.GONE, details.findViewById(R.id.bottom_shareWhatsapp).getVisibility());

        // The overall limit may not go below the per-student limit (2).
        details.findViewById(R.id.couponUsageLimit).performClick();
        // 1 is below the per-student limit of 2, so a toast refuses it. 5 is at least 2 and is
        // saved.
        save("1");
        assertEquals("Coupon usage limit should not be lesser than Usage per student", ShadowToast.getTextOfLatestToast());
        save("5");
        waitFor(() -> text(details, R.id.number_couponUsageLimit).equals("5"));
        assertEquals(5, server.record("coupons", id).get("totalLimit").getAsInt());

        details.findViewById(R.id.tv_viewHistory).performClick();
        // View history started the history screen, which is built from that intent.
        Intent next = shadowOf(details).getNextStartedActivity();
        CouponHistory history = Robolectric.buildActivity(CouponHistory.class, next).setup().get();
        // Two entries, newest first: the limit change made after the status change.
        waitFor(() -> rows(history, R.id.recycler_history) == 2);
        RecyclerView list = history.findViewById(R.id.recycler_history);
        assertEquals("Coupon usage limit changed to 5", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Made inactive", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title)).getText().toString());

        // Now that the coupon is inactive it can be deleted. Once deletion is confirmed, the
        // record is gone and the listing screen is started.
        details.findViewById(R.id.deleteLayout).performClick();
        confirm();
        waitFor(() -> server.record("coupons", id) == null);
        assertEquals("co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing", shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStatusFollowsTimeAndUsageAndOnlyEditableCouponsChange() {
        session(3, "Asha Rao").commit();
        // One clock reading is shared by all three coupons, so their times fall on known sides of
        // it.
        long now = System.currentTimeMillis();
        // Ended twelve hours ago after starting a day ago, so the status is EXPIRED.
        coupon("OLD", "endDateTime", "\"" + (now - DAY / 2) + "\"");
        // Starts a day from now, so the status is COMING SOON.
        coupon("SOON", "startDateTime", "\"" + (now + DAY) + "\"");
        // One use in all, taken by the paid order below, so the status is EXHAUSTED.
        coupon("ONCE", "totalLimit", 1);
        seed("course_orders", "couponCode", "ONCE", "status", "paid", "courseId", 1, "userId", 2, "amount", 400);
        String[][] expected = {{"OLD", "EXPIRED"}, {"SOON", "COMING SOON"}, {"ONCE", "EXHAUSTED"}};
        // None of the three is active, so Make Inactive is hidden and delete is offered. Only the
        // exhausted one shows its exhausted notice.
        for (String[] pair : expected) {
            CouponDetails details = open(CouponDetails.class, "PARAM_COUPON_CODE", pair[0], "PARAM_IS_EDITABLE", true);
            waitFor(() -> text(details, R.id.couponStatus).equals(pair[1]));
            assertEquals(View.GONE, details.findViewById(R.id.ll_makeInactive).getVisibility());
            assertEquals(View.VISIBLE, details.findViewById(R.id.deleteLayout).getVisibility());
            assertEquals(pair[0].equals("ONCE"), details.findViewById(R.id.usageExhaustedLayout).isShown());
        }
        // Another tutor's coupon: the limits are not offered for change.
        CouponDetails other = open(CouponDetails.class, "PARAM_COUPON_CODE", "ONCE");
        // Opened without PARAM_IS_EDITABLE, the coupon is treated as another tutor's. Tapping a
        // limit gives a toast, and delete is hidden.
        waitFor(() -> text(other, R.id.couponStatus).equals("EXHAUSTED"));
        other.findViewById(R.id.ll_minimumOrderValue).performClick();
        assertEquals("This coupon was created by some other tutor!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, other.findViewById(R.id.deleteLayout).getVisibility());
    }

    /**
     * Returns true only when the row is bound and its box is ticked. A row not yet laid out gives
     * false instead of throwing, so waitFor can poll it.
     */
    private static boolean ticked(Activity screen, int list, int row, int box) {
        RecyclerView.ViewHolder holder = ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(row);
        return holder != null && ((android.widget.CheckBox) holder.itemView.findViewById(box)).isChecked();
    }

    @Test
    public void theCoursesOfACouponAreListedAndItsCourseListIsEdited() {
        session(3, "Asha Rao").commit();
        // Algebra at 300 lies below a 499 minimum, and Physics at 800 lies above it.
        int algebra = seed("courses", "name", "Algebra", "price", 300).get("id").getAsInt();
        int physics = seed("courses", "name", "Physics", "price", 800).get("id").getAsInt();
        // With a minimum of 499, only Physics is eligible, hence one row.
        CouponCourseDetails eligible = open(CouponCourseDetails.class, "PARAM_COUPON_TYPE", "COUPON_DETAILS_SCREEN", "PARAM_MINIMUM_CART_VALUE", "499");
        waitFor(() -> rows(eligible, R.id.rvCourses) == 1);

        // A coupon limited to Algebra alone, with courseIds passed as JSON array text.
        int id = coupon("PICK", "applicableToAllCourses", false, "courseIds", "[" + algebra + "]").get("id").getAsInt();
        CouponCourseDetails edit = open(CouponCourseDetails.class, "PARAM_COUPON_TYPE", "SPECIFIC_COURSE_EDIT", "PARAM_MINIMUM_CART_VALUE", "0",
                "PARAM_COUPON_COURSE_EDIT", true, "PARAM_COUPON_CODE", "PICK");
        // A minimum of 0 lists both courses. Algebra is first and ticked because the coupon
        // already has it.
        waitFor(() -> rows(edit, R.id.rvCourses) == 2 && ticked(edit, R.id.rvCourses, 0, R.id.cb_select));
        assertFalse(ticked(edit, R.id.rvCourses, 1, R.id.cb_select));
        RecyclerView list = edit.findViewById(R.id.rvCourses);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_select).performClick();
        // Saving stores both ids, the existing one first, and then starts the details screen.
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals("[" + algebra + "," + physics + "]", server.record("coupons", id).getAsJsonArray("courseIds").toString());
        assertEquals(CouponDetails.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // Editing the coupon's amount only (the wizard's last step, Finish untouched) keeps its courses.
        JsonObject bundle = server.record("coupons", id);
        // The stored record with a new amount becomes the wizard's bundle in edit mode.
        bundle.addProperty("amount", 150);
        CouponCourseDetails wizard = open(CouponCourseDetails.class, "PARAM_COUPON_TYPE", "PUBLIC_STUDENT_SPECIFIC_COURSES",
                "PARAM_EDIT_COUPON", true, "PARAM_COUPON_BUNDLE", bundle.toString());
        waitFor(() -> ticked(wizard, R.id.rvCourses, 0, R.id.cb_select));   // Physics: Algebra is below the minimum order value
        // Finishing with the course list untouched must update the amount and keep Algebra in
        // courseIds, even though Algebra was never listed.
        wizard.findViewById(R.id.button).performClick();
        waitFor(() -> "Coupon code updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150, server.record("coupons", id).get("amount").getAsInt());
        assertEquals("[" + algebra + "," + physics + "]", server.record("coupons", id).getAsJsonArray("courseIds").toString());
    }

    @Test
    public void theStudentsAndTheUsageOfACouponAreListed() {
        session(3, "Asha Rao").commit();
        int ravi = seed("students", "userId", 21, "name", "Ravi Kumar", "mobile", "9876500001").get("userId").getAsInt();
        int meena = seed("students", "userId", 22, "name", "Meena Iyer", "mobile", "9876500002").get("userId").getAsInt();
        // FEW names two students.
        coupon("FEW", "couponType", "\"PRIVATE\"", "applicableToAllStudents", false, "userIds", "[" + ravi + "," + meena + "]");
        // NONE names no students, so its screen shows the empty state.
        coupon("NONE", "couponType", "\"PRIVATE\"", "applicableToAllStudents", false, "userIds", "[]");
        CouponStudentDetails students = open(CouponStudentDetails.class, "PARAM_COUPON_CODE", "FEW", "PARAM_IS_EDITABLE", true);
        waitFor(() -> rows(students, R.id.recyclerView) == 2);
        assertEquals("STUDENT LIST (2)", text(students, R.id.selectedCount));
        CouponStudentDetails none = open(CouponStudentDetails.class, "PARAM_COUPON_CODE", "NONE", "PARAM_IS_EDITABLE", true);
        waitFor(() -> none.findViewById(R.id.emptyStateStudent).isShown());

        // Edit Student List: the coupon's students are ticked, and a third one ticked joins them.
        int kiran = seed("students", "userId", 23, "name", "Kiran Das", "mobile", "9876500003").get("userId").getAsInt();
        // The third student is seeded after FEW was stored, so the editor lists three students,
        // and only the coupon's two start ticked.
        shadowOf(students).clickMenuItem(R.id.option_1);
        CouponStudentSelection edit = Robolectric.buildActivity(CouponStudentSelection.class, shadowOf(students).getNextStartedActivity()).setup().get();
        waitFor(() -> rows(edit, R.id.recyclerView) == 3 && ticked(edit, R.id.recyclerView, 1, R.id.cb_student) && ticked(edit, R.id.recyclerView, 2, R.id.cb_student));
        assertFalse(ticked(edit, R.id.recyclerView, 0, R.id.cb_student));   // by name: Kiran, Meena, Ravi
        ((RecyclerView) edit.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cb_student).performClick();
        // Saving appends the newly ticked student after the coupon's existing two.
        edit.findViewById(R.id.button).performClick();
        waitFor(() -> "Coupon students updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[" + ravi + "," + meena + "," + kiran + "]", server.records("coupons").get(0).get("userIds").toString());

        // A user and a course for two orders, one paid and one only created.
        int user = seed("users", "name", "Ravi Kumar", "type", 1).get("id").getAsInt();
        int course = seed("courses", "name", "Physics", "price", 800).get("id").getAsInt();
        seed("course_orders", "couponCode", "FEW", "status", "paid", "courseId", course, "userId", user, "amount", 700, "paidAmount", 700);
        seed("course_orders", "couponCode", "FEW", "status", "created", "courseId", course, "userId", user, "amount", 700);
        CouponUsageDetails usage = open(CouponUsageDetails.class, "PARAM_COUPON_CODE", "FEW");
        // Only the paid order counts, so one row.
        waitFor(() -> rows(usage, R.id.recyclerView) == 1);
        assertEquals("COUPON USAGE (1)", text(usage, R.id.tv_title));
        ((RecyclerView) usage.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The usage sheet shows the course's own price of 800 and the coupon's flat 100 off, which
        // together account for the order's 700.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("₹ 800", ((TextView) sheet.findViewById(R.id.tvCoursePrice)).getText().toString());
        assertEquals(" - ₹ 100", ((TextView) sheet.findViewById(R.id.tvCouponDiscount)).getText().toString());
    }
}
