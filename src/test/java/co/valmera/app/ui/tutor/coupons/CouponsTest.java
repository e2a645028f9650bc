/*
 * Covers the tutor coupon screens and the server's coupon endpoints. Helpers open an activity from
 * any intent, count RecyclerView rows, read text views, seed coupons from default fields plus
 * extra pairs, and call the server over HTTP at the URL in the valmera.server.url system property.
 * The tests walk the listing with its status labels and its make-inactive flow, the empty state,
 * the first two wizard steps and their validations, the presenter's date checks, picking students
 * for a private coupon and the discount a student then gets, reloading after the server was away,
 * server-side statuses and duplicate codes, and the help screen.
 */
package co.valmera.app.ui.tutor.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Calendar;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.testing.AppTest;
import co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType.CouponCreateDiscountType;
import co.valmera.app.ui.tutor.couponManagement.couponHelp.CouponHelp;
import co.valmera.app.ui.tutor.couponManagement.couponListing.CouponListing;
import co.valmera.app.ui.tutor.couponManagement.couponSelectedCourses.CouponSelectedCourses;
import co.valmera.app.ui.tutor.couponManagement.couponStudentSelection.CouponStudentSelection;
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.gca.R;

/** A tutor's coupon codes: the list with its status rules, the create wizard's steps, the private coupon's students. */
public class CouponsTest extends AppTest {
    /**
     * One hour in milliseconds, used to put coupon start and end times just before or after now.
     */
    private static final long HOUR = 3_600_000L;

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass replaces the intent's component, so any intent, including one built by the
        // deeplink router, opens the given screen with its extras kept.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static int rows(Activity screen, int list) {
        // Counts the adapter's items, which may be more than the rows currently laid out.
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    private void coupon(String code, Object... more) {
        // Defaults give a public flat coupon of 100 that started an hour ago;
        // applicableToAllCourses is passed as a parsed JSON element rather than a Java value.
        Object[] fields = {"name", "Offer " + code, "code", code, "couponType", "PUBLIC", "discountType", "FLAT", "amount", 100,
                "startDateTime", String.valueOf(System.currentTimeMillis() - HOUR), "endDateTime", "-1", "totalLimit", -1,
                "minimumCartValueAllowed", 1, "applicableToAllCourses", JsonParser.parseString("true")};
        // The extra pairs are appended after the defaults, so a key such as endDateTime for OLD20
        // appears twice, and the status test relies on the later value being the one stored.
        Object[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        seed("coupons", all);
    }

    private static String status(Activity listing, int row) {
        // Joins the row's code and status into one string, for example "SAVE10 ACTIVE".
        View card = ((RecyclerView) listing.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView;
        return ((android.widget.TextView) card.findViewById(R.id.tv_coupon_code)).getText() + " "
                + ((android.widget.TextView) card.findViewById(R.id.tv_coupon_status)).getText();
    }

    private String get(String path) throws Exception {
        // try-with-resources closes the stream, and the whole body is decoded as UTF-8.
        try (java.io.InputStream in = new URL(System.getProperty("valmera.server.url") + path).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A student of batch 2 as the tutor adds one by mobile (POST /students). */
    private void added(String name, String mobile) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(System.getProperty("valmera.server.url") + "students").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // batchIds is fixed at [2], the batch that the seeded student filter offers in the private
        // coupon test.
        post.getOutputStream().write(("{\"name\": \"" + name + "\", \"mobile\": \"" + mobile + "\", \"batchIds\": [2]}").getBytes());
        // Reading the response code sends the request, and the test fails unless the server
        // answers 200.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void theDrawerOptionListsTheCouponsAndOneIsMadeInactive() {
        session(3, "Asha Rao").commit();
        coupon("SAVE10");
        coupon("OFF40", "isActive", JsonParser.parseString("false"));
        DeeplinkModel drawer = new DeeplinkModel();
        drawer.setScreen("SCREEN_COUPONS");
        // The listing is reached through the router's intent for SCREEN_COUPONS, the same way the
        // drawer opens it; open() then sets the class.
        CouponListing listing = open(CouponListing.class, DeeplinkRouter.createDeeplinkIntent(RuntimeEnvironment.getApplication(), drawer));
        waitFor(() -> rows(listing, R.id.recyclerView) == 2);
        // The header counts both coupons, the inactive one included.
        assertEquals("YOUR COUPON CODES (2)", text(listing, R.id.tv_description));
        // OFF40 shows first although it was seeded second, so the order comes from the server or
        // the screen, not from the insertion order.
        assertEquals("OFF40 INACTIVE", status(listing, 0));
        assertEquals("SAVE10 ACTIVE", status(listing, 1));

        ((RecyclerView) listing.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_options).performClick();
        listing.getBottomSheetDialog().findViewById(R.id.ll_delete).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // an active coupon cannot be deleted
        // The refusal dialog is dismissed so that the next latest-dialog lookup finds the
        // confirmation dialog.
        ShadowDialog.getLatestDialog().dismiss();
        listing.getBottomSheetDialog().findViewById(R.id.ll_make_inactive).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Coupon code made inactive successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Record 0 is SAVE10, the first coupon seeded.
        assertFalse(server.records("coupons").get(0).get("isActive").getAsBoolean());
        // The row updates in place without reopening the list.
        waitFor(() -> status(listing, 1).equals("SAVE10 INACTIVE"));
    }

    @Test
    public void withoutCouponsTheListOffersToCreateOne() {
        session(3, "Asha Rao").commit();
        CouponListing listing = open(CouponListing.class, new Intent());
        // No coupons are seeded, so the list ends in its empty state.
        waitFor(() -> listing.findViewById(R.id.ll_empty_state).getVisibility() == View.VISIBLE);
        listing.findViewById(R.id.empty_button).performClick();
        // The empty-state button starts the first wizard step, the discount type.
        assertEquals(CouponCreateDiscountType.class.getName(), shadowOf(listing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstTwoStepsTakeTheDiscountAndAFreeCode() {
        session(3, "Asha Rao").commit();
        coupon("SAVE10");
        CouponCreateDiscountType discount = open(CouponCreateDiscountType.class, new Intent());
        discount.findViewById(R.id.button).performClick();
        // An empty amount gives both the toast and the visible error view.
        assertEquals("Enter all compulsory fields", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, discount.findViewById(R.id.discountAmountError).getVisibility());
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("150");
        discount.findViewById(R.id.tv_checkbox).performClick();
        discount.findViewById(R.id.button).performClick();
        Intent second = shadowOf(discount).getNextStartedActivity();
        JsonObject bundle = JsonParser.parseString(second.getStringExtra("PARAM_COUPON_BUNDLE")).getAsJsonObject();
        // After tv_checkbox is clicked the bundle's endDateTime reads "-1", and the typed "150"
        // comes back as 150.0, so the amount is carried as a floating number.
        assertEquals("FLAT 150.0 -1", bundle.get("discountType").getAsString() + " " + bundle.get("amount") + " " + bundle.get("endDateTime").getAsString());

        CreateCoupon details = open(CreateCoupon.class, second);
        ((EditText) details.findViewById(R.id.couponName)).setText("Diwali offer");
        ((EditText) details.findViewById(R.id.couponCode)).setText("save10");
        // "save10" is refused against the seeded "SAVE10", so the availability check ignores case.
        waitFor(() -> text(details, R.id.couponCodeError).equals("Coupon Code not available"));
        ((EditText) details.findViewById(R.id.couponCode)).setText("FEST50");
        waitFor(() -> details.findViewById(R.id.greenTick).getVisibility() == View.VISIBLE);
        ((EditText) details.findViewById(R.id.editCodeMaximum)).setText("10");
        ((EditText) details.findViewById(R.id.editStudentMaximum)).setText("20");
        details.findViewById(R.id.button).performClick();
        // Here the total limit is 10 and the per-student limit is 20.
        assertEquals(null, shadowOf(details).getNextStartedActivity());   // more uses per student than in all
        ((EditText) details.findViewById(R.id.editStudentMaximum)).setText("2");
        details.findViewById(R.id.privateCoupon).performClick();
        details.findViewById(R.id.button).performClick();
        Intent third = shadowOf(details).getNextStartedActivity();
        // Ticking privateCoupon turns the next step's type into PRIVATE_STUDENT_ALL_COURSES.
        assertEquals("PRIVATE_STUDENT_ALL_COURSES", third.getStringExtra("PARAM_COUPON_TYPE"));
        bundle = JsonParser.parseString(third.getStringExtra("PARAM_COUPON_BUNDLE")).getAsJsonObject();
        // The limits travel as numbers: total 10, per student 2.
        assertEquals("FEST50 10 2", bundle.get("code").getAsString() + " " + bundle.get("totalLimit") + " " + bundle.get("userLimit"));
    }

    @Test
    public void validityAndPercentageRules() {
        session(3, "Asha Rao").commit();
        CouponCreateDiscountType discount = open(CouponCreateDiscountType.class, new Intent());
        Calendar yesterday = Calendar.getInstance(), tomorrow = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Yesterday at 23:59 is before the current time, while tomorrow at 00:00 is not.
        assertTrue(discount.presenter.isBeforeCurrentTime(yesterday, 23, 59));
        assertFalse(discount.presenter.isBeforeCurrentTime(tomorrow, 0, 0));
        // With both dates set to tomorrow at its own hour and minute the check is true; with
        // yesterday as the second date at 00:00 it is false.
        assertTrue(discount.presenter.isBeforeStartTime(tomorrow, tomorrow, tomorrow.get(Calendar.HOUR_OF_DAY), tomorrow.get(Calendar.MINUTE)));
        assertFalse(discount.presenter.isBeforeStartTime(tomorrow, yesterday, 0, 0));
        ((android.widget.RadioButton) discount.findViewById(R.id.percentageDisc)).performClick();
        ((EditText) discount.findViewById(R.id.discountAmount)).setText("0");
        discount.findViewById(R.id.tv_checkbox).performClick();
        discount.findViewById(R.id.button).performClick();
        // A percentage discount of 0 is refused with this inline message.
        assertEquals("*Discount amount should be greater than 0", text(discount, R.id.discountAmountError));
    }

    @Test
    public void aPrivateCouponIsSavedForThePickedStudentsAndAppliesOnItsCourses() throws Exception {
        session(3, "Asha Rao").commit();
        // Ravi is added first, so he is students record 0.
        added("Ravi Kumar", "9876500001");
        added("Meera Iyer", "9876500002");
        // The filter offers batch 2, the batch both added students belong to.
        seed("coupon_student_filters", "title", "Batches", "paramKey", "batchId", "filterType", "check",
                "options", JsonParser.parseString("[{\"id\": 2, \"name\": \"Physics XI\"}]"));
        // The course price 1000 less its discount 200 leaves 800 for the coupon to apply to.
        seed("courses", "id", 3, "name", "JEE Physics", "price", 1000, "discount", 200);
        // A 25 percent coupon capped at 150, with a minimum cart of 500, limited to 5 uses in
        // total and 1 per student.
        JsonObject bundle = JsonParser.parseString("{\"discountType\": \"PERCENTAGE\", \"amount\": 25, \"maxAmount\": 150, \"startDateTime\": \"1\","
                + " \"endDateTime\": \"-1\", \"minimumCartValueAllowed\": 500, \"isActive\": true, \"name\": \"Friends\", \"code\": \"PALS25\","
                + " \"couponType\": \"PRIVATE\", \"applicableToAllStudents\": false, \"applicableToAllCourses\": true, \"totalLimit\": 5, \"userLimit\": 1}").getAsJsonObject();
        CouponStudentSelection students = open(CouponStudentSelection.class, new Intent().putExtra("PARAM_COUPON_BUNDLE", bundle.toString()));
        RecyclerView list = students.findViewById(R.id.recyclerView);
        // The rows load asynchronously; the assertion on userIds below shows that row 1 is Ravi.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_student_info).performClick();
        // The info dialog lists the student's batch by name.
        assertEquals("Physics XI", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.batches)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_student).performClick();
        students.findViewById(R.id.button).performClick();
        waitFor(() -> "Coupon code created successfully".equals(ShadowToast.getTextOfLatestToast()));
        // userIds holds only the picked student's user id, Ravi's.
        assertEquals("[" + server.records("students").get(0).get("userId") + "]", server.records("coupons").get(0).get("userIds").toString());   // Ravi's user alone
        assertEquals("PALS25", shadowOf(students).getNextStartedActivity().getStringExtra("PARAM_COUPON_CODE"));

        // The query runs with Ravi's token, so the coupon is checked as seen by one of its
        // students.
        String coupons = get("coupons?courseIds=3&status=ACTIVE&token=" + server.tokenOf(server.records("students").get(0).get("userId")));   // as Ravi's course page asks
        // 25 percent of 800 is 200, which is capped at maxAmount 150; 800 also meets the minimum
        // cart of 500.
        assertTrue(coupons, coupons.contains("\"discount\":150"));   // 25% of 800, at most 150

        CouponSelectedCourses courses = open(CouponSelectedCourses.class, new Intent().putExtra("PARAM_COUPON_CODE", "PALS25"));
        waitFor(() -> rows(courses, R.id.rvCourses) == 1);
        // applicableToAllCourses is true and a single course is seeded, so one eligible course is
        // listed.
        assertEquals("ELIGIBLE COURSES: (1)", text(courses, R.id.title_eligible));
    }

    @Test
    public void theStudentsComeWhenTheServerIsBackAfterTheFiltersFailed() throws Exception {
        session(3, "Asha Rao").commit();
        // finally restores the server even when opening or waiting fails.
        serverGone();
        // Declared before the try so it can be used after serverBack; it is assigned once, so the
        // waitFor lambda can capture it.
        CouponStudentSelection students;
        try {
            students = open(CouponStudentSelection.class, new Intent().putExtra("PARAM_COUPON_BUNDLE", "{\"couponType\": \"PRIVATE\"}"));
            // Loading stops once the filter request has failed with the server gone.
            waitFor(() -> !students.presenter.isLoading());
        } finally {
            serverBack();
        }
        session(3, "Asha Rao").commit();
        added("Ravi Kumar", "9876500001");
        ((EditText) students.findViewById(R.id.et_search)).setText("Ravi");
        // A search for "Ravi" showing one row proves the list loads once the server is back.
        waitFor(() -> rows(students, R.id.recyclerView) == 1);
    }

    @Test
    public void theServerWorksOutEachStatusAndTakesACodeOnce() throws Exception {
        // No session is needed, because the endpoints are called directly.
        coupon("SAVE10");
        // OLD20 ended an hour ago, USED30 allows one use and gets one paid order, and SOON50
        // starts in an hour.
        coupon("OLD20", "endDateTime", String.valueOf(System.currentTimeMillis() - HOUR));
        coupon("USED30", "totalLimit", 1);
        coupon("SOON50", "startDateTime", String.valueOf(System.currentTimeMillis() + HOUR));
        seed("course_orders", "status", "paid", "couponCode", "USED30");
        StringBuilder statuses = new StringBuilder();
        for (com.google.gson.JsonElement c : JsonParser.parseString(get("coupons")).getAsJsonObject().getAsJsonArray("data"))
            statuses.append(c.getAsJsonObject().get("status").getAsString()).append(',');
        // Statuses follow the seeding order: active, expired, exhausted, not yet started.
        assertEquals("ACTIVE,EXPIRED,EXHAUSTED,COMING SOON,", statuses.toString());
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new URL(System.getProperty("valmera.server.url") + "coupons").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // "Save10" differs from SAVE10 only in case, and the server rejects it with 400.
        post.getOutputStream().write("{\"code\": \"Save10\"}".getBytes());
        assertEquals(400, post.getResponseCode());
    }

    @Test
    public void theHelpOpensItsSteps() {
        session(3, "Asha Rao").commit();
        CouponHelp help = open(CouponHelp.class, new Intent());
        // The arrow expands step two's info panel.
        help.findViewById(R.id.stepTwoArrowDown).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_stepTwoInfo).getVisibility());
    }
}
