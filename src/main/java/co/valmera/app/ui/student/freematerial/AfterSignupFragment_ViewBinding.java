/*
 * Wires AfterSignupFragment to its view tree: it fills rl_container and attaches a click listener
 * on b_contact_sales that calls onViewFreeResourcesClicked. unbind reverses both and can run only
 * once per instance, because a second call throws IllegalStateException.
 */
package co.valmera.app.ui.student.freematerial;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AfterSignupFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the bindings as already released.
     */
    public AfterSignupFragment target;

    /**
     * Kept only so unbind() can remove the listener. The fragment has no field for this button.
     */
    public View contactSalesView;

    /**
     * target is final so the anonymous listener below can call it even after this.target is
     * cleared.
     */
    public AfterSignupFragment_ViewBinding(final AfterSignupFragment target, View source) {
        this.target = target;

        View view;
        target.rl_container = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rl_container'", RelativeLayout.class);
        // The quoted text names the handler in the exception raised if the button id is absent.
        view = Utils.findRequiredView(source, R.id.b_contact_sales, "method 'onViewFreeResourcesClicked'");
        contactSalesView = view;
        // Forwards clicks on the contact button to the fragment's handler
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // As a DebouncingOnClickListener, it drops a repeated click that arrives before
                // the previous one is handled, so one tap opens one activity.
                target.onViewFreeResourcesClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AfterSignupFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_container = null;

        // Removing the listener stops later clicks from reaching the released fragment.
        contactSalesView.setOnClickListener(null);
        contactSalesView = null;
    }
}
