/*
 * A mutable header model with a title, subtitle and image address. It is parcelable through the
 * shared GsonParcelable creator, so it can be written to and rebuilt from a Parcel.
 */
package co.valmera.app.data.model.dynamiccards.Fixed;

import co.valmera.app.data.model.GsonParcelable;

/** The fixed header of the home tab: a title and a line under it, as the home tabs record gives them. */
public class FixedModel extends GsonParcelable {
    /**
     * Android looks up this static field to rebuild the object from a Parcel, so it must stay
     * public static and be named CREATOR.
     */
    public static final Creator<FixedModel> CREATOR = creator(FixedModel.class);

    private String title;
    private String subTitle;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
