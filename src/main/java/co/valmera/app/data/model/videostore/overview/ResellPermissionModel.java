/*
 * Extends GsonParcelable and has the CREATOR that Android's Parcelable protocol reads, so a list
 * of these can pass between screens; its fields are public.
 */
package co.valmera.app.data.model.videostore.overview;

import co.valmera.app.data.model.GsonParcelable;

/** One thing a reseller of the course may do (status 1) or not (0): its key for the server and its label. */
public class ResellPermissionModel extends GsonParcelable {
    public static final Creator<ResellPermissionModel> CREATOR = creator(ResellPermissionModel.class);

    public String key;
    public String label;
    public int status;
}
