/*
 * Screen that lists the user's coin history page by page and shows the total. onCreate injects and
 * binds, gives the view to the presenter, builds the toolbar, list and listeners, then asks the
 * presenter for the first page. The presenter answers through showCredits, which stores the total
 * and appends rows to the adapter. Scrolling to the last row asks for another page while the
 * presenter is not loading and has more items. Collapsing the app bar swaps the header title
 * between the history label and the total.
 */
package co.valmera.app.ui.common.creditmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.credit.CreditsHistory;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.creditmanagement.info.CreditInfoActivity;
import co.valmera.gca.R;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.credits.CreditManagementPresenter;
import co.valmera.app.ui.common.credits.CreditManagementView;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;

public class CreditManagementActivity extends BaseActivity implements CreditManagementView {

    @Inject
    public CreditManagementPresenter<CreditManagementView> presenter;

    @BindView(R.id.collapsing_toolbar)
    public CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.app_bar_layout)
    public AppBarLayout appBarLayout;

    @BindView(R.id.txt_credits)
    public TextView txtCredits;

    @BindView(R.id.txt_num_credits)
    public TextView txtNumCredits;

    @BindView(R.id.recycler_credits)
    public RecyclerView recyclerCredits;

    @BindView(R.id.layout_credits_header)
    public View layoutCreditsHeader;

    @BindView(R.id.layout_no_credits)
    public View layoutNoCredits;

    public CreditHistoryAdapter adapter;
    public int totalCredits;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_management);
        // initPresenter must run before setupViews. setupViews reads the bound views and passes
        // the injected presenter to the adapter, and both are null until injection and binding are
        // done.
        initPresenter();
        setupViews();
        // Loads the first page; later pages come from the scroll listener.
        presenter.fetchCredits();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_single_option, menu);
        MenuItem menuItem = menu.findItem(R.id.option_1);
        menuItem.setIcon(R.drawable.ic_info);
        menuItem.setTitle("");
        return true;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }

    @OnClick(R.id.txt_redeem)
    public void onRedeemClicked() {
        // In the main app, the presenter's redeem deep link is opened, with the Intercom messenger
        // as the fallback when there is none. Otherwise a Freshchat conversation list filtered to
        // the "support" tag is shown.
        if (presenter.isMainApp()) {
            Analytics.logEvent(this, "Coins redeem now click");
            DeeplinkModel deeplink = presenter.getRedeemDeeplink();
            if (deeplink != null) {
                DeeplinkRouter.openDeeplink(this, deeplink, null);
            } else {
                Intercom.client().displayMessenger();
            }
        } else {
            List<String> tags = new ArrayList<>();
            tags.add("support");
            Freshchat.showConversations(this, new ConversationOptions().filterByTags(tags, getString(com.razorpay.R.string.app_name)));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The info option opens the coin info screen; the analytics event is logged only in the
        // main app.
        if (item.getItemId() == R.id.option_1) {
            if (presenter.isMainApp()) {
                Analytics.logEvent(this, "Coins info click");
            }
            startActivity(new Intent(this, CreditInfoActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public final void initPresenter() {
        // Injection fills presenter and binding fills the @BindView fields. The returned unbinder
        // is handed to the base class.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Coins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        setupToolbar();
        // The adapter starts empty and is filled only by showCredits.
        adapter = new CreditHistoryAdapter(new ArrayList<>(), this, presenter);
        recyclerCredits.setAdapter(adapter);
        recyclerCredits.setLayoutManager(new LinearLayoutManager(this));
        recyclerCredits.setNestedScrollingEnabled(true);

        // Show the total in the title once the header has collapsed
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // verticalOffset is zero when expanded and grows negative while collapsing, so height
            // plus offset is the visible height. With a height of 600 and an offset of -450 that
            // gives 150. If the minimum height is 150 or more, the header counts as collapsed and
            // the title shows the stored total.
            if ((collapsingToolbarLayout.getHeight() + verticalOffset) <= ViewCompat.getMinimumHeight(collapsingToolbarLayout)) {
                String numCreditsStringFormat = ErrorLogger.getNumberFormat().format(totalCredits);
                txtCredits.setText("Total Coins : " + numCreditsStringFormat);
            } else {
                txtCredits.setText(getString(R.string.credit_history));
            }
        });

        recyclerCredits.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerCredits, int dx, int dy) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerCredits.getLayoutManager();
                // Load the next page when the last item comes into view
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == linearLayoutManager.getItemCount()) {
                    // The loading and has-more checks keep repeated scroll events from starting a
                    // second request for the same page or asking past the end.
                    if (!presenter.isLoading() && presenter.hasMoreItems()) {
                        presenter.fetchCredits();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void showCredits(String totalCredits, ArrayList<CreditsHistory> creditsHistoryList) {
        // Loading is cleared whether or not the page had rows, so a later scroll may fetch again.
        presenter.setLoading(false);
        // An empty page changes nothing. The no-credits layout and header keep their current
        // visibility, and the stored total is not updated.
        if (creditsHistoryList.size() > 0) {
            layoutNoCredits.setVisibility(View.GONE);
            layoutCreditsHeader.setVisibility(View.VISIBLE);
            txtCredits.setVisibility(View.VISIBLE);
            // The total arrives as a string and is parsed as an int, which feeds the collapsed
            // title. A non-numeric string throws NumberFormatException here.
            this.totalCredits = Integer.parseInt(totalCredits);
            txtNumCredits.setText(ErrorLogger.getNumberFormat().format(Integer.parseInt(totalCredits)));
            adapter.addHistory(creditsHistoryList);
        }
    }


    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

}
