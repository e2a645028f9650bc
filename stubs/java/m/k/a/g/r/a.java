package m.k.a.g.r;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Stand-in for Material's shortened {@code BottomSheetDialog}: the real one. */
public class a extends BottomSheetDialog {
    public a(Context context) {
        super(context);
    }
}
