/*
 * Static helpers shared by the notification tests. started reads the next screen a click launched,
 * and row lays out a list so one of its rows can be reached. list finds a panel tab's list by its
 * type argument, and userId reads the stored user id.
 */
package co.valmera.app.ui.common.notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

/** What the notification tests ask of the screens: the screen a click started, a list's row, the session's user. */
public final class Screens {
    private Screens() {
    }

    /**
     * Skips started intents that carry no component, such as implicit ones. It returns the first
     * explicit intent, or null when the queue is empty.
     */
    public static Intent started(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(screen).getNextStartedActivity();
        return next;
    }

    /** The row at the position, once the list is laid out. */
    public static View row(RecyclerView list, int position) {
        // Exact 720 by 2000 specs give the list a size to fill. Without a layout pass no view
        // holders exist, and the lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The list of the notification panel's tab of that type, once the tab exists. */
    public static RecyclerView list(androidx.fragment.app.FragmentActivity panel, String type) {
        for (androidx.fragment.app.Fragment tab : panel.getSupportFragmentManager().getFragments()) {
            // Tabs without arguments are skipped. The result is null while no tab of the type
            // exists yet, so callers poll until it appears.
            if (tab.getArguments() != null && type.equals(tab.getArguments().getString("PARAM_TYPE"))) {
                return tab.getView().findViewById(co.valmera.gca.R.id.rv_items);
            }
        }
        return null;
    }

    public static int userId() {
        // Gives -1 when no user id is stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("valmera_pref", Context.MODE_PRIVATE).getInt("PREF_KEY_CURRENT_USER_ID", -1);
    }
}
