/*
 * Shows the logged-in user's name, mobile, e-mail and bio as text rows. Rows with no value are
 * hidden, and once filter gets a query, so are rows that don't contain it. Each edit button sets
 * the editing flag before launching its screen. onResume sees that flag on return, redraws from
 * the presenter's current user model and asks a DetailsListener host to reload. showDetails reads
 * every value fresh on each call, so the query and the editing flag are the only state the
 * fragment keeps.
 */
package co.valmera.app.ui.common.profile.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.inject.Inject;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BaseFragment;
import co.valmera.app.ui.base.BasePresenter2;
import co.valmera.app.ui.base.BaseView;
import co.valmera.app.ui.common.profile.EditProfileActivity;
import co.valmera.app.ui.common.userprofile.UserProfileActivity;
import co.valmera.app.utils.AppConstants;
import co.valmera.gca.R;

/**
 * The user's own details (name, mobile, e-mail, about) with "Edit profile" (EditProfileActivity) and "Edit details" (the
 * sections of their profile, UserProfileActivity's info tab); back from editing, the host reloads.
 */
public class DetailsFragment extends BaseFragment {

    /** The host hears that the profile may have changed. */
    public interface DetailsListener {
        void onReloadRequested();
    }

    @Inject
    public BasePresenter2<BaseView> presenter;
    /**
     * Set just before an edit screen starts and cleared on the next onResume, so an ordinary
     * resume neither redraws nor asks the host to reload.
     */
    private boolean editing;
    /**
     * Held trimmed and lower-cased; empty means every row with a value shows.
     */
    private String query = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_details, container, false);
        // Injection has to come before setView and before setUp reads the presenter, since the
        // field stays null until then.
        getActivityComponent().inject(this);
        presenter.setView(this);
        return view;
    }

    @Override
    public void setUp(View view) {
        view.findViewById(R.id.b_edit_profile).setOnClickListener(v -> {
            editing = true;
            startActivity(new Intent(requireContext(), EditProfileActivity.class));
        });
        view.findViewById(R.id.b_edit_details).setOnClickListener(v -> {
            editing = true;
            startActivity(UserProfileActivity.Companion.newIntent(requireContext(), String.valueOf(presenter.getDataManager().getUserId()))
                    .putExtra("EXTRA_TAB_NAME", AppConstants.ProfileTab.INFO.getValue()));
        });
        showDetails();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (editing) {
            editing = false;
            showDetails();
            // Only a host that implements DetailsListener is told; any other host is skipped
            // without error.
            if (getActivity() instanceof DetailsListener) ((DetailsListener) getActivity()).onReloadRequested();
        }
    }

    /** Only the rows whose text contains the query stay in view. */
    public void filter(String query) {
        this.query = query == null ? "" : query.trim().toLowerCase();
        showDetails();
    }

    private void showDetails() {
        View view = getView();
        // filter can run before the view exists or before injection; nothing is drawn then, and
        // setUp draws once the view is ready.
        if (view == null || presenter == null) return;
        UserBaseModel user = presenter.getUserModel();
        row(view, R.id.tv_detail_name, user.getName());
        row(view, R.id.tv_detail_mobile, user.getMobile());
        row(view, R.id.tv_detail_email, user.getEmail());
        row(view, R.id.tv_detail_about, presenter.getDataManager().getUserBio());
    }

    private void row(View root, int id, String text) {
        TextView row = root.findViewById(id);
        row.setText(text);
        // A null or empty value always hides its row, even when there is no query.
        boolean shown = text != null && !text.isEmpty() && (query.isEmpty() || text.toLowerCase().contains(query));
        row.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
