package co.valmera.app.data.model.videostore.overview;

import co.valmera.app.data.model.GsonParcelable;

/** One thing a reseller of the course may do (isAllowed 1) or not. */
public class ResellPermissionModel extends GsonParcelable {
    public static final Creator<ResellPermissionModel> CREATOR = creator(ResellPermissionModel.class);

    public String key;
    public String name;
    public int isAllowed;
}
