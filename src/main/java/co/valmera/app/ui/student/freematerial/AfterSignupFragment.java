/*
 * Shows a dialog whose window background is transparent, holding the layout_free_material content.
 * Its one button dismisses the dialog, records an analytics event and opens FreeResourcesActivity.
 * Views are bound in onCreateView and unbound in onDestroy.
 */
package co.valmera.app.ui.student.freematerial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import co.valmera.app.ui.common.freeresources.FreeResourcesActivity;
import co.valmera.gca.R;

import co.valmera.app.utils.Analytics;

public class AfterSignupFragment extends DialogFragment {

    @BindView(R.id.rl_container)
    public RelativeLayout rl_container;
    public Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_free_material, container);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog background.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The unbinder is kept so that onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before onCreateView has run, when no binding exists.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Runs on clicks of b_contact_sales. It closes the dialog, logs the event, then starts
     * FreeResourcesActivity from the host activity.
     */
    @OnClick(R.id.b_contact_sales)
    public void onViewFreeResourcesClicked() {
        dismiss();
        Analytics.trackEvent(getContext(), "Free resources pop-up click");
        startActivity(new Intent(getActivity(), FreeResourcesActivity.class));
    }
}
