/*
 * One entry of the store's course lists, filled from the courses replies of
 * ApiHelper.getStoreCourses, getStoreCoursesByIds and getCourses. The int flags read 0 when the
 * reply leaves them out. isOwn is an Integer and stays null instead, so "not sent" and "not own"
 * can be told apart.
 */
package co.valmera.app.data.model.videostore.course;

import com.google.gson.annotations.SerializedName;

/** A course of the store, as its list gives it. */
public class CourseBaseModel {
    private int id;
    private String name;
    /**
     * Gson reads the image from either the imageUrl or the thumbnail key; if a reply holds both,
     * the one read last wins. It always writes the image as imageUrl.
     */
    @SerializedName(value = "imageUrl", alternate = {"thumbnail"})
    private String imageUrl;
    private float price;
    private float discount;
    private int isPurchased;
    private Integer isOwn;
    private int isReselling;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscount() {
        return discount;
    }

    /** 1 once the user bought it (the store fills it in per user). */
    public int isPurchased() {
        return isPurchased;
    }

    public void setPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    /** 1 for the tutor's own course, 0 for another institute's. */
    public Integer isOwn() {
        return isOwn;
    }

    public int isReselling() {
        return isReselling;
    }
}
