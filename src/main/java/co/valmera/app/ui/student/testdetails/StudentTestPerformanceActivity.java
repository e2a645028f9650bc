/*
 * Shows a student's result screen for one batch test, built from the test and batch models passed
 * in the launching intent. onCreate checks those extras, injects dependencies and binds views,
 * fills the header, then asks the presenter to fetch stats. The stats are drawn by renderStats. It
 * shows either an ongoing layout with reattempt controls or a done layout with rank, highest marks
 * and leaderboard or solution links, plus a peer challenge block. The challenge CTA, the reattempt
 * button and openTestLink lead to other screens, and returning from the challenge screen triggers
 * a fresh stats fetch.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.gca.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import app.analytics.EventTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.student.testdetails.SectionsAdapter;
import co.valmera.app.ui.tutor.tests.stats.BatchStatsPresenter;
import co.valmera.app.ui.tutor.tests.stats.BatchStatsView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.DateUtils2;

/**
 * Acts as the presenter's BatchStatsView and passes itself to every SectionsAdapter it creates as
 * that adapter's SectionListener.
 */
public class StudentTestPerformanceActivity extends BaseActivity implements BatchStatsView, SectionsAdapter.SectionListener {

    /**
     * Intent extra key read in onCreate with a default of false; callers that omit it always get
     * the done layout in renderStats.
     */
    public static String ongoingParamKey = "PARAM_IS_ONGOING";


    /**
     * Views of the challenges scoreboard card, filled only by renderChallenges depending on which
     * scoreboard fields the stats carry.
     */
    @BindView(R.id.iv_rank)
    public ImageView ivRank;
    @BindView(R.id.tv_rank)
    public TextView tvRank;
    @BindView(R.id.text_rank)
    public TextView textRank;
    @BindView(R.id.ll_rank)
    public LinearLayout llRank;
    @BindView(R.id.iv_points)
    public ImageView ivPoints;
    @BindView(R.id.tv_points)
    public TextView tvPoints;
    @BindView(R.id.text_points)
    public TextView textPoints;
    @BindView(R.id.ll_points)
    public LinearLayout llPoints;
    @BindView(R.id.tv_missing_out)
    public TextView tvMissingOut;
    @BindView(R.id.tv_scoreboard)
    public TextView tvScoreboard;
    @BindView(R.id.rl_background_image)
    public RelativeLayout rlBackgroundImage;
    @BindView(R.id.iv_win_points)
    public ImageView ivWinPoints;
    @BindView(R.id.tv_win_points)
    public TextView tvWinPoints;
    @BindView(R.id.rl_win_points)
    public RelativeLayout rlWinPoints;

    /**
     * Footer area for the challenge-a-friend button and the can-win points text, both driven by
     * renderChallenges.
     */
    @BindView(R.id.button_container)
    public RelativeLayout button_container;
    @BindView(R.id.tvPoints)
    public TextView tvButtonPointsText;
    @BindView(R.id.tvHow)
    public TextView tvHow;
    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;
    @BindView(R.id.iv_next)
    public ImageView ivNext;
    @BindView(R.id.button)
    public Button button;
    @BindView(R.id.ivBottomPoints)
    public ImageView ivBottomPoints;
    /**
     * One sections list per attempt card; each gets a new SectionsAdapter only when that attempt
     * has a non-empty sections list.
     */
    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;
    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;
    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;
    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;

    /**
     * The four attempt cards reuse the same child view ids, so their inner views are looked up per
     * card in bindAttemptViews instead of through ButterKnife.
     */
    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;

    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;

    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;

    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;

    /**
     * Wrappers around the section recycler views, hidden whenever the matching attempt is null or
     * has no sections.
     */
    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;

    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;

    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;

    /**
     * Top-level containers for the two mutually exclusive layouts; renderStats makes exactly one
     * of them visible.
     */
    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;
    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;
    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;
    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;
    /**
     * Used only to supply the value substituted for the {hash} token in the challenge-friend
     * deeplink URL.
     */
    @Inject
    public DataManager dataManager;
    /**
     * Both models come from the intent in onCreate and are read by the header, the stats
     * callbacks, the click handlers and analytics, so they must be set before initViews runs.
     */
    public TestBaseModel testModel;
    public BatchBaseModel batchModel;
    /**
     * Set from the intent in onCreate; renderStats uses the ongoing layout only when this is true
     * and the test is online and marked attempted.
     */
    public boolean isOngoing = false;
    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;
    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.btnReattemptTest)
    public Button btnReattemptTest;
    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;

    @BindView(R.id.tv_reattempts_left)
    public TextView tvReattemptsLeft;

    @BindView(R.id.ll_attempts_left)
    public LinearLayout llAttemptsLeft;

    @BindView(R.id.tv_label_first_done)
    public TextView tv_label_first_done;

    @BindView(R.id.tv_label_last_done)
    public TextView tv_label_last_done;

    @BindView(R.id.tv_label_result)
    public TextView tv_label_result;

    @BindView(R.id.tv_label_first_ongoing)
    public TextView tv_label_first_ongoing;

    @BindView(R.id.tv_label_last_ongoing)
    public TextView tv_label_last_ongoing;

    /**
     * These first-attempt views are assigned in bindAttemptViews from cv_first_attempt_done, so
     * they stay null until initViews has called it.
     */
    public TextView firstDoneObtainedMarks, firstDoneMaxMarks, firstDoneHighestMarks, firstDoneHighestMaxMarks, firstDoneTimeTaken, firstDoneAvgTime, firstDoneGrade, firstDoneAvgGrade, firstDoneRank;
    public Button firstDoneViewSolution;
    public RelativeLayout firstDoneTimeLayout;
    public LinearLayout firstDoneRankLayout,lastDoneRankLayout;

    /**
     * Last-attempt views come from cv_last_attempt_done; projectedRank and projectedRankLabel
     * exist only in that card and are filled only when both attempts are present.
     */
    public TextView lastDoneObtainedMarks, lastDoneMaxMarks, lastDoneTimeTaken, lastDoneGrade, lastDoneAvgGrade, projectedRank,projectedRankLabel, lastDoneRank;
    public Button lastDoneViewSolution;
    /**
     * Ongoing-card views from cv_first_attempt_ongoing and cv_last_attempt_ongoing, looked up with
     * the *_ongoing ids in bindAttemptViews.
     */
    public TextView firstOngoingObtainedMarks, firstOngoingMaxMarks, firstOngoingTimeTaken, firstOngoingGrade;
    public Button firstOngoingViewSolution;

    public TextView lastOngoingObtainedMarks, lastOngoingMaxMarks, lastOngoingTimeTaken,  lastOngoingGrade;
    public Button lastOngoingViewSolution;

    /**
     * Injected in injectDependencies; it fetches stats and test links, formats times and decides
     * whether reattempts are blocked.
     */
    @Inject
    public BatchStatsPresenter<BatchStatsView> presenter;

    /**
     * 1231 is the request code the challenge-friend button uses for PeerChallengeWebViewActivity,
     * so only that return triggers a stats refetch with the same batch test id and batch code as
     * initViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the peer challenge screen: reload the stats
        if (requestCode == 1231) {
            presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_test_performance);
        // Both parcelable extras are required; if either is missing the activity shows a toast and
        // finishes before any injection or view setup, so no later method runs with null models.
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null || getIntent().getParcelableExtra("param_batch_details") == null) {
            showToast("Error showing stats !!\nTry again");
            finish();
        } else {
            testModel = getIntent().getParcelableExtra("param_test");
            batchModel = getIntent().getParcelableExtra("param_batch_details");
            isOngoing = getIntent().getBooleanExtra(ongoingParamKey, false);
            // Injection must come first because initViews calls the presenter and touches
            // ButterKnife-bound views that injectDependencies creates.
            injectDependencies();
            initViews();
        }
    }


    /**
     * The toolbar's home arrow, enabled in setupToolbar, arrives as android.R.id.home and simply
     * closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the header card from testModel. It relies on bindAttemptViews having already set
     * firstDoneTimeLayout, which is why initViews calls that first.
     */
    public final void bindTestDetails() {
        // Offline tests hide the time rows of the first done attempt card, since those rows would
        // otherwise show time-taken values.
        if (testModel.getTestType() == Analytics.TestType.Offline.getValue()) {
            firstDoneTimeLayout.setVisibility(View.GONE);
        }else{
            firstDoneTimeLayout.setVisibility(View.VISIBLE);

        }

        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText("by " + testModel.getTutorName());
        tv_test_date.setVisibility(View.GONE);

        // Online CMS tests show a start-end range using the presenter's date-time format; other
        // online tests show only the end time; offline tests show only the start time. The online
        // and offline labels are toggled to match.
        if (testModel.getTestType() == Analytics.TestType.Online.getValue()) {
            if (testModel.getOnlineTestType() == Analytics.OnlineTestType.CLP_CMS.getValue()) {
                tv_test_time.setText(String.format(Locale.ENGLISH, "%s - %s", presenter.formatDateTime(testModel.getStartTime()), presenter.formatDateTime(testModel.getEndTime())));
            } else
                tv_test_time.setText(String.format(Locale.ENGLISH, "Ends at %s", presenter.formatTime(testModel.getEndTime())));
            ll_online_label.setVisibility(View.VISIBLE);
            ll_offline_label.setVisibility(View.GONE);
        } else {
            tv_test_time.setText(String.format(Locale.ENGLISH, "Starts at %s", presenter.formatTime(testModel.getStartTime())));
            ll_offline_label.setVisibility(View.VISIBLE);
            ll_online_label.setVisibility(View.GONE);
        }

    }

    /**
     * CutPasteId is suppressed because the same ids, such as tv_max_marks, are deliberately
     * searched inside different card containers, each lookup scoped to its own card.
     */
    @SuppressLint("CutPasteId")
    public final void bindAttemptViews() {
        firstDoneMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_max_marks);
        firstDoneHighestMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        firstDoneHighestMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);
        firstDoneTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_time_taken);
        firstDoneAvgTime = cv_first_attempt_done.findViewById(R.id.tv_avg_time_taken);
        firstDoneGrade = cv_first_attempt_done.findViewById(R.id.tv_obtained_grade);
        firstDoneAvgGrade = cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        firstDoneViewSolution = cv_first_attempt_done.findViewById(R.id.btn_view_sol);
        firstDoneObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        firstDoneTimeLayout = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        firstDoneRankLayout = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        firstDoneRank = cv_first_attempt_done.findViewById(R.id.tv_obtained_rank);

        // The last done card has no highest-marks or average-time views, so fewer fields are read
        // here than for the first card.
        lastDoneMaxMarks = cv_last_attempt_done.findViewById(R.id.tv_max_marks);
        lastDoneTimeTaken = cv_last_attempt_done.findViewById(R.id.tv_time_taken);
        lastDoneGrade = cv_last_attempt_done.findViewById(R.id.tv_obtained_grade);
        lastDoneAvgGrade = cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        lastDoneViewSolution = cv_last_attempt_done.findViewById(R.id.btn_view_sol);
        lastDoneObtainedMarks = cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        projectedRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank_projected);
        projectedRankLabel = cv_last_attempt_done.findViewById(R.id.tv_rank_label);
        lastDoneRankLayout = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        lastDoneRank = cv_last_attempt_done.findViewById(R.id.tv_obtained_rank);

        // Ongoing cards use separate *_ongoing ids, so their lookups cannot return views from the
        // done cards.
        firstOngoingObtainedMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        firstOngoingMaxMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        firstOngoingTimeTaken = cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        firstOngoingGrade = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        firstOngoingViewSolution = cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);

        lastOngoingObtainedMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        lastOngoingMaxMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        lastOngoingTimeTaken = cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        lastOngoingGrade = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        lastOngoingViewSolution = cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }

    /**
     * Order matters: the component injects the presenter and data manager, ButterKnife binds the
     * annotated views, with the unbinder handed to BaseActivity, then the presenter is given this
     * view.
     */
    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    /**
     * getSupportActionBar is read right after setSupportActionBar, so the toolbar view must exist
     * in activity_student_test_performance.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Test Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs only from onCreate's success branch: attempt views, toolbar and header are set up
     * before the network fetch so the stats callback finds every view ready.
     */
    public final void initViews() {
        bindAttemptViews();
        setupToolbar();
        bindTestDetails();
        presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }

    /**
     * Draws the fetched stats. Challenges are rendered first, then one of two layouts is chosen.
     * Each attempt card is filled field by field, with "-" or "Absent" used where a value is
     * missing.
     */
    @Override
    public void renderStats(StudentTestStatsv2 mTestStats) {
        renderChallenges(mTestStats.getChallengesCard(), mTestStats.getCanWinCard(), mTestStats.getChallengeFriendCTA());
        StudentTestStats firstAttempt = mTestStats.getFirstAttempt();
        StudentTestStats lastAttempt = mTestStats.getLastAttempt();

        // The result label row shows only when the stats carry a label that DateUtils2.isNotEmpty
        // accepts; otherwise it collapses with GONE.
        if(DateUtils2.isNotEmpty(mTestStats.getResultLabel())) {
            tv_label_result.setText(mTestStats.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else {
            tv_label_result.setVisibility(View.GONE);
        }

        // The ongoing layout needs all of: the intent flag, a non-null test model, an attempted
        // test and online type. For example, an ongoing offline test still falls through to the
        // done layout.
        if (isOngoing && testModel != null && testModel.getIsAttempted() == Analytics.YesNo.YES.getValue() && testModel.getTestType() == Analytics.TestType.Online.getValue()) {
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);
            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);

            // A null first attempt hides both its card and its sections card rather than showing
            // empty placeholders.
            if (firstAttempt != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);
                // Null scored marks are shown as "Absent" with the max marks hidden and grade "-";
                // the time and solution rows below are still filled.
                if (firstAttempt.getScoredMarks() == null) {
                    firstOngoingObtainedMarks.setText("Absent");
                    firstOngoingMaxMarks.setVisibility(View.GONE);
                    firstOngoingGrade.setText("-");
                } else {
                    // Marks use one decimal in Locale.US and the max is truncated to an int:
                    // scored 17.5 of max 20.0 displays "17.5" and " /20".
                    firstOngoingObtainedMarks.setText(String.format(Locale.US, "%.1f", firstAttempt.getScoredMarks()));
                    if (firstAttempt.getMaxMarks() != null)
                        firstOngoingMaxMarks.setText(" /" + firstAttempt.getMaxMarks().intValue());
                    else
                        firstOngoingMaxMarks.setText(" / -");
                    if (DateUtils2.isNotEmpty(firstAttempt.getStudentObtainedGrade()))
                        firstOngoingGrade.setText(firstAttempt.getStudentObtainedGrade().toUpperCase());
                    else
                        firstOngoingGrade.setText("-");
                }

                // The time taken string is formatted by DateUtils2.formatTimer when present, else
                // "-".
                if (DateUtils2.isNotEmpty(firstAttempt.getStudentTimeTaken()))
                    firstOngoingTimeTaken.setText(String.valueOf(DateUtils2.formatTimer(firstAttempt.getStudentTimeTaken())));
                else
                    firstOngoingTimeTaken.setText("-");

                // The solution button shows only for a non-empty URL. The click listener is
                // attached in both cases and opens the CMS web view with whatever URL the attempt
                // holds.
                if (TextUtils.isEmpty(firstAttempt.getSolutionUrl())) {
                    firstOngoingViewSolution.setVisibility(View.GONE);
                } else {
                    firstOngoingViewSolution.setVisibility(View.VISIBLE);
                }
                firstOngoingViewSolution.setOnClickListener(view -> {
                    startActivity(new Intent(this, CMSWebviewActivity.class)
                            .putExtra("PARAM_CMS_URL", firstAttempt.getSolutionUrl()));
                });

                // The adapter is built with this activity as both context and section listener; a
                // null or empty sections list hides the sections card.
                if (firstAttempt.getSectionsList() != null && firstAttempt.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttempt.getSectionsList(), false, true, this);
                    rv_sections_ongoing_first_attempt.setAdapter(adapter);
                } else {
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
            }

            // The "first" and "last" labels appear only when a last attempt exists, so a single
            // attempt shows without labels.
            if (lastAttempt != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);

                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);
                if (lastAttempt.getScoredMarks() == null) {
                    lastOngoingObtainedMarks.setText("Absent");
                    lastOngoingMaxMarks.setVisibility(View.GONE);
                    lastOngoingGrade.setText("-");
                } else {
                    lastOngoingObtainedMarks.setText(String.format(Locale.US, "%.1f", lastAttempt.getScoredMarks()));
                    if (lastAttempt.getMaxMarks() != null)
                        lastOngoingMaxMarks.setText(" /" + lastAttempt.getMaxMarks().intValue());
                    else
                        lastOngoingMaxMarks.setText(" / -");
                    if (DateUtils2.isNotEmpty(lastAttempt.getStudentObtainedGrade()))
                        lastOngoingGrade.setText(lastAttempt.getStudentObtainedGrade().toUpperCase());
                    else
                        lastOngoingGrade.setText("-");
                }

                if (DateUtils2.isNotEmpty(lastAttempt.getStudentTimeTaken()))
                    lastOngoingTimeTaken.setText(String.valueOf(DateUtils2.formatTimer(lastAttempt.getStudentTimeTaken())));
                else
                    lastOngoingTimeTaken.setText("-");

                if (TextUtils.isEmpty(lastAttempt.getSolutionUrl())) {
                    lastOngoingViewSolution.setVisibility(View.GONE);
                } else {
                    lastOngoingViewSolution.setVisibility(View.VISIBLE);
                }
                lastOngoingViewSolution.setOnClickListener(view -> {
                    startActivity(new Intent(this, CMSWebviewActivity.class)
                            .putExtra("PARAM_CMS_URL", lastAttempt.getSolutionUrl()));
                });

                if (lastAttempt.getSectionsList() != null && lastAttempt.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttempt.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(adapter);
                } else {
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }

            // The button starts INVISIBLE and the attempt count below then decides its final
            // state. A blocked reattempt is forced to zero attempts on the shared test model,
            // which also changes what the click analytics report.
            btnReattemptTest.setVisibility(View.INVISIBLE);
            if (presenter.isReattemptBlocked()) {
                testModel.setNumberOfAttempts(0L);
            }
            // Attempt count cases: -1 shows the button with no count text; 0 hides both the button
            // and the count; any other value, e.g. 3, shows "You have 3 more attempts left before
            // the deadline is over." with the button.
            if (testModel.getNumberOfAttempts() == -1L) {
                llAttemptsLeft.setVisibility(View.GONE);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            } else if (testModel.getNumberOfAttempts() == 0L) {
                btnReattemptTest.setVisibility(View.GONE);
                llAttemptsLeft.setVisibility(View.GONE);
            } else {
                llAttemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setText(String.format(Locale.getDefault(), "You have %d more attempts left before the deadline is over.", testModel.getNumberOfAttempts()));
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            }

            // Analytics failures are logged and swallowed, so the test link fetch always runs
            // after a click. The presenter's result comes back through openTestLink.
            btnReattemptTest.setOnClickListener(v -> {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("ACTION", "Online test attempt click");
                    params.put("batchId", batchModel.getBatchId());
                    params.put("batchCode", batchModel.getBatchCode());
                    params.put("batchTestId", testModel.getBatchTestId());
                    params.put("noOfAttemptsLeft", testModel.getNumberOfAttempts());
                    EventTracker.AnalyticsTracker.trackEvent(params, this);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
                presenter.fetchTestLink(testModel);
            });
        } else {
            // Done layout: hides the ongoing labels and the attempts-left row, since reattempt
            // controls belong only to the ongoing layout.
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);
            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);
            llAttemptsLeft.setVisibility(View.GONE);
            if (firstAttempt != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);
                if (firstAttempt.getScoredMarks() == null) {
                    firstDoneObtainedMarks.setText("Absent");
                    firstDoneMaxMarks.setVisibility(View.GONE);
                    firstDoneGrade.setText("-");
                } else {
                    firstDoneObtainedMarks.setText(String.format(Locale.US, "%.1f", firstAttempt.getScoredMarks()));
                    if (firstAttempt.getMaxMarks() != null) {
                        firstDoneMaxMarks.setText(" /" + firstAttempt.getMaxMarks().intValue());
                    } else
                        firstDoneMaxMarks.setText(" / -");
                    if (DateUtils2.isNotEmpty(firstAttempt.getStudentObtainedGrade()))
                        firstDoneGrade.setText(firstAttempt.getStudentObtainedGrade().toUpperCase());
                    else
                        firstDoneGrade.setText("-");
                }

                // A rank of 0 is treated as no rank: the rank row is hidden and its text set to
                // "-".
                if(firstAttempt.getRank()!=0){
                    firstDoneRankLayout.setVisibility(View.VISIBLE);
                    firstDoneRank.setText(String.valueOf(firstAttempt.getRank()));
                }else{
                    firstDoneRankLayout.setVisibility(View.GONE);
                    firstDoneRank.setText("-");
                }

                // Highest marks also use one decimal, with the first attempt's max marks shown
                // beside them as " /N" or " /-" when missing.
                if (firstAttempt.getMaxScoredMarks() != null)
                    firstDoneHighestMarks.setText(String.format(Locale.US, "%.1f", firstAttempt.getMaxScoredMarks()));
                else
                    firstDoneHighestMarks.setText("-");
                if (firstAttempt.getMaxMarks() != null)
                    firstDoneHighestMaxMarks.setText(" /" + firstAttempt.getMaxMarks().intValue());
                else
                    firstDoneHighestMaxMarks.setText(" /-");

                if (DateUtils2.isNotEmpty(firstAttempt.getStudentTimeTaken()))
                    firstDoneTimeTaken.setText(String.valueOf(DateUtils2.formatTimer(firstAttempt.getStudentTimeTaken())));
                else
                    firstDoneTimeTaken.setText("-");
                // Average time and average grade appear only on the first done card; the grade is
                // upper-cased, e.g. "b+" becomes "B+".
                if (DateUtils2.isNotEmpty(firstAttempt.getAvgTimeTaken()))
                    firstDoneAvgTime.setText(String.valueOf(DateUtils2.formatTimer(firstAttempt.getAvgTimeTaken())));
                else
                    firstDoneAvgTime.setText("-");
                if (DateUtils2.isNotEmpty(firstAttempt.getAvgGrade()))
                    firstDoneAvgGrade.setText(firstAttempt.getAvgGrade().toUpperCase());
                else
                    firstDoneAvgGrade.setText("-");
                // For offline tests the solution button becomes a leaderboard link. It is hidden
                // when the stats limit is 0, and gets a click listener only when the stats test id
                // is not -1.
                if (testModel.getTestType() == Analytics.TestType.Offline.getValue()) {
                    if (mTestStats.getLimit() == 0) {
                        firstDoneViewSolution.setVisibility(View.GONE);
                    } else {
                        firstDoneViewSolution.setVisibility(View.VISIBLE);
                    }
                    firstDoneViewSolution.setText("View Leaderboard");
                    if (mTestStats.getTestId() != -1) {
                        firstDoneViewSolution.setOnClickListener(view -> {
                            try {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("ACTION", "Offline test leaderboard view");
                                params.put("batchId", batchModel.getBatchId());
                                params.put("batchCode", batchModel.getBatchCode());
                                params.put("batchTestId", testModel.getBatchTestId());
                                EventTracker.AnalyticsTracker.trackEvent(params, this);
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                            // The leaderboard is opened in batch-only mode with the batch test id,
                            // test id and limit taken from the same stats object.
                            startActivity(new Intent(this, LeaderBoardActivity.class)
                                    .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                                    .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY")
                                    .putExtra("PARAM_TEST_ID", mTestStats.getTestId())
                                    .putExtra("PARAM_LIMIT", mTestStats.getLimit()));
                        });
                    }
                } else {
                    // Online done tests keep the solution button, attaching its listener only when
                    // a solution URL exists.
                    if (TextUtils.isEmpty(firstAttempt.getSolutionUrl())) {
                        firstDoneViewSolution.setVisibility(View.GONE);
                    } else {
                        firstDoneViewSolution.setVisibility(View.VISIBLE);
                        firstDoneViewSolution.setOnClickListener(view -> {
                            startActivity(new Intent(this, CMSWebviewActivity.class)
                                    .putExtra("PARAM_CMS_URL", firstAttempt.getSolutionUrl()));
                        });
                    }
                }

                if (firstAttempt.getSectionsList() != null && firstAttempt.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttempt.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(adapter);
                } else {
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }
            // Like the ongoing layout, the first/last labels appear only when a last attempt is
            // present.
            if (lastAttempt != null) {
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);

                if (lastAttempt.getScoredMarks() == null) {
                    lastDoneObtainedMarks.setText("Absent");
                    lastDoneMaxMarks.setVisibility(View.GONE);
                    lastDoneGrade.setText("-");
                } else {
                    lastDoneObtainedMarks.setText(String.format(Locale.US, "%.1f", lastAttempt.getScoredMarks()));
                    if (lastAttempt.getMaxMarks() != null)
                        lastDoneMaxMarks.setText(" /" + lastAttempt.getMaxMarks().intValue());
                    else
                        lastDoneMaxMarks.setText(" / -");
                    if (DateUtils2.isNotEmpty(lastAttempt.getStudentObtainedGrade()))
                        lastDoneGrade.setText(lastAttempt.getStudentObtainedGrade().toUpperCase());
                    else
                        lastDoneGrade.setText("-");
                }

                if (DateUtils2.isNotEmpty(lastAttempt.getStudentTimeTaken()))
                    lastDoneTimeTaken.setText(String.valueOf(DateUtils2.formatTimer(lastAttempt.getStudentTimeTaken())));
                else
                    lastDoneTimeTaken.setText("-");
                if (DateUtils2.isNotEmpty(lastAttempt.getAvgGrade()))
                    lastDoneAvgGrade.setText(lastAttempt.getAvgGrade().toUpperCase());

                else
                    lastDoneAvgGrade.setText("-");
                // Visibility follows the URL, but the listener below is always attached and reads
                // the URL at click time.
                if (TextUtils.isEmpty(lastAttempt.getSolutionUrl())) {
                    lastDoneViewSolution.setVisibility(View.GONE);
                } else {
                    lastDoneViewSolution.setVisibility(View.VISIBLE);
                }

                if(lastAttempt.getRank()!=0){
                    lastDoneRankLayout.setVisibility(View.VISIBLE);
                    lastDoneRank.setText(String.valueOf(lastAttempt.getRank()));
                }else{
                    lastDoneRankLayout.setVisibility(View.GONE);
                    lastDoneRank.setText("-");
                }

                lastDoneViewSolution.setOnClickListener(view -> {
                    startActivity(new Intent(this, CMSWebviewActivity.class)
                            .putExtra("PARAM_CMS_URL", lastAttempt.getSolutionUrl()));
                });

                if (lastAttempt.getSectionsList() != null && lastAttempt.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttempt.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(adapter);
                } else {
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // Projected rank needs both attempts with non-zero ranks. Any exception in this block
            // hides the projected rank instead of failing the whole render.
            if(firstAttempt!=null && lastAttempt!=null) {
                try {
                    projectedRankLabel.setText("Projected Rank");
                    if (firstAttempt.getRank() != 0 && lastAttempt.getRank() != 0) {
                        projectedRank.setVisibility(View.VISIBLE);

                        // A lower rank number after reattempting counts as improvement: first rank
                        // 12 and last rank 8 give 4 with an up arrow; first 5 and last 9 give -4,
                        // shown as 4 with a down arrow. Equal ranks leave the text and icon as
                        // they were.
                        int rank = firstAttempt.getRank() - lastAttempt.getRank();
                        if (rank > 0) {
                            projectedRank.setText(String.valueOf(rank));
                            projectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (rank != 0) {
                            projectedRank.setText(String.valueOf(rank * -1));
                            projectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }

                }catch (Exception e){
                    projectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // Reattempting is offered only in the ongoing layout, so the button stays invisible
            // here.
            btnReattemptTest.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh bottom sheet on each call, shows the three point counts as plain numbers, and
     * dismisses it from either the close icon or the action button.
     */
    public final void showChallengeSheet(int won, int lost, int notAttempted) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button button = view.findViewById(R.id.tv_apply);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        TextView tvWon = view.findViewById(R.id.tvWon);
        TextView tvLost = view.findViewById(R.id.tvLost);
        TextView tvNotAttempted = view.findViewById(R.id.tvNotAttempted);
        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Fills the challenge blocks from three optional cards; each null card hides its own area, so
     * any combination can render.
     */
    public final void renderChallenges(ScoreBoardSummary challengesCard, FooterCard canWinCard, FooterCard challengeFriendCTA) {
        if (challengesCard != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);
            tv_challenges.setText(challengesCard.getTitle());
            ScoreBoardCard scoreBoardCard = challengesCard.getScoreboardCard();
            if (scoreBoardCard != null) {

                // If either info entry exists, the compact layout is used with rank and points
                // rows. Otherwise the background-image layout with a heading and a scoreboard CTA
                // is used.
                if (scoreBoardCard.getInfo() != null || scoreBoardCard.getInfo2() != null) {
                    //Rendering case 2, no background card
                    tvScoreboard.setVisibility(View.GONE);
                    // Each info row is shown only for its own entry: info alone shows the rank row
                    // and hides the points row.
                    llRank.setVisibility(scoreBoardCard.getInfo() != null ? View.VISIBLE : View.GONE);

                    if (scoreBoardCard.getInfo() != null) {
                        // The image loads from the server icon, with a bundled drawable passed as
                        // the fallback.
                        ImageLoader.loadImage(ivRank, scoreBoardCard.getInfo().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_rank));
                        tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
                        textRank.setText(scoreBoardCard.getInfo().getHeading());
                    }

                    llPoints.setVisibility(scoreBoardCard.getInfo2() != null ? View.VISIBLE : View.GONE);
                    if (scoreBoardCard.getInfo2() != null) {
                        ImageLoader.loadImage(ivPoints, scoreBoardCard.getInfo2().getIcon(), ContextCompat.getDrawable(this, R.drawable.ic_price_cut));
                        tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreBoardCard.getInfo2().getHeading());
                    }

                    // A footer adds a tappable row that logs an event and follows the footer
                    // deeplink when one is set; without a footer the row is hidden.
                    if (scoreBoardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivBottomPoints, scoreBoardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_flag_circle));
                        ImageLoader.loadImage(ivNext, scoreBoardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(this, R.drawable.ic_navigate_next_black));

                        tvWinPoints.setText(scoreBoardCard.getFooter().getText());
                        ImageLoader.setTextColor(tvWinPoints, scoreBoardCard.getFooter().getTextColor(), "#000000");
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                trackBatchEvent("View all challenges click", batchModel);
                                if (scoreBoardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplinkModel = scoreBoardCard.getFooter().getDeeplink();
                                    DeeplinkRouter.DeeplinkNavigator.navigate(StudentTestPerformanceActivity.this, deeplinkModel, null);

                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);

                    }
                } else {
                    //Rendering case 1, with background card
                    rlWinPoints.setVisibility(View.GONE);
                    // In this layout getCta() is dereferenced without a null check, so the
                    // background layout expects the scoreboard to carry a CTA.
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);

                    tvMissingOut.setText(scoreBoardCard.getHeading());
                    ImageLoader.setTextColor(tvMissingOut, scoreBoardCard.getHeadingColor(), "#009AE0");
                    ImageLoader.loadBackground(rlBackgroundImage, scoreBoardCard.getBackgroundUrl());
                    tvScoreboard.setText(scoreBoardCard.getCta().getText());
                    ImageLoader.setTextColor(tvScoreboard, scoreBoardCard.getCta().getTextColor(), "#009AE0");

                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click is tracked before navigation, and trackBatchEvent swallows
                            // its own errors, so a tracking failure never blocks the deeplink.
                            trackBatchEvent("Scoreboard click", batchModel);

                            if (scoreBoardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplinkModel = scoreBoardCard.getCta().getDeeplink();
                                DeeplinkRouter.DeeplinkNavigator.navigate(StudentTestPerformanceActivity.this, deeplinkModel, null);
                            }
                        }
                    });

                }
            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }


        // The challenge-friend button opens its web view only when the CTA has a deeplink;
        // otherwise a click is tracked and nothing else happens.
        if (challengeFriendCTA != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(challengeFriendCTA.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackBatchEvent("Challenge more friends click", batchModel);
                    if (challengeFriendCTA.getDeeplink() != null) {
                        // paramOne holds the web URL; every literal "{hash}" in it is replaced
                        // with the data manager's hash before it is passed on.
                        String mUrl = challengeFriendCTA.getDeeplink().getParamOne();
                        if (mUrl != null && mUrl.contains("{hash}")) {
                            mUrl = mUrl.replace("{hash}", dataManager.getHash());
                        }

                        Intent intent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        intent.putExtra("PARAM_URL", mUrl);
                        intent.putExtra("PARAM_TEST_NAME", testModel.getTestName());
                        intent.putExtra("PARAM_TITLE", batchModel.getName());
                        // Request code 1231 is matched in onActivityResult, which refetches stats
                        // after the student returns from the challenge.
                        startActivityForResult(intent, 1231);

                    }
                }
            });
        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);

        }

        // The can-win strip shows its icon and text, and offers a "how" link only when the card
        // explains the point rules.
        if (canWinCard != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(ivWinPoints, canWinCard.getLeftIcon(), ContextCompat.getDrawable(this, R.drawable.ic_win_points));
            tvButtonPointsText.setText(canWinCard.getText());
            ImageLoader.setTextColor(tvButtonPointsText, canWinCard.getTextColor(), "#000000");

            if (canWinCard.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);
                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackBatchEvent("How challenge works click", batchModel);
                        // Passes the won, lost and not-attempted counts from the card's how object
                        // to the bottom sheet.
                        showChallengeSheet(canWinCard.getHow().getIfWon(), canWinCard.getHow().getIfLost(), canWinCard.getHow().getWhenNotAttempted());
                    }
                });
            } else {
                tvHow.setVisibility(View.GONE);
            }
        } else {
            rl_button_text.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDataEmpty() {

    }

    @Override
    public void onBatchStatsLoaded(BatchStats batchStats, boolean markAsViewed) {

    }

    @Override
    public void onLoadingFinished() {

    }

    /**
     * Returns this activity to the view interface, so callers get the same BaseActivity instance
     * that hosts the screen.
     */
    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Exposes the activity component that injectDependencies uses to inject this screen.
     */
    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    /**
     * A back request through the view interface behaves exactly like the system back button.
     */
    @Override
    public void onBackRequested() {
        onBackPressed();
    }

    /**
     * Sends one analytics event with the action name and the batch's id, code, name, category,
     * subject and course, tagged with screen name test_tab. Any exception, including from a null
     * batch, is logged and not rethrown.
     */
    public final void trackBatchEvent(String event, BatchBaseModel batch) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("ACTION", event);
            params.put("batchId", batch.getBatchId());
            params.put("batchCode", batch.getBatchCode());
            params.put("batchName", batch.getName());
            params.put("batchCategory", batch.getCategoryName());
            params.put("batchSubject", batch.getSubjectName());
            params.put("batchCourse", batch.getCourseName());
            params.put("Screen name", "test_tab");
            EventTracker.AnalyticsTracker.trackEvent(params, this);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Routes to the right test player from the presenter's link and finishes this screen in every
     * branch, so back navigation skips the stats page.
     */
    @Override
    public void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel test) {
        // Online tests of the PRO_PROFS type open the embedded web test with the full test model
        // and link URL.
        if (testLink.getOnlineTestType() == Analytics.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(this, WebTestActivity.class)
                    .putExtra("PARAM_TEST", test)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
            finish();
        } else if ((testLink.getIsNative() == null) || (testLink.getIsNative() == Analytics.YesNo.YES.getValue())) {
            // Reached when isNative is null or YES: the native flow starts at the instructions
            // screen with the link's test id and CMS access token.
            startActivity(new Intent(this, InstructionsActivity.class)
                    .putExtra("PARAM_TEST_ID", testLink.getTestId())
                    .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            finish();
        } else {
            // Any remaining non-native link opens directly in the CMS web view.
            startActivity(new Intent(this, CMSWebviewActivity.class)
                    .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            finish();
        }

    }
}
