/*
 * A fragment that inflates a single-text layout and, in setUp, fills its text view with the string
 * saying the home section is not available. It does no loading and relies on
 * BaseFragment.onViewCreated to call setUp once the view exists.
 */
package co.valmera.app.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.gca.R;

/** The page of a home tab this version does not know: it says the section is not available. */
public class PlaceholderFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_placeholder, container, false);
        return view;
    }

    /**
     * Runs from BaseFragment.onViewCreated, so the inflated view already holds tv_placeholder when
     * its text is set.
     */
    @Override
    public void setUp(View view) {
        ((TextView) view.findViewById(R.id.tv_placeholder)).setText(R.string.home_section_not_available);
    }
}
