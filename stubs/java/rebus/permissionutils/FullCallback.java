package rebus.permissionutils;

import java.util.ArrayList;

/** Stand-in for rebus PermissionUtils' {@code FullCallback}: the outcome of one permission request. */
public interface FullCallback {
    void result(ArrayList<PermissionEnum> granted, ArrayList<PermissionEnum> denied, ArrayList<PermissionEnum> deniedForever, ArrayList<PermissionEnum> asked);
}
