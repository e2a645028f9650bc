/*
 * Builds and submits a new YouTube resource for the add-video screen. A caller first sets the
 * target (batch, free flag and folder). fetchTags then hands the tag list to the view, and
 * fetchVideoDetails both stores the video here and hands it to the view. setVideoLink later reads
 * that stored video and the selected flags in the list given to setSelectedTags to build the
 * request body. All three requests run on the io scheduler, report back on the ui scheduler, are
 * held in the shared CompositeDisposable and send failures to one handler.
 */
package co.valmera.app.ui.tutor.batchdetails.resources.addresource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.resources.YoutubeItem;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.rx.SchedulerProvider;

/**
 * Adds a YouTube video to a batch's videos (or the free ones): the link's details come from the server
 * (youtube_videos), then the video is saved to resources with its title, tags and folder.
 */
public class Presenter<V extends AddResourceView> extends BasePresenter<V> {
    /**
     * Matches only the hour, minute and second parts of an ISO 8601 duration, each optional and in
     * that order; a day or week part makes the whole match fail.
     */
    private static final Pattern DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");

    private BatchBaseModel batch;
    private boolean freeResource;
    private int parentFolderId;
    private YoutubeItem video;
    /**
     * Never null, because setSelectedTags swaps null for an empty list, so the loops below need no
     * null check.
     */
    private ArrayList<NameId> selectedTags = new ArrayList<>();

    @Inject
    public Presenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public BatchBaseModel getBatch() {
        return batch;
    }

    public void setBatch(BatchBaseModel batch) {
        this.batch = batch;
    }

    public boolean isFreeResource() {
        return freeResource;
    }

    public void setFreeResource(boolean freeResource) {
        this.freeResource = freeResource;
    }

    public void setParentFolderId(int parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    public YoutubeItem getVideo() {
        return video;
    }

    public void setVideo(YoutubeItem video) {
        this.video = video;
    }

    /** The tags offered, each with its selected flag. */
    public ArrayList<NameId> getSelectedTags() {
        return selectedTags;
    }

    public void setSelectedTags(ArrayList<NameId> tags) {
        // The caller's list itself is kept, not a copy, so flag changes the caller makes later are
        // seen by getTagsText and setVideoLink.
        selectedTags = tags == null ? new ArrayList<>() : tags;
    }

    /**
     * Only tags with the selected flag set go to joinNames, in list order; with none selected, the
     * empty list is passed.
     */
    public String getTagsText() {
        ArrayList<NameId> chosen = new ArrayList<>();
        for (NameId tag : selectedTags) if (tag.isSelected()) chosen.add(tag);
        return DateUtils2.joinNames(chosen);
    }

    /** "PT1H2M3S" → "1:02:03", "PT4M5S" → "4:05". */
    public String formatDuration(String isoDuration) {
        // A null duration is matched as an empty string, which fails the pattern because PT is
        // required, so the result is empty.
        Matcher m = DURATION.matcher(isoDuration == null ? "" : isoDuration);
        if (!m.matches()) return "";
        // Absent parts count as zero: "PT15S" gives 0, 0 and 15 and so "0:15", and a bare "PT"
        // gives "0:00".
        int h = m.group(1) == null ? 0 : Integer.parseInt(m.group(1));
        int min = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        int s = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        // Hours appear only when above zero, and minutes are not carried into hours, so "PT90M"
        // gives "90:00".
        return h > 0 ? String.format("%d:%02d:%02d", h, min, s) : String.format("%d:%02d", min, s);
    }

    public void fetchTags() {
        getCompositeDisposable().add(getDataManager().getTags(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The tags only go to the view here; nothing in this callback stores them for
                    // setVideoLink.
                    if (isViewAttached()) getView().onTagsSelected(response.getData());
                }, this::onError));
    }

    public void fetchVideoDetails(String videoId) {
        getCompositeDisposable().add(getDataManager().getYoutubeVideo(getDataManager().getAccessToken(), videoId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // An empty result means the id matched no video, so the stored video becomes
                    // null and the view is handed null.
                    video = response.getData().isEmpty() ? null : response.getData().get(0);
                    if (isViewAttached()) getView().showVideoDetails(video);
                }, this::onError));
    }

    /** Saves the checked video (its title as edited) under the link. */
    public void setVideoLink(String link) {
        // The stored video's id, title and medium thumbnail are read without checks, so a video
        // must have been set before this is called.
        JsonObject body = new JsonObject();
        body.addProperty("key", video.getId());
        body.addProperty("url", link);
        body.addProperty("type", "youtube");
        body.addProperty("title", video.getSnippet().getTitle());
        body.addProperty("thumbnail", video.getSnippet().getThumbnails().getMediumVal().getUrl());
        // Duration is sent only when content details exist, in the clock form from formatDuration
        // (for example "4:05"), or empty when the pattern fails.
        if (video.getContentDetails() != null) body.addProperty("duration", formatDuration(video.getContentDetails().getDuration()));
        body.addProperty("isHidden", 0);
        body.addProperty("folderId", parentFolderId);
        // Free resources are type 0 and carry no batch code; batch resources are type 1 and add
        // the batch code only when a batch has been set.
        body.addProperty("resourceType", freeResource ? 0 : 1);
        if (!freeResource && batch != null) body.addProperty("batchCode", batch.getBatchCode());
        JsonArray ids = new JsonArray();
        JsonArray tags = new JsonArray();
        // Each selected tag is written twice, as an id in tagIds and as an id and name record in
        // tags, both in list order.
        for (NameId tag : selectedTags) {
            if (!tag.isSelected()) continue;
            ids.add(tag.getId());
            JsonObject record = new JsonObject();
            record.addProperty("id", tag.getId());
            record.addProperty("name", tag.getName());
            tags.add(record);
        }
        body.add("tagIds", ids);
        body.add("tags", tags);
        getCompositeDisposable().add(getDataManager().addResource(getDataManager().getAccessToken(), body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // Once the view is gone, the saved resource is neither tracked nor reported.
                    if (!isViewAttached()) return;
                    getView().trackAddResource();
                    getView().onVideoAdded();
                }, this::onError));
    }

    private void onError(Throwable e) {
        // Errors that are not a RetrofitException reach handleApiError as null, and all three
        // requests share the API_ADD_RESOURCE tag.
        if (isViewAttached()) handleApiError(e instanceof RetrofitException ? (RetrofitException) e : null, null, "API_ADD_RESOURCE");
    }
}
