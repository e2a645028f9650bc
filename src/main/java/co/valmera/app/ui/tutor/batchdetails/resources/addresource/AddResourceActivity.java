/*
 * Lets a user attach a YouTube video as a resource in two stages, using the done button's label as
 * the stage marker. While the label reads the check-link text, a tap pulls a video id from the
 * link and asks the presenter to fetch the video's details. showVideoDetails then fills in the
 * title, thumbnail and duration or live badge, and switches the label to the add-resource text.
 * Any later edit to the link calls hideVideoMetadata, which goes back to the first stage. The
 * presenter holds the shared state (free flag, batch, parent folder, fetched video and tags), and
 * tags round-trip through SelectTagsActivity under request code 1234.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.YoutubeItem;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.freeresources.selecttags.SelectTagsActivity;
import co.valmera.gca.R;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.data.analytics.AnalyticsTracker;
import co.valmera.app.di.component.ActivityComponent;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.AddResourceView;
import co.valmera.app.ui.tutor.batchdetails.resources.addresource.Presenter;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.app.utils.ImageLoader;

public class AddResourceActivity extends BaseActivity implements AddResourceView {

    /**
     * Filled by activityComponent.inject in setupPresenter, so it is null until onCreate has run
     * that step.
     */
    @Inject
    public Presenter<AddResourceView> presenter;
    @BindView(R.id.et_enter_link)
    public EditText et_enter_link;
    @BindView(R.id.ll_video_metadata)
    public LinearLayout ll_video_metadata;
    @BindView(R.id.iv_video_thumbnail)
    public ImageView iv_video_thumbnail;
    @BindView(R.id.tv_video_duration)
    public TextView tv_video_duration;
    @BindView(R.id.tv_video_live)
    public TextView tv_video_live;
    @BindView(R.id.et_enter_title)
    public EditText et_enter_title;
    @BindView(R.id.tv_categories)
    public TextView tv_categories;
    @BindView(R.id.b_done)
    public Button b_done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupPresenter must come before any presenter call here, because injection is what fills
        // the presenter field.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_resource);

        setupPresenter();

        // Without the free-resource extra the screen cannot know its mode, so it closes straight
        // away with a toast and never sets up the link watcher.
        if (getIntent() != null && getIntent().hasExtra("PARAM_FREE_RESOURCE")) {
            presenter.setFreeResource(getIntent().getBooleanExtra("PARAM_FREE_RESOURCE", false));
            if (!presenter.isFreeResource()) {
                // Free resources never get a batch, so getBatch stays unset for them and
                // onVideoAdded skips batch tracking.
                presenter.setBatch(getIntent().getParcelableExtra("param_batch_details"));
            }
            // The parent folder is passed on only when the extra is present; the 0 default is
            // never used because of the hasExtra check.
            if (getIntent().hasExtra("PARENT_FOLDER_ID"))
                presenter.setParentFolderId(getIntent().getIntExtra("PARENT_FOLDER_ID", 0));

            setupLinkWatcher();
        } else {
            finish();
            showToast("Error adding resource\nTry again !!");
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null)
            presenter.detachView();
        super.onDestroy();
    }

    @OnClick({R.id.b_done})
    public void onDoneClicked() {
        // The label decides the action: the check-link label triggers a fetch, the add-resource
        // label triggers the save step, and any other label does nothing.
        if (b_done.getText().equals(getString(R.string.check_link))) {
            if (!TextUtils.isEmpty(et_enter_link.getText())) {
                // A null id means no video id could be found in the text, which gives the
                // invalid-link toast instead of a fetch.
                String videoId = co.valmera.app.utils.DateUtils.extractVideoId(String.valueOf(et_enter_link.getText()));
                if (videoId != null) {
                    presenter.fetchVideoDetails(videoId);
                } else {
                    showToast("Enter valid Youtube Video link !!");
                }
            } else showToast("Enter URL first !!");
        } else if (b_done.getText().equals(getString(R.string.add_resource))) {
            // The length test runs on the untrimmed text, so "Intro" (5) passes and "Math" (4)
            // fails, but "  ab  " (6) passes even though its trimmed title is "ab".
            if (!TextUtils.isEmpty(et_enter_title.getText()) &&
                    String.valueOf(et_enter_title.getText()).length() > 4) {
                //add resource here
                if (presenter.getVideo() != null) {
                    // An event is logged only when the trimmed title differs from the fetched one;
                    // the two logEvent overloads record it twice.
                    if (!et_enter_title.getText().toString().trim().equals(presenter.getVideo().getSnippet().getTitle().trim())) {
                        Analytics.logEvent("Video added name edit");
                        Analytics.logEvent(this, "Video added name edit");
                    }
                    // The fetched video's title is overwritten with the user's trimmed title
                    // before the trimmed link is set on the presenter.
                    presenter.getVideo().getSnippet().setTitle(et_enter_title.getText().toString().trim());
                    presenter.setVideoLink(String.valueOf(et_enter_link.getText()).trim());

                }
            } else showToast("Title is required (min 5 characters) !!");
        }
    }

    @Override
    public void onVideoAdded() {
        // The batch is null for free resources, so the batch event is sent only for batch
        // resources before returning RESULT_OK.
        BatchBaseModel batch = presenter.getBatch();
        if (null != batch) {
            trackEvent("Batch video added", batch.getBatchCode());
        }

        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void trackAddResource() {
        Object user = AnalyticsManager.getInstance().getCurrentUser(this);
        if (user != null && presenter.isFreeResource()) {

        }

        // The event name depends only on the free flag.
        if (presenter.isFreeResource()) {
            Analytics.logEvent("Free Resource Add");

        } else {
            Analytics.logEvent("Resource Add");
        }

    }

    @OnClick({R.id.ll_select_category})
    public void onSelectCategoryClicked() {
        // The first tap, with the empty list from setupLinkWatcher, fetches tags; onTagsSelected
        // stores them and opens the selector. Later taps reuse the stored list.
        if (presenter.getSelectedTags().size() > 0) {
            openTagSelector();
        } else {
            presenter.fetchTags();
        }
    }

    @Override
    public void onTagsSelected(ArrayList<NameId> selectedTags) {
        presenter.setSelectedTags(selectedTags);
        openTagSelector();
    }

    public final boolean isVideoMetadataVisible() {
        return ll_video_metadata.getVisibility() == View.VISIBLE;
    }

    public final void openTagSelector() {
        // The selector receives the current tags and is allowed to add new ones; its answer comes
        // back through onActivityResult with code 1234.
        startActivityForResult(new Intent(this, SelectTagsActivity.class)
                .putParcelableArrayListExtra("param_selectable_list", presenter.getSelectedTags())
                .putExtra("PARAM_SHOW_ADD_OPTION", true), 1234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1234:
                if (resultCode == Activity.RESULT_OK) {
                    // On OK, the returned list replaces the stored tags and the summary text is
                    // refreshed; a cancel leaves both unchanged.
                    presenter.setSelectedTags(data.getParcelableArrayListExtra("PARAM_ITEMS"));
                    tv_categories.setText(presenter.getTagsText());
                }
                break;
        }
    }

    /**
     * Clearing the video makes the add branch's null check skip the save until a new check
     * succeeds.
     */
    public final void hideVideoMetadata() {
        ll_video_metadata.setVisibility(View.GONE);
        b_done.setText(getString(R.string.check_link));
        presenter.setVideo((YoutubeItem) null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupPresenter() {
        // The presenter is injected first, then views are bound, and only then is this activity
        // registered as the presenter's view.
        activityComponent.inject(this);
        setUnBinder(ButterKnife.bind(this));
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only usable after setSupportActionBar has installed the toolbar.
        getSupportActionBar().setTitle(getString(R.string.add_resource));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupLinkWatcher() {
        setupToolbar();
        // Starting with an empty list lets onSelectCategoryClicked call size() without a null
        // check.
        presenter.setSelectedTags(new ArrayList<>());
        et_enter_link.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The visibility guard stops the reset from running again for each keystroke once
                // the metadata is already hidden.
                if (isVideoMetadataVisible()) {
                    hideVideoMetadata();
                }
            }
        });
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    @Override
    public void showVideoDetails(YoutubeItem videoItem) {
        //auto hide the keyboard also
        hideKeyboard();
        // A null item counts as a bad link: the user sees an error and the screen returns to the
        // check stage.
        if (videoItem != null) {
            et_enter_title.setText(videoItem.getSnippet().getTitle());
            ImageLoader.loadImage(iv_video_thumbnail,
                    videoItem.getSnippet().getThumbnails().getMediumVal().getUrl(),
                    new ColorDrawable(ContextCompat.getColor(this, R.color.black)));
            // Live broadcasts show the live badge in place of a duration, so formatDuration runs
            // only for non-live videos.
            if (videoItem.getSnippet().getLiveBroadcastContent().equals(YoutubeItem.LIVE_VIDEO_OPTIONS.LIVE.getValue())) {
                tv_video_duration.setVisibility(View.GONE);
                tv_video_live.setVisibility(View.VISIBLE);
            } else {
                tv_video_duration.setVisibility(View.VISIBLE);
                tv_video_live.setVisibility(View.GONE);
                tv_video_duration.setText(presenter.formatDuration(videoItem.getContentDetails().getDuration()));
            }

            ll_video_metadata.setVisibility(View.VISIBLE);
            b_done.setText(getString(R.string.add_resource));
        } else {
            showInvalidLinkError();
            hideVideoMetadata();
        }
    }

    @Override
    public void showInvalidLinkError() {
        showToast("Invalid Video link URL !!");
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return null;
    }

    public final void trackEvent(String eventName, String batchCode) {
        // Tracking failures are logged and swallowed, so an analytics error cannot stop
        // onVideoAdded from reaching finish.
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ACTION", eventName);
            map.put("batchCode", batchCode);
            AnalyticsTracker.trackEvent(map, this);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }
}
