package j.n.d;

import androidx.fragment.app.DialogFragment;

/** Stand-in for AndroidX fragment's shortened {@code DialogFragment}: the real class under this name. */
public class b extends DialogFragment {
}
