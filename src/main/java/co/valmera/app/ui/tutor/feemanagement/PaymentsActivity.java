/*
 * Shows fee payments split into tabs for unpaid, upcoming and paid fees, plus a students tab for
 * tutors. It lets users pay selected dues, and lets tutors open fee records and payment settings.
 * onCreate binds views, injects the presenter and builds the toolbar, tutor bottom sheet and
 * help-video bar. Non-tutors get the tab pager at once. Tutors first fetch their tutor list, pick
 * a premium tutor in onTutorsFetched, and get the pager only when loadPaymentTabs is called.
 * Choosing another tutor saves its id and restarts the screen, and a completed payment reloads the
 * current tab and jumps to the paid tab.
 */
package co.valmera.app.ui.tutor.feemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.TutorBaseModel;
import co.valmera.app.data.model.caretaker.GetTutorsModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.student.payfee.PayFeeActivity;
import co.valmera.app.ui.tutor.feemanagement.settings.PaymentSettingsActivity;
import co.valmera.app.ui.tutor.feemanagement.feerecord.FeeRecordActivity;
import co.valmera.app.ui.tutor.feemanagement.paid.PaidFragment;
import co.valmera.app.ui.tutor.feemanagement.students.list.PaymentStudentsFragment;
import co.valmera.app.ui.tutor.feemanagement.unpaid.UnpaidFragment;
import co.valmera.app.ui.tutor.feemanagement.upcoming.UpcomingFragment;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.gca.R;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.common.utils.adapter.BatchDetailsPagerAdapter;
import co.valmera.app.ui.tutor.payments.MvpPresenter;
import co.valmera.app.ui.tutor.payments.MvpView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.ImageLoader;
import co.valmera.app.utils.DeeplinkRouter;

import m.r.a.p_2;

public class PaymentsActivity extends BaseActivity implements MvpView, UnpaidFragment.FragmentListener, UpcomingFragment.OnUpcomingListener,  PaymentStudentsFragment.OnFragmentInteractionListener, CaretakerTutorsAdapter.OnTutorSelectedListener {

    @Inject
    public MvpPresenter<MvpView> presenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tab_layout_payments)
    public TabLayout tabLayoutPayments;

    @BindView(R.id.view_pager_payments)
    public ViewPager viewPagerPayments;

    @BindView(R.id.cv_tutors)
    public CardView cv_tutors;

    @BindView(R.id.iv_dp)
    public CircularImageView iv_dp;

    @BindView(R.id.tv_name)
    public TextView tv_name;

    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;

    /**
     * The first payments-type help video setupHelpVideo finds; the help bar's click handler passes
     * it on.
     */
    public HelpVideoData helpVideo = null;
    public BatchDetailsPagerAdapter pagerAdapter;
    public BottomSheetDialog caretakerBottomSheet;
    public UnpaidFragment unpaidFragment;
    public UpcomingFragment upcomingFragment;
    /**
     * Created once in setupCaretakerSheet with an empty list; onTutorsFetched refills it with
     * premium tutors only.
     */
    public CaretakerTutorsAdapter caretakerAdapter;
    /**
     * Set only through selectTutor; the add and settings menu items read its premium status.
     */
    public TutorBaseModel selectedTutor;
    /**
     * Decides whether non-tutors get the Pay menu item; onLoadingChanged writes it and
     * onCreateOptionsMenu reads it.
     */
    public boolean payOptionEnabled;
    /**
     * Tab title from the EXTRA_TAB_NAME extra, applied by the delayed jump at the end of
     * setupViewPager.
     */
    public String initialTabName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);
        if (getIntent() != null && getIntent().hasExtra("EXTRA_TAB_NAME")) {
            initialTabName = getIntent().getStringExtra("EXTRA_TAB_NAME");
        }
        // Views and the presenter must exist before initScreen, which calls the presenter right
        // away.
        setupDependencies();
        initScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 776 is the request code payPendingFees uses for PayFeeActivity, and only a RESULT_OK
        // reply to it counts as a completed payment. Replies to 991 from openFeeRecords lead to
        // nothing here.
        if(requestCode == 776 && resultCode == RESULT_OK)
            onFeePaid();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick(R.id.cv_tutors)
    public void onCaretakerCardClicked() {
        // The sheet is built by setupCaretakerSheet during onCreate, so it exists before the card
        // can be tapped.
        caretakerBottomSheet.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Tutors always get the add and settings items. Others get one item titled Pay, and only
        // while payOptionEnabled is true.
        if(presenter.isTutor())
            getMenuInflater().inflate(R.menu.menu_payments, menu);
        else if(payOptionEnabled) {
            getMenuInflater().inflate(R.menu.menu_single_option, menu);
            menu.findItem(R.id.option_1).setTitle("Pay");
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The presenter is told to drop this view before the activity's own teardown runs.
        if(presenter != null)
            presenter.detachView();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if(item.getItemId() == R.id.item_add) {
            HashMap<String, Object> props = new HashMap<>();
            AnalyticsTracker.trackAddFeeRecordClick(this, props);
            // Fee records, like settings below, open only when the selected tutor is premium;
            // otherwise the upgrade dialog is shown instead.
            if(selectedTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue())
                openFeeRecords();
            else
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);

            return true;
        } else if(item.getItemId() == R.id.item_settings) {
            HashMap<String, Object> props = new HashMap<>();
            AnalyticsTracker.trackPaymentSettingsClick(this, props);
            if(selectedTutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue())
                openPaymentSettings();
            else
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);

            return true;
        } else if(item.getItemId() == R.id.option_1) {
            // option_1 is the Pay item that onCreateOptionsMenu adds for non-tutors.
            payPendingFees();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewReady() {
        // Needs setupViewPager to have created unpaidFragment. The unpaid tab loads only if it has
        // no data yet.
        if(!unpaidFragment.isDataLoaded()) {
            unpaidFragment.loadData();
        }
    }

    public final void openFeeRecords() {
        Intent intent = new Intent(PaymentsActivity.this, FeeRecordActivity.class);
        startActivityForResult(intent, 991);
    }

    public final void payPendingFees() {
        // The page on screen decides whose selections are paid. On the paid and students tabs
        // nothing happens.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPagerPayments.getCurrentItem());
        Intent intent = new Intent(this, PayFeeActivity.class);
        if(fragment instanceof UnpaidFragment) {
            ArrayList<FeeTransaction> transactions = unpaidFragment.getSelectedTransactions();
            // A null or empty selection starts nothing, so PayFeeActivity is only opened with at
            // least one transaction.
            if(transactions != null && transactions.size() > 0) {
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
                startActivityForResult(intent, 776);
            }
        }
        else if(fragment instanceof UpcomingFragment) {
            ArrayList<FeeTransaction> transactions = upcomingFragment.getSelectedTransactions();
            if(transactions != null && transactions.size() > 0) {
                intent.putParcelableArrayListExtra("PARAM_TRANSACTIONS", transactions);
                startActivityForResult(intent, 776);
            }
        }
    }

    public final void openPaymentSettings() {
        // Settings receive the selected tutor's id, which may differ from the logged-in tutor's.
        startActivity(new Intent(PaymentsActivity.this, PaymentSettingsActivity.class)
                .putExtra("PARAM_CURRENT_TUTOR_ID", selectedTutor.getTutorId()));
    }

    @Override
    public void onPayFeesRequested(int batchId) {
        presenter.fetchInstalment(batchId);
    }

    /**
     * Refreshes the current unpaid or upcoming tab after a payment and switches to the paid tab.
     */
    public void onFeePaid() {
        // The tab that was current when payment began is the one reloaded; only unpaid and
        // upcoming hold payable items.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(viewPagerPayments.getCurrentItem());
        if (fragment instanceof UnpaidFragment) {
            unpaidFragment.reloadData(true);
        }
        else if (fragment instanceof UpcomingFragment) {
            upcomingFragment.reloadData(true);
        }
        // The paid tab is located by its title, the same key setupViewPager registered it under.
        viewPagerPayments.setCurrentItem(pagerAdapter.indexOfTitle(getString(R.string.view_pager_payments_paid)), true);
    }

    public final void setupCaretakerSheet() {
        // Built once, with an empty list and selection -1, so no row is marked until
        // onTutorsFetched fills the list and selectTutor sets the id.
        caretakerBottomSheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_user_list, null);
        TextView tv_heading = view.findViewById(R.id.tv_heading);
        RecyclerView rv_tutors = view.findViewById(R.id.rv_users);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_heading.setText("View As");

        // The activity is the row listener, so tapping a tutor calls onTutorSelected.
        rv_tutors.setAdapter(caretakerAdapter = new CaretakerTutorsAdapter(this, new ArrayList<>(), -1,this));
        rv_tutors.setLayoutManager(new LinearLayoutManager(this));
        tv_cancel.setOnClickListener(view1 -> caretakerBottomSheet.dismiss());

        caretakerBottomSheet.setContentView(view);
    }

    public final void setupDependencies() {
        // Views are bound first and the presenter is injected before setView is called on it;
        // before inject the presenter field is still null.
        setUnBinder(ButterKnife.bind(this));
        activityComponent.inject(this);
        presenter.setView(this);
    }

    public final void setupHelpVideo() {
        // With no help videos nothing here runs, and the bar keeps the visibility its layout gives
        // it.
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData video : presenter.getHelpVideos()) {
                if (video != null) {
                    // The first non-null entry whose type equals the payments type is taken and
                    // the loop stops; later matches are ignored.
                    if (video.getType().equals(Analytics.HelpVideoType.PAYMENTS.getValue())) {
                        helpVideo = video;
                        break;
                    }
                }
            }

            // Only tutors see the bar, even when a matching video exists.
            if (helpVideo != null && presenter.isTutor()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                TextView tv_help_text = ll_help_videos.findViewById(R.id.tv_help_text);
                tv_help_text.setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            // The listener is attached whether or not the bar is visible.
            ll_help_videos.setOnClickListener(v -> {
                DeeplinkRouter.DeeplinkNavigator.openHelpVideo(this, helpVideo );
            });
        }
    }

    public final void setupViewPager() {
        // All titles are registered before any fragment so indexOfTitle can resolve positions for
        // the lookups below. Fragments are then added in the same order as their titles.
        pagerAdapter = new BatchDetailsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addTitle(getString(R.string.view_pager_payments_unpaid));
        pagerAdapter.addTitle(getString(R.string.view_pager_payments_upcoming));
        pagerAdapter.addTitle(getString(R.string.view_pager_payments_paid));

        if(presenter.isTutor())
            pagerAdapter.addTitle(getString(R.string.view_pager_payments_students));

        // A fragment that findFragment returns for this pager and position is reused. Only when it
        // returns null is a new one made, told whether the user is a student or parent.
        unpaidFragment = (UnpaidFragment) BatchDetailsPagerAdapter.findFragment(getSupportFragmentManager(),
                                                            viewPagerPayments.getId(),
                                                            pagerAdapter.indexOfTitle(getString(R.string.view_pager_payments_unpaid)));
        if(unpaidFragment == null)
            unpaidFragment = UnpaidFragment.newInstance(presenter.isStudent() || presenter.isParent());

        pagerAdapter.addFragment(unpaidFragment);

        upcomingFragment = (UpcomingFragment) BatchDetailsPagerAdapter.findFragment(getSupportFragmentManager(),
                                                                        viewPagerPayments.getId(),
                                                                        pagerAdapter.indexOfTitle(getString(R.string.view_pager_payments_upcoming)));
        if(upcomingFragment == null)
            upcomingFragment = UpcomingFragment.newInstance(presenter.isStudent() || presenter.isParent());

        pagerAdapter.addFragment(upcomingFragment);

        PaidFragment paidFragment = (PaidFragment) BatchDetailsPagerAdapter.findFragment(getSupportFragmentManager(),
                                                                    viewPagerPayments.getId(),
                                                                    pagerAdapter.indexOfTitle(getString(R.string.view_pager_payments_paid)));
        if(paidFragment == null)
            paidFragment = PaidFragment.newInstance(presenter.isStudent() || presenter.isParent());

        pagerAdapter.addFragment(paidFragment);

        // The students tab, like its title above, exists only for tutors.
        if(presenter.isTutor()) {
            PaymentStudentsFragment paymentStudentsFragment = (PaymentStudentsFragment) BatchDetailsPagerAdapter.findFragment(getSupportFragmentManager(),
                                                                                                                viewPagerPayments.getId(),
                                                                                                                pagerAdapter.indexOfTitle(getString(R.string.view_pager_payments_students)));
            if(paymentStudentsFragment == null)
                paymentStudentsFragment = PaymentStudentsFragment.newInstance();

            pagerAdapter.addFragment(paymentStudentsFragment);
        }

        viewPagerPayments.setAdapter(pagerAdapter);
        // The limit equals the page count, 4 for tutors and 3 for others, so every tab stays alive
        // while another is shown. This matters because unpaidFragment and upcomingFragment are
        // called directly from other methods.
        viewPagerPayments.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayoutPayments.setupWithViewPager(viewPagerPayments);
        viewPagerPayments.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Data loads lazily, the first time each tab is selected.
                BaseFragment fragment = (BaseFragment)pagerAdapter.getItem(position);
                if(!fragment.isDataLoaded()) {
                    fragment.loadData();
                }
                // Leaving a tab clears the selections on both payable tabs and resets
                // payOptionEnabled through onLoadingChanged(false), so Pay never carries choices
                // from another tab.
                upcomingFragment.clearSelection();
                unpaidFragment.clearSelection();
                onLoadingChanged(false);
                HashMap<String, Object> props = new HashMap<>();
                props.put("tabName", pagerAdapter.getPageTitle(position));
                AnalyticsTracker.trackPaymentTabChange(PaymentsActivity.this, props);
            }
        });
        // The jump to the requested tab is posted 250 ms later rather than made here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The requested name is upper-cased, so it only matches a title that equals that
                // form exactly. For example, "paid" matches only a title "PAID". On a miss
                // indexOfTitle gives -1 and the pager is left where it is.
                if (!TextUtils.isEmpty(initialTabName) && pagerAdapter.indexOfTitle(initialTabName.toUpperCase()) != -1) {
                    viewPagerPayments.setCurrentItem(pagerAdapter.indexOfTitle(initialTabName.toUpperCase()));
                }
            }
        }, 250);
    }

    /**
     * Also re-run by onLoadingChanged: setting the toolbar as the action bar again makes AppCompat
     * rebuild the options menu, which re-reads payOptionEnabled.
     */
    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Payments");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void initScreen() {
        p_2.a("SCREEN_PAYMENTS");

        setupToolbar();
        // The sheet and its adapter must exist before fetchTutors, because onTutorsFetched fills
        // them.
        setupCaretakerSheet();

        // Tutors get the pager later through loadPaymentTabs; everyone else gets it now.
        if(presenter.isTutor())
            presenter.fetchTutors();
        else
            setupViewPager();

        setupHelpVideo();
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onTutorsFetched(GetTutorsModel response) {
        // With no tutors the screen closes. With one, that tutor is used directly and the card
        // hidden, but only if premium. With two or more, the card shows and the sheet is refilled
        // with premium tutors only.
        if(response.getGetTutors().getTutorsList().size() < 1) {
            showToast("Error fetching data!! Please try again");
            finish();
        } else if(response.getGetTutors().getTutorsList().size() < 2) {
            TutorBaseModel tutor = response.getGetTutors().getTutorsList().get(0);
            if(tutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                selectTutor(tutor);
                cv_tutors.setVisibility(View.GONE);
            } else {
                showToast("Premium only access");
                finish();
            }
        } else {
            cv_tutors.setVisibility(View.VISIBLE);
            caretakerAdapter.clearTutors();

            boolean isExist = false;
            for (TutorBaseModel tutor : response.getGetTutors().getTutorsList()) {
                if(tutor.getPremiumStatus() == AppConstants.YesNo.YES.getValue()) {
                    caretakerAdapter.addTutor(tutor);

                    // The tutor whose id equals getCaretakerTutorId is selected. For example, with
                    // premium tutors 5 and 7 and that id 7, tutor 7 is selected.
                    if(tutor.getTutorId() == presenter.getCaretakerTutorId()) {
                        selectTutor(tutor);
                        isExist = true;
                    }
                }
            }
            // Without a match the first premium tutor is used, e.g. id 9 with premium tutors 5 and
            // 7 selects 5. With no premium tutor at all the screen closes.
            if(!isExist) {
                if(caretakerAdapter.getItemCount() < 1) {
                    showToast("Premium only access");
                    finish();
                } else
                    selectTutor(caretakerAdapter.getTutors().get(0));
            }
        }
    }

    public final void selectTutor(TutorBaseModel tutor) {
        selectedTutor = tutor;
        // Only stores the id; sheet rows pick it up when they are next bound.
        caretakerAdapter.setSelectedTutorId(tutor.getTutorId());
        tv_name.setText(tutor.getName());
        ImageLoader.loadImage(iv_dp, tutor.getImageUrl(), tutor.getName());

        // The presenter gets -1 when the chosen tutor is the logged-in tutor, else that tutor's
        // id. For example, with logged-in id 12, picking 12 gives -1 and picking 30 gives 30.
        presenter.setSelectedTutorId(tutor.getTutorId() == presenter.getLoggedInTutorId() ? -1 : tutor.getTutorId());
    }

    @Override
    public void onTutorSelected(TutorBaseModel tutor) {
        // Rather than refreshing in place, the id is saved and the screen restarted. The new
        // instance fetches tutors again and selects the one matching getCaretakerTutorId.
        presenter.saveCaretakerTutorId(tutor.getTutorId());
        startActivity(new Intent(this, PaymentsActivity.class));
        finish();
    }

    @Override
    public void loadPaymentTabs() {
        // Within this class, this is the only route by which tutors reach setupViewPager.
        setupViewPager();
    }

    @Override
    public void onPaymentDataUpdated() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // The flag is stored and the toolbar reapplied, so the menu is rebuilt with the new value.
        this.payOptionEnabled = isLoading;
        setupToolbar();
    }

}
