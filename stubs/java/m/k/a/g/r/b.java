package m.k.a.g.r;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Stand-in for Material's shortened {@code BottomSheetDialogFragment}: the real class under this name. */
public class b extends BottomSheetDialogFragment {
}
