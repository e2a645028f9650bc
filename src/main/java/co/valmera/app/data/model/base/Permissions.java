/*
 * Pairs a PermissionEnum from the permissionutils library with the title, description and icon a
 * screen shows when asking for it. All four come through the constructor, and every one has a
 * setter. The class is neither Gson-annotated nor Parcelable.
 */
package co.valmera.app.data.model.base;

import rebus.permissionutils.PermissionEnum;

/** A permission the app asks for, with the text and icon that explain it. */
public class Permissions {
    private PermissionEnum permission;
    private String title;
    private String description;
    /**
     * An int as passed in; this class only stores it.
     */
    private int icon;

    public Permissions(PermissionEnum permission, String title, String description, int icon) {
        this.permission = permission;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    public PermissionEnum getPermission() {
        return permission;
    }

    public void setPermission(PermissionEnum permission) {
        this.permission = permission;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
