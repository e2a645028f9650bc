/*
 * Connects AfterTutorSignupActivity's annotated fields and click handlers to the views of its
 * inflated layout, and undoes that in unbind. The constructor looks up each required view, assigns
 * it to the activity, and wires three click targets through debouncing listeners that call the
 * activity's handler methods. It keeps those three views so unbind can detach their listeners.
 * unbind may run only once per binding and clears both the activity's view fields and its own
 * references.
 */
package co.valmera.app.ui.common.registrationtutor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class AfterTutorSignupActivity_ViewBinding implements Unbinder {
    public AfterTutorSignupActivity target;

    public View doLaterView;
    public View appointmentView;
    public View selectDateView;

    public AfterTutorSignupActivity_ViewBinding(final AfterTutorSignupActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type; the quoted text names the field in that error.
        target.ll_enter_details = Utils.findRequiredViewAsType(source, R.id.ll_enter_details, "field 'll_enter_details'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.b_appointment, "field 'b_appointment' and method 'onScheduleClicked'");
        target.b_appointment = Utils.castView(view, R.id.b_appointment, "field 'b_appointment'", Button.class);
        appointmentView = view;
        // DebouncingOnClickListener ignores a repeat click that arrives before the main thread
        // re-enables clicks, so a fast double tap does not run onScheduleClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickSpan) {
                target.onScheduleClicked();
            }
        });
        target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_select_date, "field 'tv_select_date' and method 'onSelectDateClicked'");
        target.tv_select_date = Utils.castView(view, R.id.tv_select_date, "field 'tv_select_date'", TextView.class);
        selectDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickSpan) {
                target.onSelectDateClicked();
            }
        });
        // tv_do_later has no field in the activity, so the view is looked up only to attach its
        // listener.
        view = Utils.findRequiredView(source, R.id.tv_do_later, "method 'onLaterClicked'");
        doLaterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickSpan) {
                target.onLaterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AfterTutorSignupActivity target = this.target;
        // target is nulled by the first call, so a second unbind throws instead of silently doing
        // nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ll_enter_details = null;
        target.b_appointment = null;
        target.et_name = null;
        target.tv_select_date = null;

        // Removing the listeners stops the views from keeping this binding, and through it the
        // activity, reachable.
        appointmentView.setOnClickListener(null);
        appointmentView = null;
        selectDateView.setOnClickListener(null);
        selectDateView = null;
        doLaterView.setOnClickListener(null);
        doLaterView = null;
    }
}
