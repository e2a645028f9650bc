/*
 * Binds three controls in the profile's settings section. A switch starts at the stored
 * notification preference and hands every change to the presenter. One button opens
 * SettingsActivity, and another logs out through the presenter. The fragment keeps no state of its
 * own; the preference lives behind the data manager.
 */
package co.valmera.app.ui.common.profile.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.inject.Inject;

import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.settings.SettingsActivity;
import co.valmera.gca.R;

/** The user's settings in the profile tab: push notifications on or off, the settings screen, logging out. */
public class SettingsFragment extends BaseFragment {

    /** The host of the settings section: a search text for the profile, and whether to hide the profile's sections. */
    public interface SettingsListener {
        void updateSearchQuery(String searchQuery);

        void updateTabState(boolean isHide);
    }

    @Inject
    public BasePresenter2<BaseView> presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_settings, container, false);
        // The presenter is injected here, so setUp has to run after onCreateView.
        getActivityComponent().inject(this);
        presenter.setView(this);
        return view;
    }

    @Override
    public void setUp(View view) {
        CompoundButton notifications = view.findViewById(R.id.sw_notifications);
        // The stored value is applied before the listener is attached, so setting it does not come
        // back as a change to save.
        notifications.setChecked(presenter.getDataManager().getNotificationsEnabled());
        notifications.setOnCheckedChangeListener((button, checked) -> presenter.setNotificationsEnabled(checked));
        view.findViewById(R.id.b_open_settings).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), SettingsActivity.class)));
        view.findViewById(R.id.b_logout).setOnClickListener(v -> presenter.logoutWithRedirect(false));
    }
}
