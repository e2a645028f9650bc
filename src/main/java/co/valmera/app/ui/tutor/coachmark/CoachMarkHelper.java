/*
 * Keeps at most one popup hint at a time. Each show first closes the previous hint, and both the
 * hint's button and dismiss close it and clear the reference.
 */
package co.valmera.app.ui.tutor.coachmark;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.gca.R;

/** Shows a coach mark (a hint with a button) under a toolbar icon until its button is pressed. */
public class CoachMarkHelper {
    private PopupWindow popup;

    @Inject
    public CoachMarkHelper() {
    }

    /**
     * The hint is shown below the anchor (gravity BOTTOM) or above it. The caller counts the showings in the
     * session (dataManager) against visibilityCount.
     */
    public void show(View anchor, String text, String ctaText, int gravity, DataManager dataManager,
                     Integer visibilityCount, Context context) {
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.layout_coach_mark, null);
        ((TextView) view.findViewById(R.id.tv_coach_mark_text)).setText(text);
        TextView cta = view.findViewById(R.id.tv_coach_mark_cta);
        cta.setText(ctaText);
        // Focusable, so the popup takes focus and key input while it is shown.
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cta.setOnClickListener(v -> dismiss());
        // Posting waits until the anchor has been laid out. By then the popup may have been
        // dismissed or the anchor detached, so both are checked.
        anchor.post(() -> {
            if (popup == null || anchor.getWindowToken() == null) return;
            // Otherwise the offset lifts the hint by twice the anchor's height: with a 48px
            // anchor, the hint's top sits 96px above the anchor's bottom, one height above its
            // top.
            if (gravity == Gravity.BOTTOM) popup.showAsDropDown(anchor);
            else popup.showAsDropDown(anchor, 0, -anchor.getHeight() * 2);
        });
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) popup.dismiss();
        popup = null;
    }
}
