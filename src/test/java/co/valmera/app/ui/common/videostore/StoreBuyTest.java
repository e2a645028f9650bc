/*
 * Robolectric tests of buying store courses: on the course detail, on the online course page with
 * a coupon and a state, through locked content and through a bundle, plus a tutor publishing and
 * setting permissions. The course helper seeds course 3 with defaults, open builds any screen from
 * an intent, and login sets a session carrying a tutor id and institute details. The pay helper
 * finds the checkout screen the screen under test started, completes a payment if given an id,
 * runs the checkout to its end and hands its result back. pay must follow the buy action, and
 * pickState must follow the state picker's appearance.
 */
package co.valmera.app.ui.common.videostore;

import static co.valmera.app.ui.common.videostore.StoreBrowseTest.rows;
import static co.valmera.app.ui.common.videostore.StoreBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.valmera.app.testing.AppTest;
import co.valmera.app.testing.ChatSeeds;
import co.valmera.app.ui.common.offline.player.OnlineExoPlayerActivity;
import co.valmera.app.ui.common.recommendcourse.RecommendBundleCourseActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.common.utils.CommonOnlinePayActivity;
import co.valmera.app.ui.common.videostore.batchdetail.ContentActivity;
import co.valmera.app.ui.common.videostore.batchdetail.OnlineBatchDetailActivity;
import co.valmera.app.ui.common.videostore.coursedetail.CourseDetailActivity;
import co.valmera.app.ui.common.videostore.batchdetail.overview.permissions.CourseResellPermissionsActivity;
import co.valmera.gca.R;

/** Buying a store course: on its detail, on its online course page (coupon, state), its locked content and a bundle. */
public class StoreBuyTest extends AppTest {

    private void course(Object... more) {
        // Course 3 has price 999, discount 199 and a payable amount of 800, 6 units of validity
        // and one state.
        Object[] fields = {"id", 3, "name", "JEE Physics", "price", 999, "discount", 199, "totalPayableAmount", 800, "isPublished", 1,
                "expiryDateValue", 6, "expiryDateType", 2, "states", JsonParser.parseString("[{\"name\":\"Maharashtra\",\"key\":\"MH\"}]")};
        // copyOf pads the array with nulls, which arraycopy then fills with the extra pairs, so
        // they follow the defaults; a key passed again, such as isPublished, appears twice in the
        // list seed receives.
        Object[] all = java.util.Arrays.copyOf(fields, fields.length + more.length);
        System.arraycopy(more, 0, all, fields.length, more.length);
        seed("courses", all);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass overrides any component, so both blank intents and intents taken from a started
        // queue open the named screen.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A session as a login leaves it, with the institute's details the checkout sends. */
    private void login(int type, String name) {
        session(type, name).putInt("PREF_KEY_TUTOR_ID", 5).putString("PREF_KEY_ORG_DETAILS_JSON", "{\"id\":1,\"orgCode\":\"gca\"}").commit();
    }

    /** Runs the checkout the screen started (paid with the id, or not paid: null) and hands its result back; its intent. */
    private Intent pay(Activity screen, String paymentId) {
        // A one-element array lets the waitFor lambda hand back the intent it finds, since a
        // lambda can only capture effectively final locals.
        ShadowActivity.IntentForResult[] started = {null};
        waitFor(() -> checkoutStarted(screen, started));
        ShadowActivity.IntentForResult next = started[0];
        // With null no payment is completed, and the first detail test uses this to show that
        // nothing is bought.
        if (paymentId != null) Checkout.completeNextPaymentForTest(paymentId);
        CommonOnlinePayActivity checkout = Robolectric.buildActivity(CommonOnlinePayActivity.class, next.intent).setup().get();
        waitFor(checkout::isFinishing);
        // The checkout's result code and intent are delivered to the screen as the reply to its
        // request, since nothing else returns them.
        shadowOf(screen).receiveResult(next.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // The checkout's start intent is returned so callers can check its amount and coupon
        // extras.
        return next.intent;
    }

    private static boolean checkoutStarted(Activity screen, ShadowActivity.IntentForResult[] found) {
        ShadowActivity.IntentForResult next;
        // This drains the queue, so started intents that are not the checkout are dropped and
        // cannot be read later.
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null)
            if (CommonOnlinePayActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                found[0] = next;
                return true;
            }
        // Returns false when the queue is empty, and waitFor asks again.
        return false;
    }

    /** Picks the state in the screen's state picker and confirms it. */
    private static void pickState(Dialog picker) {
        RecyclerView states = picker.findViewById(R.id.rv_country);
        waitFor(() -> states.findViewHolderForAdapterPosition(0) != null);
        ((CheckBox) states.findViewHolderForAdapterPosition(0).itemView).setChecked(true);
        picker.findViewById(R.id.btn_bottom).performClick();
    }

    @Test
    public void aCourseIsBoughtOnItsDetailOnlyOncePaid() {
        login(1, "Ravi Kumar");
        course("batches", JsonParser.parseString("[{\"batchCode\":\"jee1\",\"name\":\"Mechanics\"}]"));
        CourseDetailActivity detail = open(CourseDetailActivity.class, new Intent().putExtra("PARAM_COURSE_ID", 3));
        waitFor(() -> text(detail, R.id.tv_course_name).equals("JEE Physics"));
        // Validity 6 with expiryDateType 2 reads "6 Month(s)", and the button shows the payable
        // amount of 800, not the price.
        assertEquals("6 Month(s)", text(detail, R.id.tv_timings));
        assertEquals("Buy now for ₹800/-", text(detail, R.id.btn_purchase));

        detail.findViewById(R.id.btn_purchase).performClick();
        pay(detail, null);
        // An unpaid checkout leaves no purchase record.
        assertTrue(server.records("course_purchases").isEmpty());
        detail.findViewById(R.id.btn_purchase).performClick();
        // The second attempt is paid, and the checkout is started with the payable amount of 800.
        assertEquals(800L, pay(detail, "pay_1").getLongExtra("PARAM_AMOUNT", 0));
        waitFor(detail::isFinishing);
        assertEquals("pay_1", server.records("course_purchases").get(0).get("razorpayId").getAsString());

        // After the purchase the screen starts another course detail, which shows the payment
        // summary.
        CourseDetailActivity bought = open(CourseDetailActivity.class, shadowOf(detail).getNextStartedActivity());
        waitFor(() -> bought.findViewById(R.id.ll_payment_summary).isShown());
        bought.findViewById(R.id.ll_download_receipt).performClick();
        // Downloading a receipt that has not been generated only raises a toast.
        assertEquals("Receipt not generated yet!!", ShadowToast.getTextOfLatestToast());

        seed("profile_tabs", "userType", 1, "tabName", "courses", "position", 1);   // the profile's courses tab names the course
        UserProfileActivity profile = open(UserProfileActivity.class, UserProfileActivity.Companion.newIntent(RuntimeEnvironment.getApplication(),
                String.valueOf(ChatSeeds.me())));
        waitFor(() -> profile.findViewById(R.id.rv_items) != null && rows(profile, R.id.rv_items) == 1);
        RecyclerView courses = profile.findViewById(R.id.rv_items);
        // The view holders exist only after a layout pass, so the list is measured and laid out
        // before row 0 is read.
        courses.measure(0, 0);
        courses.layout(0, 0, 600, 1000);
        assertEquals("JEE Physics", ((android.widget.TextView) courses.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_entry_title)).getText().toString());
    }

    /** A course link opens its course; one whose course part is not a number says so and closes. */
    @Test
    public void aCourseLinkOpensItsCourseAndOneWithoutAnIdSaysSo() {
        login(1, "Ravi Kumar");
        course();
        // The link's last segment, 3, is the course id.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, link("https://valmera.app/gca/course/3")).setup().get();
        waitFor(() -> text(detail, R.id.tv_course_name).equals("JEE Physics"));
        // A last segment that is not a number closes the screen with an error toast.
        CourseDetailActivity named = Robolectric.buildActivity(CourseDetailActivity.class, link("https://valmera.app/gca/course/jee-physics")).setup().get();
        assertTrue(named.isFinishing());
        assertEquals("Error loading, try again!!", ShadowToast.getTextOfLatestToast());
    }

    /** A private coupon is the named students' alone: another student's code is refused, the student's own applies. */
    @Test
    public void aStudentBuysOnTheCoursePageWithACouponInTheirState() {
        login(1, "Ravi Kumar");
        course();
        int other = seed("users", "name", "Ishita Roy", "type", 1, "mobile", "9876500004").get("id").getAsInt();
        // This coupon is private to the other user and never applies for the logged-in student.
        seed("coupons", "code", "ISHITA300", "couponType", "PRIVATE", "userIds", JsonParser.parseString("[" + other + "]"), "courseIds", JsonParser.parseString("[3]"),
                "discountType", "FLAT", "amount", 300);
        // This coupon names the id of the first users record, so it is the one that applies.
        seed("coupons", "code", "SAVE100", "couponType", "PRIVATE", "userIds", JsonParser.parseString("[" + server.records("users").get(0).get("id") + "]"),
                "courseIds", JsonParser.parseString("[3]"), "discountType", "FLAT", "amount", 100);
        OnlineBatchDetailActivity page = open(OnlineBatchDetailActivity.class, new Intent().putExtra("PARAM_COURSE_ID", 3).putExtra("PARAM_COURSE_NAME", "JEE Physics"));
        waitFor(() -> page.findViewById(R.id.tv_overview_name) != null && text(page, R.id.tv_overview_name).equals("JEE Physics"));
        // Before any coupon the page shows the payable amount of 800.
        assertEquals("₹ 800/-", text(page, R.id.tv_overview_price));
        // The codes are tried in order: empty, another student's, then the student's own.
        for (String code : new String[]{"", "ISHITA300", "SAVE100"}) {
            ((EditText) page.findViewById(R.id.et_coupon)).setText(code);
            page.findViewById(R.id.tv_coupon_action).performClick();
        }
        // The latest toast is still the refusal, so applying SAVE100 raised no toast of its own.
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast());
        assertEquals("APPLIED", text(page, R.id.tv_coupon_action));
        // The flat coupon takes 800 - 100 = 700.
        assertEquals("₹ 700/-", text(page, R.id.tv_overview_price));

        page.findViewById(R.id.btn_buy_now).performClick();
        // Buying creates an order before any state is chosen.
        waitFor(() -> !server.records("course_orders").isEmpty());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state) != null);
        // No checkout starts until a state has been picked.
        assertTrue(!checkoutStarted(page, new ShadowActivity.IntentForResult[1]));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_state).performClick();
        pickState(ShadowDialog.getLatestDialog());
        Intent checkout = pay(page, "pay_2");
        // The checkout is started with the coupon price and the coupon code.
        assertEquals(700L, checkout.getLongExtra("PARAM_AMOUNT", 0));
        assertEquals("SAVE100", checkout.getStringExtra("PARAM_COUPON_CODE"));
        waitFor(page::isFinishing);
        JsonObject order = server.records("course_orders").get(0);
        assertEquals("paid", order.get("status").getAsString());
        assertEquals("Maharashtra", order.get("state").getAsString());
        // Still one order: paying updates the order made at buy time rather than adding another.
        assertEquals(1, server.records("course_orders").size());
        assertEquals(3, server.records("course_purchases").get(0).get("courseId").getAsInt());
        // The screen started next is told that the course was bought.
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("PARAM_COURSE_PURCHASED", false));
    }

    @Test
    public void aTutorPublishesFeaturesAndSetsTheSharedPermissionsOfACourseFromItsOptions() {
        login(3, "Asha Rao");
        // The course starts unpublished, and its tutorId matches the tutor id login stores.
        course("isPublished", 0, "tutorId", 5, "sharedPermissions", JsonParser.parseString("[{\"key\":\"price\",\"label\":\"Price\",\"status\":0}]"));
        OnlineBatchDetailActivity page = open(OnlineBatchDetailActivity.class, new Intent().putExtra("PARAM_COURSE_ID", 3));
        waitFor(() -> page.findViewById(R.id.iv_info).isShown());
        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        // The third option asks for confirmation, and the positive button publishes the course.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.b_message_positive).performClick();
        waitFor(() -> server.record("courses", 3).get("isPublished").getAsInt() == 1);
        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        // The fifth option features the course without a confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_5).performClick();
        waitFor(() -> server.record("courses", 3).get("isFeatured") != null);
        assertEquals(1, server.record("courses", 3).get("isFeatured").getAsInt());

        page.findViewById(R.id.iv_info).performClick();
        waitFor(() -> true);
        // The second option starts the permissions screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_option_2).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        CourseResellPermissionsActivity permissions = Robolectric.buildActivity(CourseResellPermissionsActivity.class, edit.intent).setup().get();
        RecyclerView rows = permissions.findViewById(R.id.rv_course_permissions);
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        // Tapping the only row flips the price permission, which starts at status 0.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        permissions.findViewById(R.id.btn_done).performClick();
        // The permissions result is handed to the page, which then saves status 1 on the server.
        shadowOf(page).receiveResult(edit.intent, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        waitFor(() -> server.record("courses", 3).getAsJsonArray("sharedPermissions").get(0).getAsJsonObject().get("status").getAsInt() == 1);
    }

    @Test
    public void lockedContentIsBoughtFreeContentPlays() {
        login(1, "Ravi Kumar");
        course();
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Week 1", "type", 1);
        // Only this item is marked free, so it plays without a purchase.
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Intro", "type", 2, "isFree", 1, "url", "https://v.example/intro.m3u8");
        seed("course_contents", "courseId", 3, "folderId", -1, "name", "Lesson", "type", 2, "url", "https://v.example/lesson.m3u8");
        // PARAM_AMOUNT sets what a purchase from this screen costs.
        ContentActivity content = open(ContentActivity.class, new Intent().putExtra("PARAM_FOLDER_ID", -1).putExtra("PARAM_AMOUNT", 800L)
                .putExtra("PARAM_TITLE", "JEE Physics").putExtra("PARAM_COURSE_ID", 3));
        RecyclerView items = content.findViewById(R.id.rv_content);
        waitFor(() -> rows(content, R.id.rv_content) == 3 && items.findViewHolderForAdapterPosition(2) != null);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is the free item, and tapping it opens the player directly.
        assertEquals(OnlineExoPlayerActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());

        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Row 2 is locked, and tapping it creates an order.
        waitFor(() -> !server.records("course_orders").isEmpty());
        // The test opens the bottom sheet itself before picking the state.
        content.showBottomSheet();
        pickState(ShadowDialog.getLatestDialog());
        pay(content, "pay_3");
        waitFor(content::isFinishing);
        // After paying, the content screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        assertEquals("pay_3", server.records("course_purchases").get(0).get("razorpayId").getAsString());
    }

    @Test
    public void aBundleAddsThePickedCoursesToTheOrderAndBuysThemAll() {
        login(1, "Ravi Kumar");
        // Course 4 is the one recommended alongside course 3.
        course("recommendedCourseIds", JsonParser.parseString("[4]"));
        seed("courses", "id", 4, "name", "Chemistry", "price", 300, "discount", 0);
        // Order 9 already exists for course 3 at 800, and the bundle screen extends it.
        seed("course_orders", "id", 9, "courseId", 3, "amount", 800, "status", "created");
        RecommendBundleCourseActivity bundle = open(RecommendBundleCourseActivity.class, new Intent().putExtra("COURSE_ID", 3).putExtra("ORDER_ID", "9")
                .putExtra("PARAM_STATE", "Maharashtra").putExtra("COURSE_OVERVIEW_MODEL", "{\"details\":{\"name\":\"JEE Physics\"}}"));
        // The button starts at the existing order's amount.
        waitFor(() -> text(bundle, R.id.btn_bottom).equals("Pay 800"));
        RecyclerView courses = bundle.findViewById(R.id.rv_courseList);
        waitFor(() -> courses.findViewHolderForAdapterPosition(0) != null);
        ((CheckBox) courses.findViewHolderForAdapterPosition(0).itemView).setChecked(true);
        // Ticking course 4 adds its 300: 800 + 300 = 1100.
        waitFor(() -> text(bundle, R.id.btn_bottom).equals("Pay 1100"));
        bundle.findViewById(R.id.btn_bottom).performClick();
        // Paying first writes the picked course ids onto order 9.
        waitFor(() -> server.record("course_orders", 9).has("courseIds"));
        assertEquals(1100L, pay(bundle, "pay_4").getLongExtra("PARAM_AMOUNT", 0));
        waitFor(bundle::isFinishing);
        // One purchase for each course in the order: course 3 and course 4.
        assertEquals(2, server.records("course_purchases").size());
        // No purchase names course 5, which is not part of the order.
        assertNull(server.records("course_purchases").stream().filter(p -> p.get("courseId").getAsInt() == 5).findFirst().orElse(null));
    }
}
