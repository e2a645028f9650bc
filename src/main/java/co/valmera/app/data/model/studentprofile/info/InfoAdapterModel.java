/*
 * Holds a section's name and its list of fields read-only, and is parcelable through
 * GsonParcelable's creator.
 */
package co.valmera.app.data.model.studentprofile.info;

import java.util.ArrayList;

import co.valmera.app.data.model.GsonParcelable;

/** A section of a profile's details as the server defines it ("Personal Details", "Bank Details", ...) and its fields. */
public class InfoAdapterModel extends GsonParcelable {
    public static final Creator<InfoAdapterModel> CREATOR = creator(InfoAdapterModel.class);

    private String sectionName;
    /**
     * Has no initializer, so it is null, not empty, if nothing fills it.
     */
    private ArrayList<InfoItemModel> subSections;

    public String getSectionName() {
        return sectionName;
    }

    public ArrayList<InfoItemModel> getSubSections() {
        return subSections;
    }
}
