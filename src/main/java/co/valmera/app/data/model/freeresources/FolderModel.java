/*
 * A read-only folder record with id, name, tags, creator name and creation time. It is parcelable
 * through GsonParcelable.
 */
package co.valmera.app.data.model.freeresources;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;
import co.valmera.app.data.model.base.NameId;

/** A study-material or videos folder: its name, tags and who made it. */
public class FolderModel extends GsonParcelable {
    public static final Creator<FolderModel> CREATOR = creator(FolderModel.class);

    private int id;
    private String name;
    private ArrayList<NameId> tags;
    private String createdByName;
    private long createdAt;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<NameId> getTags() {
        // A missing tag list reads as a new empty list, so callers can loop over it without a null
        // check. Adding to that list doesn't change the folder.
        return tags == null ? new ArrayList<>() : tags;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
