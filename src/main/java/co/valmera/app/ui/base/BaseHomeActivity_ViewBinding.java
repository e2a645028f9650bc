/*
 * Wires BaseHomeActivity's fields to the views of its layout and clears them again, layered over
 * the drawer binding. The constructor lets the superclass bind the drawer's views first, then
 * looks up each home view by id and hooks the FAB's click to onFabClicked. unbind reverses this:
 * it nulls the fields, removes the click listener and hands on to the superclass last. The binding
 * holds the activity and the FAB view as state between the two calls, and unbind may run only
 * once.
 */
package co.valmera.app.ui.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import co.valmera.app.ui.common.drawer.DrawerBaseActivity_ViewBinding;
import co.valmera.gca.R;

/** Binds the home's views (toolbar, drawer, pager, bottom tabs, FAB) on top of the drawer's own. */
public class BaseHomeActivity_ViewBinding extends DrawerBaseActivity_ViewBinding {
    private BaseHomeActivity target;
    private View viewFabHome;

    public BaseHomeActivity_ViewBinding(final BaseHomeActivity target, View source) {
        // The superclass binds the drawer's fields before any home view is looked up here.
        super(target, source);
        this.target = target;
        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type, so a layout change fails here at bind time rather than later.
        target.drawer_layout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer_layout'", DrawerLayout.class);
        target.ll_common_drawer = Utils.findRequiredViewAsType(source, R.id.ll_common_drawer, "field 'll_common_drawer'", LinearLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The description names both the field and the click method, so a missing fab_home view
        // produces an error that points at both.
        View view = Utils.findRequiredView(source, R.id.fab_home, "field 'fab_home' and method 'onFabClicked'");
        target.fab_home = Utils.castView(view, R.id.fab_home, "field 'fab_home'", FloatingActionButton.class);
        // Kept so unbind can remove the click listener it installs next.
        viewFabHome = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap calls
        // onFabClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFabClicked();
            }
        });
        target.dynamicIcon = Utils.findRequiredViewAsType(source, R.id.dynamic_filter, "field 'dynamicIcon'", LinearLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
        target.iv_search_home = Utils.findRequiredViewAsType(source, R.id.iv_search_home, "field 'iv_search_home'", ImageView.class);
        target.tv_search_home = Utils.findRequiredViewAsType(source, R.id.tv_search_home, "field 'tv_search_home'", TextView.class);
        target.iv_notification_panel = Utils.findRequiredViewAsType(source, R.id.iv_notification_panel, "field 'iv_notification_panel'", ImageView.class);
        target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottomNavigationView, "field 'bottomNavigationView'", BottomNavigationView.class);
        // Bound as a plain View with no cast, so any view type under ll_new is accepted.
        target.ll_new = Utils.findRequiredView(source, R.id.ll_new, "field 'll_new'");
    }

    @Override
    public void unbind() {
        BaseHomeActivity target = this.target;
        // A second unbind finds target already null and throws, so the binding must be released
        // exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Nulling each field lets the activity drop its references to the views after unbind.
        target.drawer_layout = null;
        target.ll_common_drawer = null;
        target.toolbar = null;
        target.fab_home = null;
        target.dynamicIcon = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.searchView = null;
        target.iv_search_home = null;
        target.tv_search_home = null;
        target.iv_notification_panel = null;
        target.bottomNavigationView = null;
        target.ll_new = null;
        // Removing the listener breaks the view's hold on this binding and, through it, on the
        // activity.
        viewFabHome.setOnClickListener(null);
        viewFabHome = null;
        // Called last, so the drawer's fields are cleared after the home fields.
        super.unbind();
    }
}
