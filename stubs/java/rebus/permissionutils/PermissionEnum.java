package rebus.permissionutils;

import android.Manifest;

/** Stand-in for rebus PermissionUtils' {@code PermissionEnum}: the runtime permissions the app asks for. */
public enum PermissionEnum {
    /**
     * Only these eight constants, where the library's enum covers many more runtime permissions.
     */
    WRITE_CONTACTS(Manifest.permission.WRITE_CONTACTS),
    READ_CONTACTS(Manifest.permission.READ_CONTACTS),
    RECEIVE_SMS(Manifest.permission.RECEIVE_SMS),
    SEND_SMS(Manifest.permission.SEND_SMS),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    CAMERA(Manifest.permission.CAMERA),
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO);

    private final String permission;

    PermissionEnum(String permission) {
        this.permission = permission;
    }

    /** The constant for a manifest permission name, or null when the app has none for it. */
    public static PermissionEnum fromManifestPermission(String manifestPermission) {
        for (PermissionEnum value : values()) {
            if (value.permission.equals(manifestPermission)) {
                return value;
            }
        }
        return null;
    }

    /** The manifest permission name. */
    @Override
    public String toString() {
        return permission;
    }
}
