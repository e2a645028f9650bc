/*
 * Screen that shows how coins can be earned, as a list of reason and amount rows plus a terms
 * text. onCreate injects and binds, registers itself with the presenter, then builds the toolbar
 * and list. When the network is up, it asks the presenter for the data, which comes back through
 * showCreditInfo or showError. Without a connection, or on error, it shows a message and closes.
 */
package co.valmera.app.ui.common.creditmanagement.info;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.credit.CreditInfo;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.credits.info.CreditInfoPresenter;
import co.valmera.app.ui.common.credits.info.CreditInfoView;

public class CreditInfoActivity extends BaseActivity implements CreditInfoView {

    @Inject
    public CreditInfoPresenter<CreditInfoView> presenter;

    @BindView(R.id.recycler_credit_info)
    public RecyclerView recyclerCreditInfo;

    @BindView(R.id.tv_credit_terms)
    public TextView tv_credit_terms;

    public CreditInfoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info);
        initPresenter();
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCreditInfo(CreditInfo creditInfo) {
        // updateItems replaces the adapter's rows rather than appending, so a repeated call shows
        // only the newest list.
        adapter.updateItems(creditInfo.getCreditInfoItems());
        tv_credit_terms.setText(creditInfo.getTermsText());
    }

    @Override
    public void showError() {
        showMessage("Error showing credit values !!");
        finish();
    }

    public final void initPresenter() {
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Earn Coins");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupViews() {
        setupToolbar();
        // Nested scrolling is disabled on this list, unlike the history list, which enables it.
        ViewCompat.setNestedScrollingEnabled(recyclerCreditInfo, false);
        adapter = new CreditInfoAdapter(new ArrayList<>(),this);
        recyclerCreditInfo.setAdapter(adapter);
        recyclerCreditInfo.setLayoutManager(new LinearLayoutManager(this));

        // With no connection nothing is fetched; the screen shows a message and finishes right
        // away.
        if(isNetworkConnected())
        presenter.fetchCreditInfo();
	    else {
        	showMessage("Internet connection error !!");
        	finish();
	    }

    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

}
