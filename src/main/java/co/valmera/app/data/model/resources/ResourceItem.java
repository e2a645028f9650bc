/*
 * Read-only, parcelable video entry that is filled reflectively and parcelled between screens.
 * Only the tags getter guards against null. All other fields come back exactly as parsed.
 */
package co.valmera.app.data.model.resources;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.NameId;

/** A video of the videos tab: its YouTube id (key), type, title, thumbnail, duration, tags and whether students see it. */
public class ResourceItem extends GsonParcelable {
    /**
     * The Parcelable contract requires this exact field name.
     */
    public static final Creator<ResourceItem> CREATOR = creator(ResourceItem.class);

    private int id;
    private String key;
    private String type;
    private String title;
    private String thumbnail;
    private String duration;
    private int isHidden;
    private int speedControl;
    private ArrayList<NameId> tags;
    /**
     * A long timestamp. Its unit is not fixed here.
     */
    private long createdAt;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public int getSpeedControl() {
        return speedControl;
    }

    public ArrayList<NameId> getTags() {
        // A missing list yields a new empty list on each call. Anything added to that returned
        // list is lost, and it never replaces the field.
        return tags == null ? new ArrayList<>() : tags;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
