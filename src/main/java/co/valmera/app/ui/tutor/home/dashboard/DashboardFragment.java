/*
 * Shows a tutor's dashboard of counts, coins, SMS and live-class credits, and lets the tutor
 * refresh it, open the profile or go to the recharge screen. onCreateView binds the views, injects
 * the presenter and attaches this fragment to it. setUp then fills the header from the presenter
 * and calls loadData when toPerformApiWork is set and nothing has been loaded yet. showDashboard,
 * reached through the DashboardView interface, writes every stats label and rewires the recharge
 * clicks. A RESULT_OK return from the recharge screen triggers another refresh, and onDestroy
 * detaches the presenter.
 */
package co.valmera.app.ui.tutor.home.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.tutordashboard.TutorDashboardModel;
import co.valmera.app.ui.base.BaseHomeActivity;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.Locale;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.tutor.home.dashboard.DashboardView;
import co.valmera.app.ui.tutor.home.dashboard.MvpPresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

import co.valmera.app.utils.Analytics;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.ui.tutor.smsrecharge.SmsRechargeActivity;

public class DashboardFragment extends BaseFragment implements DashboardView {

    @BindView(R.id.tv_num_batches)
    public TextView tv_num_batches;

    @BindView(R.id.iv_dp)
    public CircularImageView iv_dp;

    @BindView(R.id.tv_name)
    public TextView tv_name;

    @BindView(R.id.tv_pro)
    public TextView tv_pro;

    @BindView(R.id.tv_classes_conducted)
    public TextView tv_classes_conducted;

    @BindView(R.id.tv_total_classes)
    public TextView tv_total_classes;

    @BindView(R.id.tv_tests_conducted)
    public TextView tv_tests_conducted;

    @BindView(R.id.tv_sms_sent)
    public TextView tv_sms_sent;

    @BindView(R.id.tv_num_coins)
    public TextView tv_num_coins;

    @BindView(R.id.tv_total_students)
    public TextView tv_total_students;

    @BindView(R.id.tv_signed_up_students)
    public TextView tv_signed_up_students;

    @BindView(R.id.tv_signed_up_students_text)
    public TextView tv_signed_up_students_text;

    @BindView(R.id.iv_num_coins)
    public ImageView iv_num_coins;

    @BindView(R.id.tv_last_month_coins)
    public TextView tv_last_month_coins;

    @BindView(R.id.iv_last_month_coins)
    public ImageView iv_last_month_coins;

    @BindView(R.id.tv_projected_coins)
    public TextView tv_projected_coins;

    @BindView(R.id.iv_projected_coins)
    public ImageView iv_projected_coins;

    @BindView(R.id.tv_sms_header)
    public TextView tv_sms_header;

    @BindView(R.id.layout_sms)
    public View layout_sms;

    @BindView(R.id.tv_sms_left)
    public TextView tv_sms_left;

    @BindView(R.id.tv_live_left)
    public TextView tv_live_left;
    @BindView(R.id.tv_profile)
    public TextView tv_profile;
    @BindView(R.id.layout_live)
    public LinearLayout layout_live;

    /**
     * Injected in bindViews rather than at construction, so it stays null until onCreateView has
     * run; setUp, updateProfile and the refresh listener all rely on it being set.
     */
    @Inject
    public MvpPresenter<DashboardView> presenter;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Leaves TO_PERFORM_API_WORK out of the arguments, so onAttach reads false and setUp will not
     * start a load by itself.
     */
    public static DashboardFragment newInstance() {
        Bundle args = new Bundle();
        DashboardFragment fragment = new DashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void hideRefreshing() {
        swipe_refresh_layout.setRefreshing(false);
    }

    @Override
    public void showRefreshing() {
        swipe_refresh_layout.setRefreshing(true);
    }

    @Override
    public void setUp(View v) {
        updateProfile();
        // Premium reveals the pro badge, the SMS and live sections and the profile link; nothing
        // in setUp hides them again, so for other users they keep whatever visibility the layout
        // gives them.
        if (presenter.isPremium()) {
            tv_pro.setVisibility(View.VISIBLE);
            tv_sms_header.setVisibility(View.VISIBLE);
            layout_sms.setVisibility(View.VISIBLE);
            layout_live.setVisibility(View.VISIBLE);
            tv_profile.setVisibility(View.VISIBLE);
        }

        // Checked after the premium branch, so if both flags were true the pro badge would end up
        // hidden.
        if (presenter.isFree()) {
            tv_pro.setVisibility(View.GONE);
        }

        // Pull-to-refresh reloads the stats and re-reads the name and picture, but only when
        // isLoading() returns false.
        swipe_refresh_layout.setOnRefreshListener(() -> {
            if(!isLoading()) {
                presenter.refreshData();
                updateProfile();
            }
        });

        // loadData marks the data as loaded, so a later setUp, for example after the view is
        // recreated, does not request it again.
        if (toPerformApiWork && !isDataLoaded())
            loadData();
    }

    /**
     * Order matters: the views must be bound before setUp touches them, and the presenter must be
     * injected before setView is called on it; the unbinder is handed to the base class to release
     * later.
     */
    public final void bindViews(View rootView){
        setUnbinder(ButterKnife.bind(this, rootView));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    /**
     * True only when the refresh layout exists and its spinner is not showing.
     */
    @Override
    public boolean isLoading() {
        return swipe_refresh_layout != null && !swipe_refresh_layout.isRefreshing();
    }

    @Override
    public void loadData() {
        Analytics.trackScreen("SCREEN_REPORTS_TUTOR");
        presenter.refreshData();
        setDataLoaded(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9098 is the request code used when opening the recharge screen
        if (requestCode == 9098 && resultCode == Activity.RESULT_OK)
            presenter.refreshData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments come from either newInstance; a missing key reads as false.
        if (getArguments() != null) {
            toPerformApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView injected the presenter.
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @OnClick({R.id.iv_dp, R.id.tv_profile})
    public void openProfile() {
        startActivity(new Intent(getActivity(), UserProfileActivity.class));
    }

    /**
     * Called from setUp and on each pull-to-refresh, so the name and picture follow the
     * presenter's current values.
     */
    public final void updateProfile() {
        ImageLoader.loadImage(iv_dp, presenter.getProfilePicUrl(), presenter.getUserName());
        tv_name.setText(presenter.getUserName());
    }

    public void selectDashboardTab() {
        // The cast throws ClassCastException if the host is not a BaseHomeActivity, and
        // getActivity() may be null once detached; either failure is caught and logged instead of
        // propagating.
        try {
            ((BaseHomeActivity) getActivity()).setSearchListener((title, type) -> {
                title.equals(getString(R.string.view_pager_home_dashboard));
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Stores the flag that onAttach reads back; true lets setUp start the first load.
     */
    public static DashboardFragment newInstance(boolean toPerformApiWork) {
        Bundle args = new Bundle();
        DashboardFragment fragment = new DashboardFragment();
        args.putBoolean("TO_PERFORM_API_WORK", toPerformApiWork);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showDashboard(TutorDashboardModel tutorDashboard) {
        // Each count goes through DateUtils2.formatCount before display.
        tv_num_batches.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getBatches()));
        tv_total_students.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getStudents()));
        tv_signed_up_students.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getSignedUpStudents()));
        // Share of students on the app, truncated: 45 signed up out of 60 gives 0.75 * 100 = 75,
        // shown as "Students on App (75%)". Because the division is done in double, zero students
        // gives NaN or Infinity instead of throwing, and the int cast turns these into 0 or
        // Integer.MAX_VALUE.
        tv_signed_up_students_text.setText(String.format(Locale.US, "Students on App (%d%%)", (int)((double) tutorDashboard.getTutorDashboard().getSignedUpStudents()/tutorDashboard.getTutorDashboard().getStudents()*100.0)));
        tv_classes_conducted.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getAttendances()));
        tv_total_classes.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getClasses()));
        tv_tests_conducted.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getTests()));
        tv_sms_sent.setText(DateUtils2.formatCount(tutorDashboard.getTutorDashboard().getSms()));
        // The coin totals arrive as strings and are parsed with Long.parseLong, which throws
        // NumberFormatException on a non-numeric value.
        tv_num_coins.setText(DateUtils2.formatCount(Long.parseLong(tutorDashboard.getTutorDashboard().getTotalCoins())));
        tv_last_month_coins.setText(DateUtils2.formatCount(Long.parseLong(tutorDashboard.getTutorDashboard().getLastMonthCoins())));
        // The long cast truncates the projection to a whole count before formatting.
        tv_projected_coins.setText(DateUtils2.formatCount((long) tutorDashboard.getTutorDashboard().getProjectedCoins()));

        // Only a trend of exactly 1 gets the green up arrow; any other value, including 0, shows
        // the red down arrow.
        if (tutorDashboard.getTutorDashboard().getProjectedTrend() == 1)
            ImageLoader.loadImage(iv_projected_coins, null, ErrorLogger.getDrawable(R.drawable.ic_arrow_up_green, getActivity()));
        else
            ImageLoader.loadImage(iv_projected_coins, null, ErrorLogger.getDrawable(R.drawable.ic_arrow_down_red, getActivity()));

        // Zero hides the live-class section even when setUp made it visible for a premium user;
        // any other value shows it with the remaining credit.
        if (tutorDashboard.getTutorDashboard().getIsLiveClassEnabled() == 0) {
            layout_live.setVisibility(View.GONE);
        } else {
            layout_live.setVisibility(View.VISIBLE);
            tv_live_left.setText(String.format(Locale.ENGLISH, "%s Left", tutorDashboard.getTutorDashboard().getLiveVideoCreditLeft()));
        }

        // Remaining SMS is the allowance minus the number sent: 500 total and 120 sent shows "380
        // Left".
        tv_sms_left.setText(String.format(Locale.ENGLISH, "%d Left", tutorDashboard.getTutorDashboard().getTotalSMS() - tutorDashboard.getTutorDashboard().getSms()));
        // Both sections open the same recharge screen under request code 9098, and the live extra
        // selects SMS or live credits, so a successful purchase refreshes the dashboard through
        // onActivityResult. Each showDashboard call replaces the previous listeners.
        layout_sms.setOnClickListener(view -> startActivityForResult(new Intent(getContext(), SmsRechargeActivity.class)
                .putExtra("live", false), 9098));

        layout_live.setOnClickListener(view -> startActivityForResult(new Intent(getContext(), SmsRechargeActivity.class)
                .putExtra("live", true), 9098));
    }
}
