/*
 * Wires OverviewFragment's layout to the fragment. The constructor looks up every view by resource
 * id, stores it in the matching fragment field, then attaches click listeners that call fragment
 * methods; unbind reverses both steps. The binding holds the only references to the clicked views,
 * so the constructor and unbind must stay in step: every field assigned in one is nulled in the
 * other, and every listener set is later removed. A failed lookup anywhere in the constructor
 * throws, so a half-built binding is never returned. unbind may run only once.
 */
package co.valmera.app.ui.tutor.batchdetails.overview;

import android.view.View;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import co.valmera.app.ui.custom.CommonTextWithIconButton;
import com.github.siyamed.shapeimageview.CircularImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.valmera.gca.R;

/** Binds the fragment's views and clicks (ButterKnife finds it by name; written by hand, no processor here). */
public class OverviewFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target is how a second unbind is detected.
     */
    private OverviewFragment target;
    /**
     * Each clickN keeps a view that got a listener, only so unbind can remove that listener later.
     * click0 through click10 follow the order in which the listeners are set below.
     */
    private View click0;
    private View click1;
    private View click2;
    private View click3;
    private View click4;
    private View click5;
    private View click6;
    private View click7;
    private View click8;
    private View click9;
    private View click10;

    /**
     * Runs once the fragment's layout is inflated. source is its root view, and every id below
     * must be present in it.
     */
    public OverviewFragment_ViewBinding(final OverviewFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent or the view is not of the given class. A layout edit that drops or retypes a
        // view therefore fails here, at bind time, not later with a null or a cast error.
        target.b_done = Utils.findRequiredViewAsType(source, R.id.b_done, "field 'b_done'", Button.class);
        target.ctwib_add_batch_timings = Utils.findRequiredViewAsType(source, R.id.ctwib_add_batch_timings, "field 'ctwib_add_batch_timings'", CommonTextWithIconButton.class);
        target.ctwib_edit_batch_details = Utils.findRequiredViewAsType(source, R.id.ctwib_edit_batch_details, "field 'ctwib_edit_batch_details'", CommonTextWithIconButton.class);
        target.ivBottomPoints = Utils.findRequiredViewAsType(source, R.id.iv_bottom_points, "field 'ivBottomPoints'", ImageView.class);
        target.ivNext = Utils.findRequiredViewAsType(source, R.id.iv_next, "field 'ivNext'", ImageView.class);
        target.ivPoints = Utils.findRequiredViewAsType(source, R.id.iv_points, "field 'ivPoints'", ImageView.class);
        target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
        // The faculty and student avatars use the CircularImageView type from the shapeimageview
        // library; a plain ImageView in the layout would fail the type check.
        target.iv_faculty_1 = Utils.findRequiredViewAsType(source, R.id.iv_faculty_1, "field 'iv_faculty_1'", CircularImageView.class);
        target.iv_faculty_2 = Utils.findRequiredViewAsType(source, R.id.iv_faculty_2, "field 'iv_faculty_2'", CircularImageView.class);
        target.iv_faculty_3 = Utils.findRequiredViewAsType(source, R.id.iv_faculty_3, "field 'iv_faculty_3'", CircularImageView.class);
        target.iv_share_whatsapp = Utils.findRequiredViewAsType(source, R.id.iv_share_whatsapp, "field 'iv_share_whatsapp'", ImageView.class);
        target.iv_student_1 = Utils.findRequiredViewAsType(source, R.id.iv_student_1, "field 'iv_student_1'", CircularImageView.class);
        target.iv_student_2 = Utils.findRequiredViewAsType(source, R.id.iv_student_2, "field 'iv_student_2'", CircularImageView.class);
        target.iv_student_3 = Utils.findRequiredViewAsType(source, R.id.iv_student_3, "field 'iv_student_3'", CircularImageView.class);
        // Typed as View, so any kind of view under this id passes; changing the layout element
        // needs no change here.
        target.layout_faculties = Utils.findRequiredViewAsType(source, R.id.layout_faculties, "field 'layout_faculties'", View.class);
        target.layout_recent_announcement = Utils.findRequiredViewAsType(source, R.id.layout_recent_announcement, "field 'layout_recent_announcement'", LinearLayout.class);
        target.layout_students = Utils.findRequiredViewAsType(source, R.id.layout_students, "field 'layout_students'", View.class);
        // The layout id is ll_join_requests, while the field is llJoinRequests.
        target.llJoinRequests = Utils.findRequiredViewAsType(source, R.id.ll_join_requests, "field 'llJoinRequests'", View.class);
        target.ll_announcements = Utils.findRequiredViewAsType(source, R.id.ll_announcements, "field 'll_announcements'", LinearLayout.class);
        target.ll_announcements_body = Utils.findRequiredViewAsType(source, R.id.ll_announcements_body, "field 'll_announcements_body'", LinearLayout.class);
        target.ll_attachment_status = Utils.findRequiredViewAsType(source, R.id.ll_attachment_status, "field 'll_attachment_status'", LinearLayout.class);
        target.ll_attendance = Utils.findRequiredViewAsType(source, R.id.ll_attendance, "field 'll_attendance'", LinearLayout.class);
        target.ll_batch_no_timings = Utils.findRequiredViewAsType(source, R.id.ll_batch_no_timings, "field 'll_batch_no_timings'", LinearLayout.class);
        target.ll_batch_timings = Utils.findRequiredViewAsType(source, R.id.ll_batch_timings, "field 'll_batch_timings'", LinearLayout.class);
        target.ll_btn_done = Utils.findRequiredViewAsType(source, R.id.ll_btn_done, "field 'll_btn_done'", LinearLayout.class);
        target.ll_challenges = Utils.findRequiredViewAsType(source, R.id.ll_challenges, "field 'll_challenges'", LinearLayout.class);
        target.ll_course = Utils.findRequiredViewAsType(source, R.id.ll_course, "field 'll_course'", LinearLayout.class);
        target.ll_faculties = Utils.findRequiredViewAsType(source, R.id.ll_faculties, "field 'll_faculties'", LinearLayout.class);
        target.ll_live_stream = Utils.findRequiredViewAsType(source, R.id.ll_live_stream, "field 'll_live_stream'", LinearLayout.class);
        target.ll_students = Utils.findRequiredViewAsType(source, R.id.ll_students, "field 'll_students'", LinearLayout.class);
        target.ll_subjects = Utils.findRequiredViewAsType(source, R.id.ll_subjects, "field 'll_subjects'", LinearLayout.class);
        target.ll_zoom_live = Utils.findRequiredViewAsType(source, R.id.ll_zoom_live, "field 'll_zoom_live'", LinearLayout.class);
        // The background and win-points containers keep the camel-case ids of the layout, unlike
        // most ids here.
        target.rlBackgroundImage = Utils.findRequiredViewAsType(source, R.id.rlBackgroundImage, "field 'rlBackgroundImage'", RelativeLayout.class);
        target.rlWinPoints = Utils.findRequiredViewAsType(source, R.id.rlWinPoints, "field 'rlWinPoints'", RelativeLayout.class);
        // Only the reference is stored; the RecyclerView's adapter and layout manager are not set
        // here.
        target.rv_batches = Utils.findRequiredViewAsType(source, R.id.rv_batches, "field 'rv_batches'", RecyclerView.class);
        // Like every field here, the refresh container stays non-null from this point until
        // unbind.
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        // The id is tvPointsMessage while the field is textPoints; renaming either side means
        // updating this line.
        target.textPoints = Utils.findRequiredViewAsType(source, R.id.tvPointsMessage, "field 'textPoints'", TextView.class);
        // Same pairing: tvRankMessage is stored in textRank.
        target.textRank = Utils.findRequiredViewAsType(source, R.id.tvRankMessage, "field 'textRank'", TextView.class);
        target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'tvPoints'", TextView.class);
        target.tvRank = Utils.findRequiredViewAsType(source, R.id.tvRank, "field 'tvRank'", TextView.class);
        target.tvScoreboard = Utils.findRequiredViewAsType(source, R.id.tv_scoreboard, "field 'tvScoreboard'", TextView.class);
        target.tvWinPoints = Utils.findRequiredViewAsType(source, R.id.tvWinPoints, "field 'tvWinPoints'", TextView.class);
        // tv_add_faculty and tv_add_student are CommonTextWithIconButton views. The same views are
        // looked up again below to attach their clicks.
        target.tv_add_faculty = Utils.findRequiredViewAsType(source, R.id.tv_add_faculty, "field 'tv_add_faculty'", CommonTextWithIconButton.class);
        target.tv_add_student = Utils.findRequiredViewAsType(source, R.id.tv_add_student, "field 'tv_add_student'", CommonTextWithIconButton.class);
        target.tv_announcement_details = Utils.findRequiredViewAsType(source, R.id.tv_announcement_details, "field 'tv_announcement_details'", TextView.class);
        target.tv_announcement_empty = Utils.findRequiredViewAsType(source, R.id.tv_announcement_empty, "field 'tv_announcement_empty'", TextView.class);
        target.tv_announcement_text = Utils.findRequiredViewAsType(source, R.id.tv_announcement_text, "field 'tv_announcement_text'", TextView.class);
        target.tv_archive_status = Utils.findRequiredViewAsType(source, R.id.tv_archive_status, "field 'tv_archive_status'", TextView.class);
        target.tv_attendance = Utils.findRequiredViewAsType(source, R.id.tv_attendance, "field 'tv_attendance'", TextView.class);
        target.tv_batch_code = Utils.findRequiredViewAsType(source, R.id.tv_batch_code, "field 'tv_batch_code'", TextView.class);
        target.tv_batch_name = Utils.findRequiredViewAsType(source, R.id.tv_batch_name, "field 'tv_batch_name'", TextView.class);
        target.tv_challenges = Utils.findRequiredViewAsType(source, R.id.tv_challenges, "field 'tv_challenges'", TextView.class);
        target.tv_class = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'tv_class'", TextView.class);
        target.tv_faculties = Utils.findRequiredViewAsType(source, R.id.tv_faculties, "field 'tv_faculties'", TextView.class);
        target.tv_faculties_header = Utils.findRequiredViewAsType(source, R.id.tv_faculties_header, "field 'tv_faculties_header'", TextView.class);
        target.tv_join_requests = Utils.findRequiredViewAsType(source, R.id.tv_join_requests, "field 'tv_join_requests'", TextView.class);
        target.tv_mark_review_attendance = Utils.findRequiredViewAsType(source, R.id.tv_mark_review_attendance, "field 'tv_mark_review_attendance'", TextView.class);
        // The id is tv_recent_announcement, singular; the field is tv_recent_announcements.
        target.tv_recent_announcements = Utils.findRequiredViewAsType(source, R.id.tv_recent_announcement, "field 'tv_recent_announcements'", TextView.class);
        target.tv_students = Utils.findRequiredViewAsType(source, R.id.tv_students, "field 'tv_students'", TextView.class);
        target.tv_subject = Utils.findRequiredViewAsType(source, R.id.tv_subject, "field 'tv_subject'", TextView.class);
        target.tv_timings = Utils.findRequiredViewAsType(source, R.id.tv_timings, "field 'tv_timings'", TextView.class);
        target.tv_total_students = Utils.findRequiredViewAsType(source, R.id.tv_total_students, "field 'tv_total_students'", TextView.class);
        target.tv_view_all = Utils.findRequiredViewAsType(source, R.id.tv_view_all, "field 'tv_view_all'", TextView.class);
        target.tv_view_all_batch = Utils.findRequiredViewAsType(source, R.id.tv_view_all_batch, "field 'tv_view_all_batch'", TextView.class);
        // findRequiredView returns the plain View, which is enough for a click listener. The
        // quoted text names the target method in the error if the id is missing.
        click0 = Utils.findRequiredView(source, R.id.tv_add_faculty, "method 'addFaculty'");
        // DebouncingOnClickListener drops a repeat click that arrives before it re-enables, so a
        // double tap calls the fragment method once.
        click0.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is the constructor's final parameter, captured by this listener. The view
                // keeps the fragment reachable until unbind clears the listener.
                target.addFaculty();
            }
        });
        // Same view as the tv_add_student field above; only the listener is new.
        click1 = Utils.findRequiredView(source, R.id.tv_add_student, "method 'onAddStudentsClicked'");
        click1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAddStudentsClicked();
            }
        });
        // ctwib_edit_batch_details and ctwib_add_batch_timings, next, are also stored as fields
        // above; their clicks go to separate fragment methods.
        click2 = Utils.findRequiredView(source, R.id.ctwib_edit_batch_details, "method 'onEditBatchDetailsClicked'");
        click2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditBatchDetailsClicked();
            }
        });
        click3 = Utils.findRequiredView(source, R.id.ctwib_add_batch_timings, "method 'onEditBatchTimingsClicked'");
        click3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onEditBatchTimingsClicked();
            }
        });
        // b_done and tv_mark_review_attendance both lead to onOpenAttendanceClicked.
        click4 = Utils.findRequiredView(source, R.id.b_done, "method 'onOpenAttendanceClicked'");
        click4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenAttendanceClicked();
            }
        });
        // A second entry point to the same method. doClick ignores its view argument, so the
        // fragment cannot tell which of the two was tapped.
        click5 = Utils.findRequiredView(source, R.id.tv_mark_review_attendance, "method 'onOpenAttendanceClicked'");
        click5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOpenAttendanceClicked();
            }
        });
        // The text view stored in tv_recent_announcements opens the full announcement list.
        click6 = Utils.findRequiredView(source, R.id.tv_recent_announcement, "method 'onViewAllAnnouncementsClicked'");
        click6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewAllAnnouncementsClicked();
            }
        });
        // tv_view_all and tv_view_all_batch share onViewAllTimingClick.
        click7 = Utils.findRequiredView(source, R.id.tv_view_all, "method 'onViewAllTimingClick'");
        click7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewAllTimingClick();
            }
        });
        click8 = Utils.findRequiredView(source, R.id.tv_view_all_batch, "method 'onViewAllTimingClick'");
        click8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewAllTimingClick();
            }
        });
        // The container around that text has its own listener and opens the single announcement
        // instead.
        click9 = Utils.findRequiredView(source, R.id.layout_recent_announcement, "method 'onViewAnnouncementClicked'");
        click9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewAnnouncementClicked();
            }
        });
        // iv_share_whatsapp is both a field above and this click target.
        click10 = Utils.findRequiredView(source, R.id.iv_share_whatsapp, "method 'onWhatsAppShare'");
        click10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWhatsAppShare();
            }
        });
    }

    /**
     * Call it once, when the fragment's views go away; a second call throws.
     */
    @Override
    public void unbind() {
        // Copied to a local because the field is cleared next.
        OverviewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later call stops at the check above.
        this.target = null;
        // Nulling every view field lets the destroyed views be collected while the fragment object
        // lives on. After this, fragment code that reads these fields before the next bind gets
        // null.
        target.b_done = null;
        target.ctwib_add_batch_timings = null;
        target.ctwib_edit_batch_details = null;
        target.ivBottomPoints = null;
        target.ivNext = null;
        target.ivPoints = null;
        target.ivRank = null;
        target.iv_faculty_1 = null;
        target.iv_faculty_2 = null;
        target.iv_faculty_3 = null;
        target.iv_share_whatsapp = null;
        target.iv_student_1 = null;
        target.iv_student_2 = null;
        target.iv_student_3 = null;
        // A field missing from this list would keep its view reachable from the fragment after
        // unbind.
        target.layout_faculties = null;
        target.layout_recent_announcement = null;
        target.layout_students = null;
        target.llJoinRequests = null;
        target.ll_announcements = null;
        target.ll_announcements_body = null;
        target.ll_attachment_status = null;
        target.ll_attendance = null;
        target.ll_batch_no_timings = null;
        target.ll_batch_timings = null;
        target.ll_btn_done = null;
        target.ll_challenges = null;
        target.ll_course = null;
        target.ll_faculties = null;
        target.ll_live_stream = null;
        target.ll_students = null;
        target.ll_subjects = null;
        target.ll_zoom_live = null;
        target.rlBackgroundImage = null;
        target.rlWinPoints = null;
        target.rv_batches = null;
        target.swipe_refresh_layout = null;
        target.textPoints = null;
        target.textRank = null;
        target.tvPoints = null;
        target.tvRank = null;
        target.tvScoreboard = null;
        target.tvWinPoints = null;
        // The click targets are nulled here as fields and again below through clickN. Both steps
        // are needed because the binding keeps its own reference to each one.
        target.tv_add_faculty = null;
        target.tv_add_student = null;
        target.tv_announcement_details = null;
        target.tv_announcement_empty = null;
        target.tv_announcement_text = null;
        target.tv_archive_status = null;
        target.tv_attendance = null;
        target.tv_batch_code = null;
        target.tv_batch_name = null;
        target.tv_challenges = null;
        target.tv_class = null;
        target.tv_faculties = null;
        target.tv_faculties_header = null;
        target.tv_join_requests = null;
        target.tv_mark_review_attendance = null;
        target.tv_recent_announcements = null;
        target.tv_students = null;
        target.tv_subject = null;
        target.tv_timings = null;
        target.tv_total_students = null;
        target.tv_view_all = null;
        target.tv_view_all_batch = null;
        // Removing each listener breaks the view-to-fragment reference the anonymous listener
        // holds; nulling clickN then drops the binding's hold on the view.
        click0.setOnClickListener(null);
        click0 = null;
        click1.setOnClickListener(null);
        click1 = null;
        click2.setOnClickListener(null);
        click2 = null;
        click3.setOnClickListener(null);
        click3 = null;
        click4.setOnClickListener(null);
        click4 = null;
        click5.setOnClickListener(null);
        click5 = null;
        click6.setOnClickListener(null);
        click6 = null;
        click7.setOnClickListener(null);
        click7 = null;
        click8.setOnClickListener(null);
        click8 = null;
        click9.setOnClickListener(null);
        click9 = null;
        // click10 is last, matching the constructor. A new click binding needs its own field,
        // listener and pair of lines here.
        click10.setOnClickListener(null);
        click10 = null;
    }
}
