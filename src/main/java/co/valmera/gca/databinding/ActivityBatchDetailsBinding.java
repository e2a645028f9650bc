/*
 * Inflates activity_batch_details and resolves its toolbar views, tab layout, view pager and
 * floating action button in the constructor, so every field is non-null once an instance exists.
 */
package co.valmera.gca.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import co.valmera.gca.R;

/**
 * Hand-written stand-in for the view-binding class the Android Gradle plugin would generate for
 * res/layout/activity_batch_details.xml (no generator in this build): one field per view the code uses.
 */
public final class ActivityBatchDetailsBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final ImageView ivBack;
    public final TextView tvToolbarBatchName;
    public final TextView tvToolbarClass;
    public final TextView tvToolbarSeprator;
    public final TextView tvToolbarSubject;
    public final ImageView ivToolbarSettings;
    public final TabLayout tabLayout;
    public final ViewPager viewPagerBatchDetails;
    public final FloatingActionButton fabBatchDetails;

    /**
     * Each lookup goes through ActivityAllBatchesBinding.find in field order; the first missing id
     * throws NullPointerException naming it, e.g. fab_batch_details, and no partial binding is
     * returned.
     */
    private ActivityBatchDetailsBinding(View root) {
        rootView = root;
        // The fields are typed exactly, so if the toolbar view in the XML is not an androidx
        // Toolbar, the cast fails here with ClassCastException.
        toolbar = ActivityAllBatchesBinding.find(root, R.id.toolbar);
        ivBack = ActivityAllBatchesBinding.find(root, R.id.iv_back);
        tvToolbarBatchName = ActivityAllBatchesBinding.find(root, R.id.tv_toolbar_batch_name);
        tvToolbarClass = ActivityAllBatchesBinding.find(root, R.id.tv_toolbar_class);
        tvToolbarSeprator = ActivityAllBatchesBinding.find(root, R.id.tv_toolbar_seprator);
        tvToolbarSubject = ActivityAllBatchesBinding.find(root, R.id.tv_toolbar_subject);
        ivToolbarSettings = ActivityAllBatchesBinding.find(root, R.id.iv_toolbar_settings);
        tabLayout = ActivityAllBatchesBinding.find(root, R.id.tab_layout);
        viewPagerBatchDetails = ActivityAllBatchesBinding.find(root, R.id.view_pager_batch_details);
        fabBatchDetails = ActivityAllBatchesBinding.find(root, R.id.fab_batch_details);
    }

    /**
     * Returns the inflated root, the view that every lookup searched under.
     */
    public View getRoot() {
        return rootView;
    }

    /**
     * The only way to build this binding, since there is no bind method; the view is inflated
     * without a parent, so the caller attaches getRoot, for example through setContentView.
     */
    public static ActivityBatchDetailsBinding inflate(LayoutInflater inflater) {
        return new ActivityBatchDetailsBinding(inflater.inflate(R.layout.activity_batch_details, null, false));
    }
}
