package co.valmera.app.ui.tutor.attendance.viewmark;

import androidx.fragment.app.Fragment;

/** A class's attendance sheet (A08); the study-material host names its fragment by this tag. */
public class AttendanceFragment extends Fragment {
    public static final String TAG = AttendanceFragment.class.getSimpleName();
}
