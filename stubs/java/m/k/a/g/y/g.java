package m.k.a.g.y;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

/**
 * Stand-in for Material's shortened {@code MaterialDatePicker} (a final class): hands on to a real one.
 * {@code a(listener)} is addOnPositiveButtonClickListener.
 */
public final class g {
    private final MaterialDatePicker<Long> picker;

    public g(MaterialDatePicker<Long> picker) {
        this.picker = picker;
    }

    public boolean a(MaterialPickerOnPositiveButtonClickListener<Object> listener) {
        return picker.addOnPositiveButtonClickListener(listener::onPositiveButtonClick);
    }

    public void show(FragmentManager manager, String tag) {
        picker.show(manager, tag);
    }
}
