/*
 * Seeds the server, then walks the app screen by screen as Robolectric starts each one, and prints
 * what every screen shows. run picks the data, either a seed file or the default set built by
 * seedDefaults. Its helpers add records one collection at a time, and several read back and extend
 * a record an earlier helper stored, chiefly the batch, so their call order matters. After the
 * splash screen, each step lets act play the login for the role, takes the intent the screen
 * started and builds the next activity from it; show then prints that activity's visible texts.
 */
package co.valmera.app.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import co.valmera.app.testing.MediaAppTest;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.app.ui.common.splash.KSplashActivity;
import co.valmera.gca.R;

/**
 * Starts the app from its launcher under Robolectric against the stand-in server and prints each
 * screen it reaches (class and visible texts). Not part of the test suite: run it with
 * {@code mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false [-Dvalmera.role=tutor|student|parent|guest|none] [-Dvalmera.seed=FILE]}.
 * With a role, it logs in as that user through the login screens (the code is read from the server).
 */
public class AppRun extends MediaAppTest {
    /**
     * The number of the seeded user and the one act types into the login screen; the code that
     * verifies it is looked up on the server under the same number.
     */
    private static final String MOBILE = "9000000001";

    @Test
    public void run() {
        // Without the property the run logs in as a tutor; a value that neither seedDefaults nor
        // act names is seeded as a tutor and still goes through the login.
        String role = System.getProperty("valmera.role", "tutor");
        String seed = System.getProperty("valmera.seed");
        // A seed file replaces the default data entirely: none of the default records is added.
        if (seed != null) server.seedFile(Paths.get(seed));
        else seedDefaults(role);

        // The splash screen is the launcher; setup takes it through create, start and resume so it
        // can start the next screen.
        Activity screen = show(Robolectric.buildActivity(KSplashActivity.class).setup().get());
        // At most twelve screens follow the splash screen, which bounds a run whose screens keep
        // starting one another.
        for (int step = 0; step < 12 && screen != null; step++) {
            // With role none nothing is tapped, so the run follows only what screens start by
            // themselves.
            if (!"none".equals(role)) act(screen, role);
            // The lambda below needs an effectively final variable, while screen is reassigned
            // every step.
            Activity current = screen;
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing() || true);
            // Taking the intent also removes it from the shadow's queue, so each step sees only
            // what this screen started.
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Stops at a screen that started nothing, or at an implicit intent, which names no
            // class to build.
            if (next == null || next.getComponent() == null) break;
            try {
                // The started intent is handed to the new activity, so it receives the extras the
                // previous screen put in.
                screen = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                // The intent names a class missing from the classpath; the run prints that name
                // and ends.
                System.out.println("-> " + next.getComponent().getClassName() + " (not in the build)");
                break;
            }
        }
    }

    /** What a user of the role does on the login screens: enter the number, then the code sent to it. */
    private void act(Activity screen, String role) {
        // Only one branch runs per call: a guest taps the guest entry; otherwise the number entry
        // is opened if it is visible, or the number and its code are entered. A login spread over
        // several screens therefore advances one screen per step of run.
        if (role.equals("guest") && screen.findViewById(R.id.tv_guest_login) != null) {
            screen.findViewById(R.id.tv_guest_login).performClick();
        } else if (screen.findViewById(R.id.ll_enter_no) != null && screen.findViewById(R.id.ll_enter_no).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.ll_enter_no).performClick();
        } else if (screen.findViewById(R.id.et_credentials) != null) {
            ((EditText) screen.findViewById(R.id.et_credentials)).setText(MOBILE);
            // Requesting the code makes the server record one for the number, which the next wait
            // looks for.
            screen.findViewById(R.id.btn_get_otp).performClick();
            waitFor(() -> server.lastOtp(MOBILE) != null);
            // The code field may exist only after the request returns, so it is looked up again
            // before typing.
            waitFor(() -> screen.findViewById(R.id.et_enter_otp) != null);
            ((EditText) screen.findViewById(R.id.et_enter_otp)).setText(server.lastOtp(MOBILE));
            screen.findViewById(R.id.ll_verify_otp).performClick();
            // The login screen finishes once the code is accepted; run then reads the screen it
            // started.
            waitFor(screen::isFinishing);
        }
        waitFor(() -> true);
    }

    private Activity show(Activity screen) {
        // For a home activity, printing waits until its bottom navigation menu has items, so the
        // tabs are among the texts; any other activity passes the wait at once.
        waitFor(() -> !(screen instanceof BaseHomeActivity) || ((BaseHomeActivity) screen).bottomNavigationView.getMenu().size() > 0);   // a home, once its tabs show
        List<String> texts = new ArrayList<>();
        // Starts from the window's decor view, so the window's title bar texts are collected along
        // with the content.
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getName());
        for (String text : texts) System.out.println("   " + text);
        // Returned so that run can build and print a screen in one expression.
        return screen;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children, so texts inside a
        // hidden section are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and entered text are printed;
        // empty texts are left out, and the order is depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Builds the default data. The organisation, its settings, the homes of all four user types,
     * the chat tabs and the store apply to every run. Except for guest and none, it then adds a
     * user of the role, its role record, and the batch that the remaining helpers attach their
     * records to.
     */
    private void seedDefaults(String role) {
        JsonObject org = new JsonObject();
        org.addProperty("name", "Valmera Classes");
        org.addProperty("orgCode", "valmera");
        server.seed("organizations", org);
        JsonObject settings = new JsonObject();
        settings.addProperty("id", 1);
        settings.addProperty("loginType", 0);
        settings.addProperty("guestLoginEnabled", 1);
        // the demo institute's features: videos, notifications and class timings on, batch creation open
        settings.add("permissions", com.google.gson.JsonParser.parseString("{\"PERMISSION_VIDEOS\": \"1\", \"PERMISSION_CREATE_NOTIFICATION\": \"1\","
                + " \"PERMISSION_EDIT_TIMINGS\": \"1\", \"PERMISSION_BATCH_CREATION_LOCKED\": \"0\"}"));
        server.seed("org_settings", settings);
        // Homes are seeded for every type, not only the role's, so a guest run or a logged-out run
        // also finds its tabs.
        seedHome(1, "Demo student");
        seedHome(2, "Demo parent");
        seedHome(3, "Demo tutor");
        seedHome(4, "Guest");
        seedChatTabs();
        seedStore();
        // Student is 1 and parent 2; every other role, tutor or an unknown one, becomes 3. Guest
        // and none leave at the next line before the type is used.
        int type = role.equals("student") ? 1 : role.equals("parent") ? 2 : 3;
        if (role.equals("guest") || role.equals("none")) return;
        JsonObject user = new JsonObject();
        user.addProperty("name", "Demo " + role);
        user.addProperty("mobile", MOBILE);
        user.addProperty("type", type);
        // seed returns the stored record with its id, which links the role record, settings,
        // notifications and chat to this user.
        JsonObject stored = server.seed("users", user);
        JsonObject record = new JsonObject();
        record.add("userId", stored.get("id"));
        record.addProperty("name", "Demo " + role);
        JsonObject roleRecord = server.seed(type == 1 ? "students" : type == 2 ? "parents" : "tutors", record);
        // The admin permission is built as JSON text with the user's id spliced in, and only a
        // tutor gets it.
        if (type == 3) server.seed("user_settings", com.google.gson.JsonParser.parseString("{\"userId\": " + stored.get("id")   // the institute's admin
                + ", \"permissions\": {\"PERMISSION_ADMIN\": \"1\"}}").getAsJsonObject());
        if (type == 3) seedEnquiries(roleRecord);
        // Non-tutors pass -1 as the tutor id, which makes seedNotifications stop after the
        // received push.
        seedNotifications(stored.get("id").getAsInt(), type == 3 ? roleRecord.get("id").getAsInt() : -1);
        // A batch of the tutor (or of the student / the parent's child), its code to join by.
        JsonObject batch = new JsonObject();
        batch.addProperty("name", "Physics XI");
        batch.addProperty("batchCode", "phy11");
        // A tutor owns the batch; for the other roles it belongs to tutor 1, the same id the store
        // course and the fee data use.
        batch.add("tutorId", type == 3 ? roleRecord.get("id") : new com.google.gson.JsonPrimitive(1));
        // The helpers below pass this id around; several read the batch back by it, add fields and
        // seed it again.
        int batchId = server.seed("batches", batch).get("id").getAsInt();
        seedMedia(type, roleRecord, batchId);
        seedStudyMaterial(batchId);
        com.google.gson.JsonArray batchIds = new com.google.gson.JsonArray();
        batchIds.add(batchId);
        // A student joins the batch through its own record, seeded again with the batch ids; a
        // parent instead gets a separate child student linked by parentId.
        if (type == 1) {
            roleRecord.add("batchIds", batchIds);
            server.seed("students", roleRecord);
        } else if (type == 2) {
            JsonObject child = new JsonObject();
            child.addProperty("name", "Ravi Kumar");
            child.add("parentId", roleRecord.get("id"));
            child.add("batchIds", batchIds);
            server.seed("students", child);
        }
        seedChat(stored.get("id").getAsInt(), "Demo " + role);
        seedProfilesAndBilling(type, stored, roleRecord);
        // seedBatchScreens replaces the batch's tabs, so it must run before the helpers that
        // append the attendance and assignments tabs; in another order those tabs would be lost,
        // or the append would fail on a missing tabs array.
        seedBatchScreens(type, roleRecord, batchId);
        seedAttendanceAndAnnouncements(type, roleRecord, batchId);
        seedFees(type, roleRecord, batchId);
        // Runs before seedHomework so that the tutor's batch students exist when a submission is
        // created for each of them.
        if (type == 3) seedPeople(batchId);
        seedHomework(batchId);
    }

    /** Homework: the assignments tab and a homework due in a week, pending for each of the batch's students. */
    private void seedHomework(int batchId) {
        // Read back after seedBatchScreens has set the tabs array; the assignments tab takes
        // position 5, after attendance at 4.
        JsonObject batch = server.record("batches", batchId);
        batch.getAsJsonArray("tabs").add(com.google.gson.JsonParser.parseString("{\"tabId\": 4, \"label\": \"Assignments\", \"position\": 5}"));
        server.seed("batches", batch);
        // Due seven days from now: 7 × 86,400,000 ms is 604,800,000 ms, computed as a long because
        // of the L suffix.
        JsonObject homework = seed("homeworks", "batchId", batchId, "topic", "Vectors", "notes", "Exercise 4.1", "tutorName", "Asha Rao",
                "submissionDate", System.currentTimeMillis() + 7 * 86_400_000L, "lateSubmission", 1, "allSelected", 1);
        // Only students whose batchIds holds this batch get a pending submission. A student with
        // no batchIds, such as the one asking to join in seedPeople, is skipped by the has check
        // before the array is read, and contains compares by value, so the number matches the
        // seeded id.
        for (JsonObject student : server.records("students"))
            if (student.has("batchIds") && student.getAsJsonArray("batchIds").contains(new com.google.gson.JsonPrimitive(batchId)))
                seed("homework_submissions", "homeworkId", homework.get("id"), "batchId", batchId, "studentId", student.get("id"), "name", student.get("name"), "status", "pending");
    }

    /** Students and people (A06): an active and an inactive student of the tutor's batch, a join request, and the drawer's registered users. */
    private void seedPeople(int batchId) {
        // The same one-element array serves both active students; the second also lists the batch
        // as inactive.
        com.google.gson.JsonArray batchIds = new com.google.gson.JsonArray();
        batchIds.add(batchId);
        seed("students", "name", "Meena Shah", "mobile", "9876500003", "batchIds", batchIds);
        seed("students", "name", "Kiran Das", "mobile", "9876500004", "batchIds", batchIds, "inactiveBatchIds", batchIds);
        // This student has no batch, only a pending request to join it, so its id is kept for that
        // request.
        int asking = seed("students", "name", "Arjun Rao", "mobile", "9876500005").get("id").getAsInt();
        seed("batch_requests", "batchId", batchId, "studentId", asking, "status", "pending");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_REGISTERED_USERS");
        seed("drawer_options", "userType", 3, "displayName", "Registered users", "deeplink", link);
    }

    // Attendance and announcements (A08, A13): the batch's attendance tab (co-owners may mark), an announcement, a
    // class the student attended yesterday, the SMS information of the composer and the tutor drawer's multi-batch announcement.
    private void seedAttendanceAndAnnouncements(int type, JsonObject roleRecord, int batchId) {
        // Appends to the tabs that seedBatchScreens set; without them getAsJsonArray returns null
        // and the add fails.
        JsonObject batch = server.record("batches", batchId);
        batch.getAsJsonArray("tabs").add(com.google.gson.JsonParser.parseString("{\"tabId\": 2, \"label\": \"Attendance\", \"position\": 4}"));
        // Lets the batch's co-owners mark attendance and post announcements.
        batch.add("batchCoownerSettings", com.google.gson.JsonParser.parseString("{\"attendancePermission\": 1, \"announcementPermission\": 1}"));
        server.seed("batches", batch);
        // The notice finds its batch by code rather than by id, so the code must match the
        // batch's.
        seed("notices", "batchCode", "phy11", "description", "Unit test on Friday", "tutorName", "Asha Rao", "time", "2024-06-03T10:00:00.000Z");
        // Yesterday is computed through Calendar, so the day before the first of a month rolls
        // into the previous month; the ENGLISH locale keeps the formatted digits ASCII whatever
        // the default locale is.
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        // Only a student gets an attendance record, tied to its own role id.
        if (type == 1) seed("attendances", "batchId", batchId, "studentId", roleRecord.get("id"), "isPresent", 1, "rating", 0, "subjectName", "Physics",
                "attendanceDate", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(yesterday.getTime()));
        seed("sms_info", "message", "Each 160 characters are sent as one SMS.");
        // Only the tutor's drawer gets the entry that announces to several batches.
        if (type == 3) seed("drawer_options", "userType", 3, "displayName", "Announce to batches", "deeplink",
                com.google.gson.JsonParser.parseString("{\"screen\": \"SCREEN_MULTI_ANNOUNCEMENT\", \"paramTwo\": \"1\"}"));
    }

    /** Fees (A23): the drawer offers Payments; the student (the parent's child) owes an instalment due, one upcoming, one paid. */
    private void seedFees(int type, JsonObject roleRecord, int batchId) {
        // The option is seeded for the role's own type, so every role sees Payments in its drawer.
        JsonObject option = new JsonObject();
        option.addProperty("userType", type);
        option.addProperty("displayName", "Payments");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_PAYMENTS");
        option.add("deeplink", link);
        server.seed("drawer_options", option);
        JsonObject settings = new JsonObject();
        // The same tutor id the batch got, so the settings, instalments, fee record and structure
        // all point at the batch's tutor.
        settings.add("tutorId", type == 3 ? roleRecord.get("id") : new com.google.gson.JsonPrimitive(1));
        settings.addProperty("tax", 18);
        server.seed("fee_settings", settings);
        List<JsonObject> students = server.records("students");
        // The instalments belong to the last stored student: for a student its own record, for a
        // parent the child. A tutor, or an empty list, gets an empty object, so studentId below
        // becomes JSON null.
        JsonObject student = type == 3 || students.isEmpty() ? new JsonObject() : students.get(students.size() - 1);
        // Each row holds instalment number, due date and paid flag: the first is due and unpaid,
        // the second unpaid with a far later date so it stays upcoming, the third paid.
        String[][] dues = {{"1", "2024-05-01T10:00:00.000Z", "0"}, {"2", "2099-05-01T10:00:00.000Z", "0"}, {"3", "2024-04-01T10:00:00.000Z", "1"}};
        for (String[] due : dues) {
            JsonObject fee = new JsonObject();
            // All three instalments belong to one fee record, the user fee seeded below with id 1.
            fee.addProperty("userFeeId", 1);
            fee.add("tutorId", settings.get("tutorId"));
            fee.add("studentId", student.get("id"));
            fee.addProperty("studentName", "Ravi Kumar");
            JsonObject who = new JsonObject();
            who.addProperty("name", "Ravi Kumar");
            fee.add("student", who);
            fee.addProperty("batchId", batchId);
            fee.addProperty("transactionName", "Physics XI");
            fee.addProperty("instalmentNumber", Integer.parseInt(due[0]));
            fee.addProperty("discountedAmount", 5000);
            fee.addProperty("taxType", 2);
            fee.addProperty("taxValue", 18);
            fee.addProperty("dueDate", due[1]);
            fee.addProperty("isActive", 1);
            fee.addProperty("isPaid", Integer.parseInt(due[2]));
            // Only the first instalment offers the EMI option.
            fee.addProperty("ezEMIActive", due[0].equals("1") ? 1 : 0);   // the first offers EzCred EMI
            // A paid instalment also records how it was paid and a receipt dated on its due date.
            if (due[2].equals("1")) {
                fee.addProperty("paymentMode", "cash");
                fee.addProperty("receiptDate", due[1]);
            }
            server.seed("fee_transactions", fee);
        }
        // Fee records and setup (A24): those instalments' fee record, a fee structure and EzCred's EMI schemes.
        JsonObject record = com.google.gson.JsonParser.parseString("{\"id\": 1, \"name\": \"Physics XI\", \"discountedAmount\": 15000, \"taxType\": 2, "
                + "\"taxValue\": 18, \"studentName\": \"Ravi Kumar\", \"dateOfJoining\": \"2024-04-01T10:00:00.000Z\"}").getAsJsonObject();
        // The record takes the same tutor and student as its instalments; three instalments of
        // 5000 make its 15000 discounted amount.
        record.add("tutorId", settings.get("tutorId"));
        record.add("studentId", student.get("id"));
        server.seed("user_fees", record);
        JsonObject structure = com.google.gson.JsonParser.parseString("{\"name\": \"Physics XI\", \"amount\": 15000, \"taxType\": 2, \"instalments\": ["
                + "{\"amount\": 15000, \"trigger\": \"DATE_OF_JOINING\", \"triggerValue\": 0}]}").getAsJsonObject();
        // The structure collects its whole 15000 in a single instalment triggered by the date of
        // joining.
        structure.add("tutorId", settings.get("tutorId"));
        server.seed("fee_structures", structure);
        // The EMI schemes are seeded whatever the role.
        server.seed("ezcred_schemes", com.google.gson.JsonParser.parseString("{\"name\": \"3 months, no cost\", \"details\": \"3 monthly EMIs\"}").getAsJsonObject());
    }

    /**
     * The store tab of students and tutors with two courses (the first the demo tutor's own, tutor 1, with content,
     * states, a coupon and a bundle), what a course faculty may do, a mock test in the first course's content (its third
     * item); the tutor's drawer offers the coupon codes (A22).
     */
    private void seedStore() {
        // The store data goes to the server as one seed file, whose keys name the collections.
        server.seedFile(storeSeed());
    }

    /**
     * Course 1's third content item is the mock test whose batchTestId 91 the student's store
     * stats in seedBatchScreens refer to; course 1 recommends course 2, and the coupon applies to
     * course 1.
     */
    private java.nio.file.Path storeSeed() {
        try {
            // A fresh temporary file each run, so one run never overwrites another's seed.
            java.nio.file.Path file = java.nio.file.Files.createTempFile("store", ".json");
            // The first content item's url is a file uploaded beforehand through placeholder, so
            // the free video has real bytes behind it.
            java.nio.file.Files.write(file, ("{\"home_tabs\": [{\"userType\": 1, \"screen\": \"SCREEN_STORE\", \"name\": \"Store\"},"
                    + " {\"userType\": 3, \"screen\": \"SCREEN_STORE\", \"name\": \"Store\"}],"
                    + " \"store_categories\": [{\"tabCategoryId\": 1, \"name\": \"Engineering\", \"deeplink\": {\"screen\": \"SCREEN_COURSE_LISTING\", \"paramOne\": \"1\"}}],"
                    + " \"courses\": [{\"id\": 1, \"name\": \"JEE Physics\", \"description\": \"Mechanics to modern physics\", \"tabCategoryId\": 1, \"tutorId\": 1,"
                    + " \"price\": 999, \"discount\": 199, \"totalPayableAmount\": 800, \"isPublished\": 1, \"expiryDateValue\": 6, \"expiryDateType\": 2,"
                    + " \"states\": [{\"name\": \"Maharashtra\", \"key\": \"MH\"}], \"recommendedCourseIds\": [2],"
                    + " \"batches\": [{\"batchCode\": \"jee1\", \"name\": \"Mechanics\"}], \"tabs\": [{\"tabId\": 9, \"label\": \"Content\", \"position\": 1}]},"
                    + " {\"id\": 2, \"name\": \"JEE Chemistry\", \"tabCategoryId\": 1, \"price\": 300, \"discount\": 0, \"totalPayableAmount\": 300, \"isPublished\": 1}],"
                    + " \"course_contents\": [{\"courseId\": 1, \"folderId\": -1, \"name\": \"Introduction\", \"type\": 2, \"isFree\": 1,"
                    + " \"url\": \"" + placeholder("kinematics.mp4", wav(2)) + "\"}, {\"courseId\": 1, \"folderId\": -1, \"name\": \"Newton's laws\", \"type\": 2},"
                    + " {\"courseId\": 1, \"folderId\": -1, \"name\": \"Mock test 1\", \"isFree\": 1, \"batchTestId\": \"91\", \"noOfAttempts\": 3}],"
                    + " \"faculty_permissions\": [{\"text\": \"What can a faculty do?\", \"line1\": \"A faculty of this course can\","
                    + " \"doList\": [\"Add content\"], \"dontList\": [\"Delete the course\"]}],"
                    + " \"coupons\": [{\"name\": \"Launch offer\", \"code\": \"SAVE100\", \"couponType\": \"PUBLIC\", \"discountType\": \"FLAT\", \"amount\": 100,"
                    + " \"courseIds\": [1], \"endDateTime\": \"-1\", \"totalLimit\": -1, \"userLimit\": 1, \"minimumCartValueAllowed\": 1}],"
                    + " \"drawer_options\": [{\"userType\": 3, \"displayName\": \"Coupon codes\", \"deeplink\": {\"screen\": \"SCREEN_COUPONS\"}}]}").getBytes());
            return file;
        } catch (java.io.IOException e) {
            // The checked IOException is rethrown unchecked so the seeding methods need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** The tabs, home cards and drawer options of a user type. */
    private void seedHome(int type, String who) {
        // Every user type gets a Home and a Batches tab; only Home carries the fixed header,
        // greeting the name passed in.
        String[][] tabs = {{"SCREEN_HOME", "Home"}, {"SCREEN_BATCHES", "Batches"}};
        for (String[] tab : tabs) {
            JsonObject record = new JsonObject();
            record.addProperty("userType", type);
            record.addProperty("screen", tab[0]);
            record.addProperty("name", tab[1]);
            if (tab[0].equals("SCREEN_HOME")) {
                JsonObject fixed = new JsonObject();
                fixed.addProperty("title", "Welcome to Valmera Classes");
                fixed.addProperty("subTitle", "Hello, " + who);
                record.add("fixed", fixed);
            }
            server.seed("home_tabs", record);
        }
        JsonObject card = new JsonObject();
        card.addProperty("userType", type);
        card.addProperty("title", "Free study material");
        card.addProperty("subTitle", "Notes and papers for every batch");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_FREE_RESOURCES");
        card.add("deeplink", link);
        // One card per type, opening the free resources screen.
        server.seed("home_cards", card);
        JsonObject option = new JsonObject();
        option.addProperty("userType", type);
        // A tutor's drawer entry opens the sign-ups screen; the other types open free resources.
        option.addProperty("displayName", type == 3 ? "App downloads" : "Free study material");
        JsonObject optionLink = new JsonObject();
        optionLink.addProperty("screen", type == 3 ? "SCREEN_SIGN_UPS" : "SCREEN_FREE_RESOURCES");
        option.add("deeplink", optionLink);
        server.seed("drawer_options", option);
    }

    /** Enquiries (A25): the tutor is premium, the drawer offers Enquiries, and two leads wait, one with a call due. */
    private void seedEnquiries(JsonObject tutor) {
        // Marks the tutor premium and seeds its role record again with the new field.
        tutor.addProperty("premiumStatus", 1);
        server.seed("tutors", tutor);
        JsonObject option = new JsonObject();
        option.addProperty("userType", 3);
        option.addProperty("displayName", "Enquiries");
        JsonObject link = new JsonObject();
        link.addProperty("screen", "SCREEN_ENQUIRY");
        option.add("deeplink", link);
        server.seed("drawer_options", option);
        // Each row holds name, mobile, status, source and follow-up type; null marks a lead with
        // no follow-up.
        String[][] leads = {{"Kiran Das", "9876500011", "hot", "Justdial", "call"}, {"Meena Iyer", "9876500012", "open", "Reference", null}};
        for (String[] lead : leads) {
            JsonObject enquiry = new JsonObject();
            enquiry.add("tutorId", tutor.get("id"));
            enquiry.addProperty("name", lead[0]);
            enquiry.addProperty("mobile", lead[1]);
            enquiry.addProperty("status", lead[2]);
            enquiry.addProperty("source", lead[3]);
            enquiry.addProperty("subject", "Physics XI");
            enquiry.addProperty("createdAt", "2024-05-01T10:00:00.000Z");
            // The follow-up time lies far ahead, so the call stays pending; the enquiry's summary
            // and its activity carry the same time.
            if (lead[4] != null) {
                enquiry.addProperty("recentFollowUpType", lead[4]);
                enquiry.addProperty("recentFollowUpTime", "2030-01-01T10:00:00.000Z");
                enquiry.addProperty("recentFollowUpStatus", "created");
            }
            // The activity needs the enquiry's id, so it is created only after the enquiry is
            // stored.
            int id = server.seed("enquiries", enquiry).get("id").getAsInt();
            if (lead[4] != null) {
                JsonObject activity = new JsonObject();
                activity.addProperty("enquiryId", id);
                activity.addProperty("type", lead[4]);
                activity.addProperty("endTime", "2030-01-01T10:00:00.000Z");
                activity.addProperty("status", "created");
                server.seed("enquiry_activities", activity);
            }
        }
    }

    // Chat (A14/A15): every home's chats tab, the new-chat sheet, and a chat with a tutor of the institute.
    private void seedChatTabs() {
        // Types 1 to 4 all get a chats tab, guests included.
        for (int type = 1; type <= 4; type++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("userType", type);
            tab.addProperty("screen", "SCREEN_CHATS");
            tab.addProperty("name", "Chats");
            server.seed("home_tabs", tab);
        }
        // Each row holds user type, title and the recipient screen's action: tutors may start a
        // chat, a group or a broadcast, students only a chat, and parents and guests get no
        // options.
        String[][] options = {{"3", "New chat", "start_a_conversation"}, {"3", "New group", "start_group_chat"},
                {"3", "Broadcast", "broadcast"}, {"1", "New chat", "start_a_conversation"}};
        for (String[] o : options) {
            JsonObject link = new JsonObject();
            link.addProperty("screen", "SCREEN_SELECT_RECIPIENT");
            link.addProperty("paramOne", o[2]);
            JsonObject option = new JsonObject();
            option.addProperty("userType", Integer.parseInt(o[0]));
            option.addProperty("title", o[1]);
            option.add("deeplink", link);
            server.seed("chat_options", option);
        }
    }

    /**
     * Creates the other participant as a tutor user, then a one-to-one conversation between the
     * two with one message from that tutor.
     */
    private void seedChat(int userId, String name) {
        JsonObject tutor = new JsonObject();
        tutor.addProperty("name", "Asha Rao");
        tutor.addProperty("type", 3);
        int other = server.seed("users", tutor).get("id").getAsInt();
        JsonObject names = new JsonObject();
        // Participant names are keyed by user id written as text.
        names.addProperty(String.valueOf(userId), name);
        names.addProperty(String.valueOf(other), "Asha Rao");
        com.google.gson.JsonArray both = new com.google.gson.JsonArray();
        both.add(userId);
        both.add(other);
        JsonObject chat = new JsonObject();
        chat.addProperty("conversationType", 1);
        chat.addProperty("conversationSource", 1);
        chat.add("participantIds", both);
        chat.add("adminIds", new com.google.gson.JsonArray());
        chat.add("participantNames", names);
        chat.addProperty("lastMessageAt", System.currentTimeMillis());
        // The conversation is seeded before its message because the message needs the
        // conversation's id.
        int chatId = server.seed("conversations", chat).get("id").getAsInt();
        JsonObject message = new JsonObject();
        message.addProperty("conversationId", chatId);
        message.addProperty("userId", other);
        message.addProperty("userName", "Asha Rao");
        message.addProperty("messageText", "Welcome to Valmera Classes!");
        message.addProperty("messageType", 1);
        message.addProperty("messageStatus", 1);
        message.addProperty("messageTime", "2026-12-14T09:30:00.000Z");
        int messageId = server.seed("messages", message).get("id").getAsInt();
        JsonObject last = new JsonObject();
        last.addProperty("lastMessageId", messageId);
        last.addProperty("lastMessageText", "Welcome to Valmera Classes!");
        last.addProperty("lastMessageCreatedBy", other);
        // Once the message's id is known, the conversation is seeded a second time, carrying its
        // own id and the last-message details.
        chat.addProperty("id", chatId);
        chat.add("lastMessageDetails", last);
        server.seed("conversations", chat);
    }

    // Profiles and account billing (A07): the profile's tabs and details sections, a tutor's SMS credits (its live hours: seedMedia),
    // coins and their rules, posters, and the drawer's coins and posters entries.
    private void seedProfilesAndBilling(int type, JsonObject user, JsonObject roleRecord) {
        // Profile tabs get positions 1 to 3 in array order.
        String[] tabs = {"info", "batches", "courses"};
        for (int i = 0; i < tabs.length; i++) seed("profile_tabs", "userType", type, "tabName", tabs[i], "position", i + 1);
        // The section holds the editable fields: name is mandatory, e-mail optional.
        seed("profile_sections", "userType", type, "sectionName", "Personal Details", "position", 1, "subSections",
                com.google.gson.JsonParser.parseString("[{\"subSectionName\":\"Name\",\"key\":\"name\",\"type\":\"text\",\"isValueEditable\":1,"
                        + "\"isMandatory\":1},{\"subSectionName\":\"E-mail\",\"key\":\"email\",\"type\":\"email\",\"isValueEditable\":1,\"isMandatory\":0}]"));
        seed("credits_history", "userId", user.get("id"), "amount", 200, "action", "Referred a friend");
        seed("credit_info", "termsText", "Coins can be redeemed for Pro months", "creditInfoItems",
                com.google.gson.JsonParser.parseString("[{\"text\":\"Refer a friend\",\"amount\":200}]"));
        // Only a tutor goes on to get an SMS account, posters and the coins and marketing drawer
        // entries.
        if (type != 3) return;
        seed("sms_accounts", "tutorId", roleRecord.get("id"), "smsLeft", 120, "minimumSMS", 500, "perSmsCost", 20, "tax", 18,
                "text", "1 SMS is 160 characters");
        seed("posters", "title", "Admissions open", "imageUrl", "https://valmera.app/posters/admissions.png");
        // Each row holds a drawer label and the screen it opens.
        String[][] options = {{"Coins", "SCREEN_CREDITS"}, {"Grow your institute", "SCREEN_MARKETING_COLLATERAL"}};
        for (String[] option : options) {
            JsonObject link = new JsonObject();
            link.addProperty("screen", option[1]);
            seed("drawer_options", "userType", 3, "displayName", option[0], "deeplink", link);
        }
    }

    /** Notifications (A16): a push the user received; for a tutor one sent, the landing screens and audiences. */
    private void seedNotifications(int userId, int tutorId) {
        // Every role with a user gets one unread push addressed to its user id.
        JsonObject received = new JsonObject();
        received.addProperty("userId", userId);
        received.addProperty("title", "Classes resume on Monday");
        received.addProperty("message", "See you at 9 am, {userName}");   // a template, filled as its push was
        received.addProperty("isRead", 0);
        server.seed("notifications", received);
        // A negative tutor id, which seedDefaults passes for students and parents, stops here.
        if (tutorId < 0) return;
        JsonObject sent = new JsonObject();
        sent.addProperty("tutorId", tutorId);
        sent.addProperty("notificationType", "Holiday on Friday");
        sent.addProperty("notificationText", "The institute is closed");
        sent.addProperty("recipients", "1 Batch(s)");
        sent.addProperty("scheduledAt", "");
        server.seed("tutor_notifications", sent);
        JsonObject screen = new JsonObject();
        screen.addProperty("name", "Batches");
        screen.addProperty("value", "SCREEN_BATCHES");
        server.seed("landing_screens", screen);
        JsonObject audience = new JsonObject();
        audience.addProperty("name", "All app downloads");
        audience.addProperty("value", 1);
        server.seed("app_download_groups", audience);
    }
    // Batches, timetable, tutor reports and batch details (A04, A05): the timetable tab (and the tutor's reports
    // tab), the batch's owner, tabs, subjects and a class on every week day, a faculty, an event today, the tutor's
    // SMS and coins.
    private void seedBatchScreens(int type, JsonObject roleRecord, int batchId) {
        // Each row holds user type, screen and label: every type gets a timetable tab, tutors and
        // students also a reports tab, parents none.
        String[][] tabs = {{"1", "SCREEN_TIMETABLE", "Timetable"}, {"2", "SCREEN_TIMETABLE", "Timetable"}, {"3", "SCREEN_TIMETABLE", "Timetable"},
                {"3", "SCREEN_REPORTS", "Reports"}, {"1", "SCREEN_REPORTS", "Reports"}};
        for (String[] tab : tabs) {
            JsonObject record = new JsonObject();
            record.addProperty("userType", Integer.parseInt(tab[0]));
            record.addProperty("screen", tab[1]);
            record.addProperty("name", tab[2]);
            server.seed("home_tabs", record);
        }
        // Read back by id; the owner is the batch's tutor, and the owner's name depends on whether
        // the role is that tutor.
        JsonObject batch = server.record("batches", batchId);
        batch.add("ownerId", batch.get("tutorId"));
        batch.addProperty("ownerName", type == 3 ? "Demo tutor" : "Asha Rao");
        batch.addProperty("ownerPremiumStatus", 1);
        batch.addProperty("isArchive", 0);
        batch.addProperty("courseName", "Class 11");
        batch.addProperty("createdDate", "2024-06-01T00:00:00.000Z");
        batch.addProperty("shareMessage", "Join my batch Physics XI with the batch code phy11");
        batch.add("subjects", com.google.gson.JsonParser.parseString("[{\"id\": 1, \"name\": \"Physics\"}]"));
        // Replaces any tabs on the batch with three at positions 1 to 3; the attendance and
        // assignments helpers append theirs after this.
        batch.add("tabs", com.google.gson.JsonParser.parseString("[{\"tabId\": 1, \"label\": \"Students\", \"position\": 1},"
                + "{\"tabId\": 3, \"label\": \"Announcements\", \"position\": 2}, {\"tabId\": 5, \"label\": \"Tests\", \"position\": 3}]"));
        server.seed("batches", batch);
        // One class a day for days 0 to 6, at the same hour, so every week day shows a class.
        for (int day = 0; day < 7; day++) {
            JsonObject timing = new JsonObject();
            timing.addProperty("batchId", batchId);
            timing.addProperty("batchName", "Physics XI");
            timing.addProperty("day", day);
            timing.addProperty("start", "16:00:00");
            timing.addProperty("end", "17:00:00");
            timing.addProperty("subjectName", "Physics");
            timing.addProperty("facultyName", "Ravi Iyer");
            server.seed("timings", timing);
        }
        JsonObject faculty = new JsonObject();
        faculty.addProperty("batchId", batchId);
        faculty.addProperty("name", "Ravi Iyer");
        faculty.addProperty("mobile", "9876500002");
        server.seed("faculties", faculty);
        // Tests: an online test of the batch on the stand-in's web test page, a chapter and a topic to assign.
        JsonObject test = server.seed("tests", com.google.gson.JsonParser.parseString("{\"name\": \"Kinematics quiz\", \"testType\": 2, "
                + "\"onlineTestType\": 2, \"subjectName\": \"Physics\", \"endTime\": \"2030-01-01T10:00:00.000Z\"}").getAsJsonObject());
        // The test was stored first to get the id its url needs; the batch fields and the url are
        // added now, and the record is seeded again below.
        test.addProperty("batchId", batchId);
        test.addProperty("batchCode", "phy11");
        // Points at the test page on the server, with the test's id as the query value.
        test.addProperty("url", server.baseUrl() + "quiz-school/test.php?test=" + test.get("id").getAsInt());
        if (type == 1) {
            // The student attempted it once and has one attempt left: the result screen and the reports tab read the result.
            test.addProperty("isAttempted", 1);
            // One attempt made; the result records first-attempt marks of 42 out of 50.
            test.addProperty("numberOfAttempts", 1);
            JsonObject result = com.google.gson.JsonParser.parseString("{\"testName\": \"Kinematics quiz\", \"testType\": 2, "
                    + "\"onlineTestType\": 2, \"scoredMarks\": 42, \"maxMarks\": 50, \"firstAttempt\": {\"scoredMarks\": 42, \"maxMarks\": 50}}").getAsJsonObject();
            // The result refers to the test by id and to the student's role record.
            result.add("batchTestId", test.get("id"));
            result.addProperty("batchCode", "phy11");
            result.add("studentId", roleRecord.get("id"));
            server.seed("test_results", result);
            // Its attempts at the store course's mock test.
            JsonObject storeResult = com.google.gson.JsonParser.parseString("{\"courseId\": 1, \"contentId\": 3, \"batchTestId\": \"91\", \"attempts\": 2, "
                    + "\"firstAttempt\": {\"scoredMarks\": 20, \"maxMarks\": 50, \"rank\": 12}, \"lastAttempt\": {\"scoredMarks\": 41.5, \"maxMarks\": 50, \"rank\": 5}}").getAsJsonObject();
            // The stats point at course 1's content 3 and test 91, the mock test in the store
            // seed; the last of two attempts scored 41.5 out of 50.
            storeResult.add("studentId", roleRecord.get("id"));
            server.seed("store_test_stats", storeResult);
        }
        // Seeded again whatever the role, now with the batch fields and the url.
        server.seed("tests", test);
        // Chapter 1 belongs to subject 1, the batch's only subject, and the topic belongs to that
        // chapter.
        server.seed("chapters", com.google.gson.JsonParser.parseString("{\"id\": 1, \"subjectId\": 1, \"name\": \"Kinematics\"}").getAsJsonObject());
        server.seed("topics", com.google.gson.JsonParser.parseString("{\"chapterId\": 1, \"name\": \"Motion in a line\", \"onlineTestType\": 1}").getAsJsonObject());
        JsonObject event = new JsonObject();
        event.addProperty("name", "Parents meeting");
        // The event falls on the day of the run, formatted like the attendance date.
        event.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date()));
        event.addProperty("startTime", "10:00:00");
        server.seed("events", event);
        if (type == 3) {
            // A tutor's SMS and coin counts are added to its role record, which is seeded again;
            // the coins are held as text.
            roleRecord.addProperty("sms", 120);
            roleRecord.addProperty("totalSMS", 500);
            roleRecord.addProperty("totalCoins", "1500");
            roleRecord.addProperty("lastMonthCoins", "200");
            server.seed("tutors", roleRecord);
        }
    }

    /** Study material and videos: a tag, free and batch folders and files, batch videos, counselling. */
    private void seedStudyMaterial(int batchId) {
        // A shared JSON fragment that ties a record to the batch by id and code; the free folder
        // leaves it out.
        String b = "\"batchId\": " + batchId + ", \"batchCode\": \"phy11\"";
        // Loaded as one seed file, like the store data; the batch file's url is a PDF uploaded
        // beforehand through placeholder.
        server.seedFile(write("{\"tags\": [{\"id\": 1, \"name\": \"Mechanics\"}],"
                + "\"study_material_folders\": [{\"name\": \"Free notes\", \"resourceType\": 0, \"parentId\": 0},"
                + " {\"name\": \"Chapter 1\", \"resourceType\": 1, " + b + ", \"parentId\": 0, \"tags\": [{\"id\": 1, \"name\": \"Mechanics\"}], \"tagIds\": [1]}],"
                + "\"study_material_files\": [{\"fileName\": \"formulas.pdf\", \"url\": \"" + placeholder("formulas.pdf", PDF.getBytes()) + "\", \"resourceType\": 1, " + b + ", \"folderId\": 0}],"
                + "\"resource_folders\": [{\"name\": \"Revision\", \"resourceType\": 1, " + b + ", \"parentId\": 0}],"
                + "\"resources\": [{\"key\": \"dQw4w9WgXcQ\", \"title\": \"Newton's laws\", \"type\": \"youtube\", \"isHidden\": 0, " + b + ", \"folderId\": 0}],"
                + "\"counselling\": [{\"heading\": \"Talk to our counsellors\"}],"
                + "\"counselling_videos\": [{\"name\": \"Choosing a stream\", \"url\": \"https://youtu.be/dQw4w9WgXcQ\"}]}"));
    }

    /** A one-page PDF. */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";

    /** A small placeholder file, uploaded to the stand-in server as the app uploads one: its url there. */
    private String placeholder(String name, byte[] bytes) {
        // Wraps upload's checked exceptions so the call can sit inside the string building of the
        // seed.
        try {
            return upload(name, bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the JSON as UTF-8 into a fresh temporary file and returns its path for seedFile.
     */
    private static java.nio.file.Path write(String json) {
        try {
            java.nio.file.Path file = java.nio.file.Files.createTempFile("seed", ".json");
            java.nio.file.Files.writeString(file, json);
            return file;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Players, live classes and web views (A19): a drawer option to a free live class (the tutor's: to Zoom live) and,
     * for a tutor, live hours (and their recharge) and a live class scheduled for the batch.
     */
    private void seedMedia(int type, JsonObject roleRecord, int batchId) {
        // Every role's drawer gets a live class entry; a tutor's opens the tutor live screen, the
        // other roles the free live screen.
        JsonObject option = new JsonObject();
        option.addProperty("userType", type);
        option.addProperty("displayName", type == 3 ? "Zoom live" : "Free live class");
        JsonObject link = new JsonObject();
        link.addProperty("screen", type == 3 ? "SCREEN_ZOOM_LIVE" : "SCREEN_FREE_LIVE");
        // The entry's first parameter is the url of a small HTML page uploaded beforehand.
        link.addProperty("paramOne", placeholder("live.html", "<html><body><h1>Live class</h1></body></html>".getBytes()));
        option.add("deeplink", link);
        server.seed("drawer_options", option);
        // Live hours and a scheduled session are added for tutors only.
        if (type != 3) return;
        JsonObject credits = new JsonObject();
        credits.add("tutorId", roleRecord.get("id"));
        credits.addProperty("durationAlloted", "10");
        credits.addProperty("durationLeft", "7");
        credits.addProperty("percentage", "30");
        credits.addProperty("maxStudents", "100");
        credits.addProperty("negativeCredits", 0);
        credits.addProperty("minimumLive", 5);
        credits.addProperty("perLiveCost", 100);
        credits.addProperty("tax", 18);
        server.seed("live_credits", credits);
        JsonObject session = new JsonObject();
        session.addProperty("title", "Kinematics doubts");
        // The session's entity is the batch, by id.
        session.addProperty("entityId", batchId);
        session.addProperty("type", 1);
        session.addProperty("isSchedule", 1);
        // Scheduled a day ahead: 86,400,000 ms is 24 hours after now.
        session.addProperty("scheduleTime", System.currentTimeMillis() + 86_400_000L);
        session.addProperty("expectedDuration", 3600);
        session.addProperty("expectedStudents", 30);
        session.add("tutorId", roleRecord.get("id"));
        session.addProperty("status", "scheduled");
        server.seed("live_sessions", session);
    }
}
