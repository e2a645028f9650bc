/*
 * Shows a paged list of counselling videos under an HTML heading. onCreate sets the layout, binds
 * views, injects the presenter, configures the toolbar and list, and then requests the first page.
 * Pages arrive through showCounsellingData, which renders the heading and appends videos to the
 * adapter. Scrolling to the very bottom asks the presenter for the next page when it is idle and
 * has more, while pull-to-refresh clears the list and paging before fetching again. The presenter
 * is detached in onDestroy.
 */
package co.valmera.app.ui.common.counselling;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.data.model.counselling.CounsellingModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.gca.R;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.common.counselling.CounsellingPresenter;
import co.valmera.app.ui.common.counselling.CounsellingView;

public class CounsellingActivity extends BaseActivity implements CounsellingView {


    /**
     * Filled by injection in setupDependencies; onDestroy checks it for null because it stays null
     * until then.
     */
    @Inject
    public CounsellingPresenter<CounsellingView> presenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.tv_heading)
    public TextView tv_heading;

    @BindView(R.id.rv_videos)
    public RecyclerView rv_videos;

    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.nested_scroll_view)
    public NestedScrollView nestedScrollView;

    /**
     * Created in setupViews around an empty list; fetchVideos and showCounsellingData both need it
     * to exist first.
     */
    public CounsellingAdapter adapter;

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupDependencies, since view binding looks up ids in the
        // inflated content.
        setContentView(R.layout.activity_counselling);

        setupDependencies();

        setupViews();

        // Passing true clears the adapter and resets paging before the first request.
        fetchVideos(true);
    }

    public final void setupDependencies() {

        // Views are bound before injection and setView, so the presenter's first callbacks find
        // the view fields populated. The unbinder is handed to the base class.
        setUnBinder(ButterKnife.bind(this));

        // activityComponent comes from BaseActivity; injection fills presenter before setView is
        // called on it.
        activityComponent.inject(this);

        presenter.setView(this);
    }

    public final void setupViews() {

        setupToolbar();

        // Nested scrolling is off so the enclosing NestedScrollView does the scrolling. This is
        // why the end-of-list check below reads the scroll view's position rather than the list's.
        ViewCompat.setNestedScrollingEnabled(rv_videos,false);
        adapter=new CounsellingAdapter(new ArrayList<>(),this);
        rv_videos.setLayoutManager(new LinearLayoutManager(this));
        rv_videos.setAdapter(adapter);

        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // diff is the gap between the list's bottom and the visible bottom edge. For example,
            // a list bottom of 2400, a view height of 800 and a scrollY of 1600 give 0, which
            // means fully scrolled.
            int diff = (nestedScrollView.findViewById(R.id.rv_videos).getBottom() - (nestedScrollView.getHeight() + nestedScrollView.getScrollY()));
            // The listener fires on every scroll change, so the isLoading check keeps repeated
            // events at the bottom from starting several requests for the same page.
            if (diff == 0) {
                // scrolled to the bottom: load the next page if one is available
                if(!presenter.isLoading() && presenter.hasMoreItems()){
                    fetchVideos(false);
                }
            }
        });
        swipe_refresh_layout.setOnRefreshListener(() -> {
            // The refresh spinner is hidden at once rather than when the data arrives.
            swipe_refresh_layout.setRefreshing(false);
            fetchVideos(true);
        });
    }
    /**
     * With onRefresh true, loading starts over: the list is emptied and the presenter's paging is
     * reset before the request. With false, the next page is appended to what is already shown.
     */
    public final void fetchVideos(boolean onRefresh){
        if(onRefresh){
            adapter.clear();
            presenter.resetPaging();
        }
        presenter.fetchCounsellingData();
    }

    public final void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(com.razorpay.R.string.app_name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow is handled, and it closes this screen; every item reports handled by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void showCounsellingData(CounsellingModel counsellingModel) {
        // The two-argument Html.fromHtml exists from API 24, and flag 0 is the legacy mode; older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            tv_heading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading(),0));
        } else {
            tv_heading.setText(Html.fromHtml(counsellingModel.getCounsellingData().getHeading()));
        }
        // Videos are appended, not replaced, so each page extends the list, and a refresh relies
        // on fetchVideos having cleared it first. The heading is overwritten with each page.
        adapter.addVideos(counsellingModel.getCounsellingData().getVideosList());
    }
}
