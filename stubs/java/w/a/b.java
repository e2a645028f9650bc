package w.a;

import java.util.ArrayList;

/** Stand-in for rebus PermissionUtils' {@code FullCallback}: the outcome of one permission request. */
public interface b {
    void a(ArrayList<c> granted, ArrayList<c> denied, ArrayList<c> deniedForever, ArrayList<c> asked);
}
