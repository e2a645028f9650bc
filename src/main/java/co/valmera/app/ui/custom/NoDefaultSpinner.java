/*
 * Adds nothing to AppCompatSpinner: like any spinner it selects position 0 at start, so a form's
 * first option stands for nothing chosen yet.
 */
package co.valmera.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/** The forms' spinner; a form puts its own "Select ..." option first where nothing may be chosen yet. */
public class NoDefaultSpinner extends AppCompatSpinner {
    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
