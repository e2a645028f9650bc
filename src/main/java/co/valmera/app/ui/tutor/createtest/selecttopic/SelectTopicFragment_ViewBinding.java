/*
 * Assigns SelectTopicFragment's progress bar, tab layout and view pager from the source view, and
 * routes clicks on the done button to onDoneClicked. unbind clears those fields and removes the
 * click listener. The target is dropped first, so a second unbind throws IllegalStateException.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.google.android.material.tabs.TabLayout;

public class SelectTopicFragment_ViewBinding implements Unbinder {
    public SelectTopicFragment target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    public View doneButton;

    public SelectTopicFragment_ViewBinding(final SelectTopicFragment target, View source) {
        this.target = target;

        View view;
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tab_layout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tab_layout'", TabLayout.class);
        target.view_pager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'view_pager'", ViewPager.class);
        // Throws if the layout has no view with the done button's id.
        view = Utils.findRequiredView(source, R.id.b_done, "method 'onDoneClicked'");
        doneButton = view;
        // The debouncing listener ignores repeat clicks that arrive in quick succession, so Done
        // is not handled twice for one tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDoneClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectTopicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progressBar = null;
        target.tab_layout = null;
        target.view_pager = null;

        // Removing the listener stops the button from calling back into a fragment whose views
        // have been released.
        doneButton.setOnClickListener(null);
        doneButton = null;
    }
}
