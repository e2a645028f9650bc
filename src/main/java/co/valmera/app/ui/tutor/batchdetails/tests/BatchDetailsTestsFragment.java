/*
 * Shows a batch's tests in a paged, searchable list, with an empty state, an assign-test button
 * and, for students only, a challenges scoreboard and footer card. The presenter loads, searches
 * and pages tests and reports back through onTestsLoaded and onTestsUpdated, which hand the rows
 * to testsAdapter and switch which views are visible. setUp reads batchDetails and coownerSettings
 * from the arguments and creates testsAdapter, so the callbacks and click handlers depend on it
 * having run first. The pendingScroll and searchReset flags pass state between the search listener
 * and the presenter callbacks. Screens opened for a result, plus bus events, lead back to
 * refreshTests, which clears the search and reloads.
 */
package co.valmera.app.ui.tutor.batchdetails.tests;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.StudentTestPerformanceActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.createtest.CreateTestActivity;
import co.valmera.app.ui.tutor.testdetails.TestPerformanceActivity;
import co.valmera.gca.R;

import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.analytics.EventTracker;
import co.valmera.app.data.analytics.TestEventLogger;
import co.valmera.app.data.analytics.uxcam.UxCamTracker;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.utils.ViewUtils;
import co.valmera.app.ui.common.dialogs.message.MessageDialog;
import co.valmera.app.ui.tutor.batch.tests.BatchTestsAdapter;
import co.valmera.app.ui.tutor.batch.tests.BatchTestsPresenter;
import co.valmera.app.ui.tutor.batch.tests.BatchTestsView;
import co.valmera.app.ui.tutor.batch.tests.TestListItem;
import co.valmera.app.ui.tutor.batch.tests.TestsRefreshListener;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.deeplink.DeeplinkNavigator;
import co.valmera.app.utils.events.BatchCodeEvent;
import co.valmera.app.utils.events.BatchUpdatedEvent;
import timber.log.Timber;

/**
 * The host must implement OnFragmentInteractionListener; onAttach throws otherwise.
 */
public class BatchDetailsTestsFragment extends BaseFragment implements BatchTestsView, AppBarLayout.OnOffsetChangedListener, TestsRefreshListener {

    @Inject
    UxCamTracker analyticsHelper;
    @BindView(R.id.btn_add_test)
    Button btn_add_test;
    @BindView(R.id.rv_tests)
    RecyclerView rv_tests;
    @BindView(R.id.ll_no_tests)
    View ll_no_tests;
    /**
     * Two refresh layouts share the pull-to-refresh role: updateListVisibility enables this outer
     * one only while the list is empty and rv_swipe_refresh only while it has rows, and
     * showLoading, hideLoading and isLoading follow whichever is enabled.
     */
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.rv_swipe_refresh)
    SwipeRefreshLayout rv_swipe_refresh;
    @BindView(R.id.tv_empty_sub_msg)
    TextView tv_empty_sub_msg;
    @BindView(R.id.ll_help_videos)
    LinearLayout ll_help_videos;
    @BindView(R.id.rl_tests_present)
    RelativeLayout rl_tests_present;
    @BindView(R.id.tv_search)
    TextView tv_search;
    @BindView(R.id.layout_search)
    LinearLayout layout_search;
    @BindView(R.id.search_view)
    SearchView search_view;
    @BindView(R.id.cl_header)
    CoordinatorLayout cl_header;
    @BindView(R.id.ll_item_batch_test_header)
    LinearLayout ll_item_batch_test_header;
    @BindView(R.id.ll_upper_data)
    LinearLayout ll_upper_data;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.ll_challenges)
    LinearLayout ll_challenges;
    @BindView(R.id.tv_challenges)
    TextView tv_challenges;
    @BindView(R.id.ll_win_card)
    CardView ll_win_card;
    @BindView(R.id.rlBackgroundImage)
    RelativeLayout rlBackgroundImage;
    @BindView(R.id.rlWinPoints)
    RelativeLayout rlWinPoints;
    @BindView(R.id.ivWinCardPoints)
    ImageView ivWinCardPoints;
    @BindView(R.id.tvWinCardPoints)
    TextView tvWinCardPoints;
    @BindView(R.id.ivBottomPoints)
    ImageView ivBottomPoints;
    @BindView(R.id.tvWinPoints)
    TextView tvWinPoints;
    @BindView(R.id.ivNext)
    ImageView ivNext;
    @BindView(R.id.ivRank)
    ImageView ivRank;
    @BindView(R.id.tvRank)
    TextView tvRank;
    @BindView(R.id.textRank)
    TextView textRank;
    @BindView(R.id.ivPoints)
    ImageView ivPoints;
    @BindView(R.id.tvPoints)
    TextView tvPoints;
    @BindView(R.id.textPoints)
    TextView textPoints;
    @BindView(R.id.tvScoreboard)
    TextView tvScoreboard;
    public static final String TAG = BatchDetailsTestsFragment.class.getSimpleName();
    @Inject
    BatchTestsPresenter<BatchTestsView> presenter;
    private OnFragmentInteractionListener listener;
    private BatchBaseModel batchDetails;
    private BatchCoownerSettings coownerSettings;
    private BatchTestsAdapter testsAdapter;
    private Disposable disposable;
    /**
     * Holds the first help video whose type is ASSIGN_TEST; stays null when the presenter has
     * none, which keeps the help row hidden.
     */
    private HelpVideoData helpVideo = null;
    /**
     * Set from the stack index in onTestsLoaded; when false, showAssignTestFlow offers the
     * add-students dialog instead of opening test creation.
     */
    private Boolean canAssignTests = true;
    /**
     * Set when a non-blank query is sent and cleared by onTestsUpdated, so only the first result
     * list of a search scrolls to the top.
     */
    private boolean pendingScroll = false;
    /**
     * Set by clearSearch and consumed by the next blank-text callback, so that a programmatic
     * clear does not resubmit the cached list before a fresh load arrives.
     */
    private boolean searchReset = false;

    /**
     * Picks the first non-null help video whose type matches ASSIGN_TEST and shows its button
     * text, but only for users who can manage tests; with no match or no permission the row is
     * hidden.
     */
    private void setupHelpVideo() {
        if (presenter.getHelpVideos() == null)
            return;

        for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
            if (helpVideoData != null && helpVideoData.getType().equals(Analytics.HelpVideoType.ASSIGN_TEST.getValue())) {
                this.helpVideo = helpVideoData;
                break;
            }
        }

        if (helpVideo != null && presenter.canManageTests()) {
            ll_help_videos.setVisibility(View.VISIBLE);
            TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
            tv_help_text.setText(helpVideo.getButtonText());
        } else {
            ll_help_videos.setVisibility(View.GONE);
        }
        // The click listener is attached even when the row is hidden; a hidden view receives no
        // taps, so helpVideo is only opened after it was found.
        ll_help_videos.setOnClickListener(v -> DeeplinkNavigator.openHelpVideo(getActivity(), helpVideo));
    }

    /**
     * Implemented by the hosting activity: it opens the add-students flow from the no-students
     * dialog and reports whether this tab is the active one, which gates the teacher actions.
     */
    public interface OnFragmentInteractionListener {
        void openAddStudents();

        boolean isFragmentActive();
    }

    /**
     * Wires the search box so tv_search acts as its collapsed label: hidden while the box is open,
     * shown again on close, with every text change running a search or restoring the list.
     */
    private void setupSearchView() {
        int queryEditId = R.id.search_plate;
        View queryBoxDesc = search_view.findViewById(queryEditId);
        queryBoxDesc.setBackgroundColor(getResources().getColor(R.color.white));
        search_view.setOnSearchClickListener(v -> tv_search.setVisibility(View.GONE));
        search_view.setOnCloseListener(() -> {
            tv_search.setVisibility(View.VISIBLE);
            // Returning false lets SearchView run its normal collapse after the label is shown
            // again.
            return false;
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Blank input, such as "   ", counts as cleared: it takes the else branch rather
                // than searching for spaces.
                if (!TextUtils.isEmpty(newText) && newText.trim().length() != 0) {
                    pendingScroll = true;
                    presenter.searchTests(batchDetails.getBatchCode(), newText);
                } else {
                    presenter.clearSearchResults();
                    // a reset started by clearSearch() skips restoring the list once
                    if (!searchReset) {
                        testsAdapter.submitList(presenter.getTests());
                        scrollToTop();
                    } else
                        searchReset = false;

                    // Visibility is decided from what the adapter now holds: with no rows the
                    // header is hidden and the empty state shows, with the add button only for
                    // users who can manage tests.
                    if (testsAdapter.getItemCount() == 0) {
                        cl_header.setVisibility(View.GONE);
                        ll_no_tests.setVisibility(View.VISIBLE);
                        setEmptyStateVisible(presenter.canManageTests());
                    } else {
                        ll_upper_data.setVisibility(View.VISIBLE);
                        cl_header.setVisibility(View.VISIBLE);
                        ll_no_tests.setVisibility(View.GONE);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; searches already
                // run on each text change.
                return false;
            }
        });
    }


    //---------------------- Presenter Exposed API(s) ----------------------//

    @Override
    public boolean isStudent() {
        return presenter.isStudent();
    }

    @Override
    public void onTestsLoaded(List<? extends TestListItem> data, int stackIndex, ScoreBoardSummary scoreboardSummary, FooterCard footerCard) {
        // A stack index of -1 or 0 disables assigning tests and any positive index enables it; for
        // example 0 gives false and 3 gives true.
        if (stackIndex != -1) {
            canAssignTests = stackIndex > 0;
        } else {
            canAssignTests = false;
        }
        testsAdapter.submitList(data);
        scrollToTop();
        // Swaps which refresh layout is active and whether the empty state shows, based on the row
        // count.
        updateListVisibility(data.size());
        // Challenge cards are drawn only for students; renderChallenges does nothing for other
        // users.
        renderChallenges(scoreboardSummary, footerCard);
    }

    @Override
    public void onTestsUpdated(String query, boolean searchResult, List<? extends TestListItem> data) {
        if (TextUtils.isEmpty(query)) {
            testsAdapter.submitList(data);
            ll_upper_data.setVisibility(View.VISIBLE);
        } else {
            // Results that are not flagged as search results are logged and dropped while a query
            // is active, so they do not replace the filtered rows.
            if (searchResult) {
                testsAdapter.submitList(data);
            } else
                Timber.e("Ignoring Update.(" + data.size() + ")\n" + data);
            if (pendingScroll) {
                pendingScroll = false;
                scrollToTop();
            }
            // An empty search result shows the empty state with the add button and sub-message
            // hidden, since nothing matched the query, rather than the batch having no tests.
            if (data.size() == 0) {
                setEmptyStateVisible(false);
                ll_no_tests.setVisibility(View.VISIBLE);
                cl_header.setVisibility(View.GONE);
            } else {
                ll_upper_data.setVisibility(View.GONE);
                ll_no_tests.setVisibility(View.GONE);
                cl_header.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void hideLoading() {
        swipe_refresh_layout.setRefreshing(false);
        rv_swipe_refresh.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        if (swipe_refresh_layout.isEnabled())
            swipe_refresh_layout.setRefreshing(true);
        else
            rv_swipe_refresh.setRefreshing(true);
    }

    /**
     * Returns true only while the enabled refresh layout is not showing its spinner; both refresh
     * listeners in setUp call the presenter only when this returns false.
     */
    @Override
    public boolean isLoading() {
        if (swipe_refresh_layout.isEnabled()) {
            return !(swipe_refresh_layout == null || swipe_refresh_layout.isRefreshing());
        } else {
            return !(rv_swipe_refresh == null || rv_swipe_refresh.isRefreshing());
        }
    }

    @Override
    public void setRefreshing(boolean b) {
        rv_swipe_refresh.setRefreshing(b);
    }

    /** The batch screen loads a tab when it is first shown. */
    @Override
    public void loadData() {
        onRefreshRequested();
    }

    @Override
    public void onRefreshRequested() {
        // Marks the tab as loaded after the request is started, whatever its outcome.
        presenter.loadTests(batchDetails.getBatchCode());
        setDataLoaded(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 777) {
            refreshTests();
        } else if (requestCode == 434) {
            if (resultCode == Activity.RESULT_OK) {
                TestBaseModel test = data.getParcelableExtra("param_test");
                refreshTests();
            }
        } else if (requestCode == 1324) {
            if (resultCode == Activity.RESULT_OK) {
                refreshTests();
            }
        } else if (requestCode == 101) {
            refreshTests();
        } else if (requestCode == 102) {
            refreshTests();
        } else if (requestCode == 1231) {
            refreshTests();
        }
    }

    //---------------------- UI Action Event Handling ----------------------//

    @OnClick(R.id.btn_add_test)
    void onAddTestClicked() {
        // The event name tells whether the button was tapped in the empty state or with tests
        // listed.
        if (ll_no_tests.getVisibility() == View.VISIBLE) {
            logEvent("Assign Test Empty State Click", batchDetails);
        } else {
            logEvent("Assign Test click", batchDetails);
        }
        showAssignTestFlow("BUTTON");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_tests, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter view, ends the event bus subscription made in setUp and drops the
        // host reference.
        if (presenter != null) {
            presenter.detachView();
        }
        if (!disposable.isDisposed())
            disposable.dispose();
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pulling the list to refresh works only while the app bar is fully expanded, that is at
        // offset 0, so a collapsed header does not trigger refreshes while the list scrolls.
        rv_swipe_refresh.setEnabled(verticalOffset == 0);
    }

    @OnClick(R.id.tv_search)
    void onSearchClicked() {
        // Opens the search box only when it is collapsed; a second tap on the label while it is
        // open does nothing.
        if (search_view.isIconified()) {
            tv_search.setVisibility(View.GONE);
            search_view.setIconified(false);
        }
    }

    /**
     * The flag is set before the query is emptied so that the blank-text callback this triggers
     * skips resubmitting the cached list; callers follow with a fresh load.
     */
    private void clearSearch() {
        searchReset = true;
        search_view.setQuery("", false);
        search_view.clearFocus();
        search_view.setIconified(true);
    }

    /**
     * Returns the query untrimmed when it holds anything other than spaces and null otherwise; for
     * example "  " gives null while " abc " gives " abc ".
     */
    private String getQuery() {
        CharSequence query = search_view.getQuery();
        return !TextUtils.isEmpty(query) && query.toString().trim().length() != 0 ? query.toString() : null;
    }

    /**
     * A user may manage tests when they own the batch or their co-owner settings grant test
     * permission.
     */
    private boolean hasTestPermission() {
        return presenter.isOwner(batchDetails.getOwnerId())
                || coownerSettings.getTestPermission() == Analytics.YesNo.YES.getValue();
    }

    private boolean hasSearchQuery() {
        return getQuery() != null;
    }

    /**
     * Logs a VIEW event first, and logging errors are recorded without stopping the navigation
     * below. Users who can manage tests, while the tab is active, go to test performance if
     * permitted. Everyone else reaches student performance only for date type 2 (as not ongoing)
     * or for an attempted online test (as ongoing); any other test does nothing.
     */
    @Override
    public void onTestClicked(TestBaseModel test) {
        try {
            HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("batchId", batchDetails.getBatchId());
            attrs.put("batchCode", batchDetails.getBatchCode());
            attrs.put("testId", test.getBatchTestId());
            attrs.put("testName", test.getTestName());
            attrs.put("actionType", "VIEW");
            HashMap<String, Object> finalMap = attrs;
            TestEventLogger.Companion.sendEvent(requireContext(), finalMap);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
        if (presenter.canManageTests() && listener.isFragmentActive()) {
            if (hasTestPermission()) {
                openTestPerformance(test, true);
            } else {
                showErrorMessage(R.string.faculty_access_error);
            }
        } else {
            if (test.getTestDateType() == 2) {
                openStudentPerformance(test, false);
            } else if (test.getTestType() == Analytics.TestType.Online.getValue()) {
                if (test.getIsAttempted() == Analytics.YesNo.YES.getValue()) {
                    openStudentPerformance(test, true);
                }
            }
        }
    }

    /**
     * Logs an ATTEMPT event, then acts only for online tests. Students open the attempt deeplink
     * in a web view, or else the presenter opens the test; other users only see a message.
     */
    @Override
    public void onTestAttempt(TestBaseModel test) {
        try {
            HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("batchId", batchDetails.getBatchId());
            attrs.put("batchCode", batchDetails.getBatchCode());
            attrs.put("testId", test.getBatchTestId());
            attrs.put("testName", test.getTestName());
            attrs.put("actionType", "ATTEMPT");
            HashMap<String, Object> finalMap = attrs;
            TestEventLogger.Companion.sendEvent(requireContext(), finalMap);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        if (test.getTestType() == Analytics.TestType.Online.getValue()) {
            if (presenter.isStudent()) {
                if (test.getAttemptDeeplink() != null) {
                    String url = test.getAttemptDeeplink().getParamOne();
                    // The "{hash}" placeholder in the link is replaced with the signed-in user's
                    // hash before the web view opens.
                    if (url != null && url.contains("{hash}")) {
                        url = url.replace("{hash}", presenter.getUser().getHash());
                    }
                    Intent intent = new Intent(requireContext(), PeerChallengeWebViewActivity.class);
                    intent.putExtra("PARAM_URL", url);
                    intent.putExtra("PARAM_TEST_NAME", test.getTestName());
                    intent.putExtra("PARAM_TITLE", batchDetails.getName());
                    // Result code 1231 makes onActivityResult refresh the list when the web view
                    // returns.
                    startActivityForResult(intent, 1231);
                } else {
                    presenter.openTest(test);
                }
            } else {
                showMessage("Only Students can give a test !!");
            }
        }
    }

    /**
     * Chooses a screen by the link kind: PRO_PROFS tests open in WebTestActivity (result 1324,
     * refresh on OK). Other links open native instructions when isNative is null or YES, with no
     * result expected, and otherwise a web view (result 101, always refreshes).
     */
    @Override
    public void onTestLinkClicked(TestLinkModel.TestLink item, TestBaseModel test) {
        if (item.getOnlineTestType() == Analytics.OnlineTestType.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(getActivity(),
                    WebTestActivity.class)
                    .putExtra("PARAM_TEST", test)
                    .putExtra("PARAM_URL", item.getUrl()), 1324);
        } else {
            if (item.getIsNative() == null || item.getIsNative() == Analytics.YesNo.YES.getValue()) {
                startActivity(new Intent(getActivity(),
                        InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", item.getTestId())
                        .putExtra("PARAM_CMS_ACT", item.getCmsAccessToken()));
            } else {
                startActivityForResult(new Intent(getActivity(),
                        CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", item.getUrl()), 101);
            }
        }
    }

    /**
     * Applies only to students. A null scoreboard summary hides the challenges title and section,
     * and a null footer card hides the win card; the two are handled independently. Within the
     * scoreboard card each info block and the footer are drawn only when present, while the call
     * to action is read without a null check.
     */
    private void renderChallenges(ScoreBoardSummary scoreboardSummary, FooterCard footerCard) {
        if (presenter.isStudent()) {
            if (scoreboardSummary != null) {
                tv_challenges.setVisibility(View.VISIBLE);
                ll_challenges.setVisibility(View.VISIBLE);
                tv_challenges.setText(scoreboardSummary.getTitle());
                ScoreBoardCard scoreboardCard = scoreboardSummary.getScoreboardCard();
                if (scoreboardCard != null) {
                    if (scoreboardCard.getInfo() != null) {
                        ImageLoader.loadImage(ivRank, scoreboardCard.getInfo().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_rank));
                        tvRank.setText(scoreboardCard.getInfo().getSubHeading());
                        textRank.setText(scoreboardCard.getInfo().getHeading());
                    }
                    if (scoreboardCard.getInfo2() != null) {
                        ImageLoader.loadImage(ivPoints, scoreboardCard.getInfo2().getIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_price_cut));
                        tvPoints.setText(scoreboardCard.getInfo2().getSubHeading());
                        textPoints.setText(scoreboardCard.getInfo2().getHeading());
                    }
                    ImageLoader.loadBackground(rlBackgroundImage, scoreboardCard.getBackgroundUrl());
                    tvScoreboard.setText(scoreboardCard.getCta().getText());
                    // The second argument is the fallback color used by ImageLoader.setTextColor
                    // together with the server-sent color.
                    ImageLoader.setTextColor(tvScoreboard, scoreboardCard.getCta().getTextColor(), "#009AE0");
                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logActionEvent("Scoreboard click", batchDetails);
                            // Taps are logged even when there is no deeplink to open.
                            if (scoreboardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplinkModel = scoreboardCard.getCta().getDeeplink();
                                DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, null);
                            }
                        }
                    });
                    if (scoreboardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(ivBottomPoints, scoreboardCard.getFooter().getLeftIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_flag_circle));
                        ImageLoader.loadImage(ivNext, scoreboardCard.getFooter().getRightIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
                        tvWinPoints.setText(scoreboardCard.getFooter().getText());
                        ImageLoader.setTextColor(tvWinPoints, (scoreboardCard.getFooter().getTextColor()), "#000000");
                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logActionEvent("View all challenges click", batchDetails);
                                if (scoreboardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplinkModel = scoreboardCard.getFooter().getDeeplink();
                                    DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, null);
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }
                }
            } else {
                tv_challenges.setVisibility(View.GONE);
                ll_challenges.setVisibility(View.GONE);
            }
            if (footerCard != null) {
                ll_win_card.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(ivWinCardPoints, footerCard.getLeftIcon(), ContextCompat.getDrawable(requireContext(), R.drawable.ic_navigate_next_black));
                tvWinCardPoints.setText(footerCard.getText());
                ImageLoader.setTextColor(tvWinCardPoints, (footerCard.getTextColor()), "#000000");
                ll_win_card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logActionEvent("View all challenges click", batchDetails);
                        if (footerCard.getDeeplink() != null) {
                            DeeplinkModel deeplinkModel = footerCard.getDeeplink();
                            DeeplinkNavigator.openDeeplink(requireContext(), deeplinkModel, null);
                        }
                    }
                });
            } else {
                ll_win_card.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setUp later replaces this value with the one stored in the arguments, so newInstance is how
     * batch details reach a fragment that gets set up.
     */
    public void setBatchDetails(BatchBaseModel batchDetails) {
        this.batchDetails = batchDetails;
    }

    public void setCoownerSettings(BatchCoownerSettings coownerSettings) {
        this.coownerSettings = coownerSettings;
    }

    /**
     * Stores both models in the arguments so that setUp can read them back under the same keys.
     */
    public static BatchDetailsTestsFragment newInstance(
            BatchBaseModel batchDetails, BatchCoownerSettings coownerSettings) {
        BatchDetailsTestsFragment frag = new BatchDetailsTestsFragment();
        Bundle args = new Bundle();
        args.putParcelable("param_batch_details", batchDetails);
        args.putParcelable("param_coowner_settings", coownerSettings);
        frag.setArguments(args);
        return frag;
    }

    //---------------------- Private methods ----------------------//

    private void initViews(View v) {
        setUnbinder(ButterKnife.bind(this, v));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    /**
     * Sends a tracked event tagged with the action and the batch fields under screen name
     * test_tab; any failure while building or sending is only logged.
     */
    private void logActionEvent(String action, BatchBaseModel batchBaseModel) {
        try {
            HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("ACTION", action);
            attrs.put("batchId", batchBaseModel.getBatchId());
            attrs.put("batchCode", batchBaseModel.getBatchCode());
            attrs.put("batchName", batchBaseModel.getName());
            attrs.put("batchCategory", batchBaseModel.getCategoryName());
            attrs.put("batchSubject", batchBaseModel.getSubjectName());
            attrs.put("batchCourse", batchBaseModel.getCourseName());
            attrs.put("Screen name", "test_tab");
            EventTracker.AnalyticsTracker.trackEvent(attrs, requireContext());
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    /**
     * Reads the batch and co-owner settings from the arguments before any handler that uses them,
     * then sets the teacher-only header and empty-state controls, the help row, the adapter seeded
     * with the presenter's cached tests, the search box, both refresh listeners and the bus
     * subscription.
     */
    @Override
    public void setUp(View v) {
        batchDetails = getArguments().getParcelable("param_batch_details");
        coownerSettings = getArguments().getParcelable("param_coowner_settings");
        ll_item_batch_test_header.setVisibility(ViewUtils.BooleanToVisibility(presenter.canManageTests()));
        setEmptyStateVisible(presenter.canManageTests());
        setupHelpVideo();
        testsAdapter = new BatchTestsAdapter(presenter.getTests(), this);
        rv_tests.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_tests.setAdapter(testsAdapter);
        rv_tests.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is the idle scroll state; the next page is requested once the list stops
                // at its bottom and cannot scroll further down.
                if (!recyclerView.canScrollVertically(1) && newState == 0) {
                    // The search state at request time is captured, and the callback given to the
                    // presenter reports true when a query has since been added or cleared, marking
                    // that page as stale.
                    final boolean search_active = hasSearchQuery();
                    // the loaded page is stale once the search state has changed
                    presenter.loadMoreTests(batchDetails.getBatchCode(), getQuery(), () -> search_active != hasSearchQuery());
                }
            }
        });
        setupSearchView();
        // The outer layout is enabled only for an empty list; it drops any search and reloads the
        // whole list.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            clearSearch();
            if (!isLoading())
                presenter.loadTests(batchDetails.getBatchCode());
        });
        // The list's own refresh repeats whatever is shown: the full list without a query, or the
        // current search.
        rv_swipe_refresh.setOnRefreshListener(() -> {
            if (!isLoading()) {
                if (getQuery() == null) {
                    presenter.loadTests(batchDetails.getBatchCode());
                } else {
                    presenter.searchTests(batchDetails.getBatchCode(), getQuery());
                }
            }
        });
        subscribeToEvents();
    }

    /**
     * The subscription returned by subscribe replaces the initial value, and that subscription is
     * what onDestroy disposes.
     */
    private void subscribeToEvents() {
        disposable = new CompositeDisposable();
        disposable = ((ValmeraApplication) requireActivity().getApplicationContext()).getPrimaryEventBus().toObservable().subscribe(o -> {
            if (o instanceof BatchUpdatedEvent) refreshTests();
            // A new batch code is written into batchDetails, so later loads, searches and pages
            // use it; it does not reload by itself.
            if (o instanceof BatchCodeEvent)
                batchDetails.setBatchCode(((BatchCodeEvent) o).getBatchCode());
        });
    }

    /**
     * Clears the search first so the reload shows the whole batch, not a filtered view.
     */
    private void refreshTests() {
        clearSearch();
        presenter.loadTests(batchDetails.getBatchCode());
    }

    /**
     * Shows or hides the add button and the empty sub-message together.
     */
    private void setEmptyStateVisible(boolean canManageTest) {
        btn_add_test.setVisibility(ViewUtils.BooleanToVisibility(canManageTest));
        tv_empty_sub_msg.setVisibility(ViewUtils.BooleanToVisibility(canManageTest));
    }

    private void scrollToTop() {
        rv_tests.scrollToPosition(0);

    }

    private void updateListVisibility(int size) {
        if (size > 0) {
            ll_no_tests.setVisibility(View.GONE);
            rl_tests_present.setVisibility(View.VISIBLE);
            // With rows present the list-level refresh takes over and the outer one is disabled;
            // with none the roles are reversed.
            swipe_refresh_layout.setEnabled(false);
            rv_swipe_refresh.setEnabled(true);
        } else {
            ll_no_tests.setVisibility(View.VISIBLE);
            setEmptyStateVisible(presenter.canManageTests());
            swipe_refresh_layout.setEnabled(true);
            rv_swipe_refresh.setEnabled(false);
            rl_tests_present.setVisibility(View.GONE);
        }
    }

    /**
     * Result code 102 makes onActivityResult refresh the list when the student screen closes.
     */
    private void openStudentPerformance(TestBaseModel test, boolean ongoing) {
        Intent intent = new Intent(getActivity(), StudentTestPerformanceActivity.class);
        intent.putExtra("param_test", test);
        intent.putExtra("param_batch_details", batchDetails);
        intent.putExtra(StudentTestPerformanceActivity.ongoingParamKey, ongoing);
        startActivityForResult(intent, 102);
    }

    /**
     * Passes the co-owner settings along with the test; result code 777 refreshes the list on
     * return whatever the result.
     */
    private void openTestPerformance(TestBaseModel test, boolean ongoing) {
        Intent intent = new Intent(getActivity(), TestPerformanceActivity.class);
        intent.putExtra("param_test", test);
        intent.putExtra("param_batch_details", batchDetails);
        intent.putExtra("param_coowner_settings", coownerSettings);
        intent.putExtra("param_is_ongoing", ongoing);
        startActivityForResult(intent, 777);
    }

    /**
     * The dialog is built up front and the source event is logged on every call, but nothing
     * happens while the tab is inactive. Without test permission an error is shown. With
     * permission, test creation opens when canAssignTests is true; otherwise owners or co-owners
     * with student management permission get the dialog offering to add students, and the rest get
     * a warning.
     */
    public void showAssignTestFlow(String source) {
        Dialog confirmationDialog = new MessageDialog(requireContext(),
                4, R.drawable.ic_delete_dialog,
                "No Students Added", "There are no students in the batch. Please add students to assign tests.",
                "ADD STUDENTS", new MessageDialog.ConfirmListener() {
            @Override
            public void positiveBtnClick(int id) {
                listener.openAddStudents();
            }

            @Override
            public void negativeBtnClick(int id) {
                // do nothing
            }
        }, true, "CANCEL", true);
        try {
            HashMap<String, Object> attrs = new HashMap<>();
            attrs.put("from", source);
            attrs.put("batchId", batchDetails.getBatchId());
            attrs.put("batchCode", batchDetails.getBatchCode());
            HashMap<String, Object> finalMap = attrs;
            TestEventLogger.Companion.sendEventWithSource(requireContext(), finalMap);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

        if (listener.isFragmentActive()) {
            Analytics.logClick(getActivity(), "Assign test click");
            if (hasTestPermission()) {
                if (canAssignTests) {
                    Intent intent = new Intent(getActivity(), CreateTestActivity.class);
                    intent.putExtra("param_batch_details", batchDetails);
                    // Result code 434 refreshes the list only when creation returns RESULT_OK.
                    startActivityForResult(intent, 434);
                } else {
                    if (presenter.isOwner(batchDetails.getOwnerId()) ||
                            coownerSettings.getStudentManagementPermission() == Analytics.YesNo.YES.getValue()) {
                        if (confirmationDialog.isShowing())
                            return;
                        else
                            confirmationDialog.show();
                    } else {
                        showWarningMessage(R.string.faculty_access_error);
                    }
                }
            } else {
                showErrorMessage(R.string.faculty_access_error);
            }
        }
    }

    /**
     * Sends the event through the injected session tracker with only the batch id, code and name,
     * unlike logActionEvent, which uses the general event tracker.
     */
    private void logEvent(String eventName, BatchBaseModel batchDetails) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("batchId", batchDetails.getBatchId());
        props.put("batchCode", batchDetails.getBatchCode());
        props.put("batchName", batchDetails.getName());
        analyticsHelper.logEvent(eventName, props);
    }
}
