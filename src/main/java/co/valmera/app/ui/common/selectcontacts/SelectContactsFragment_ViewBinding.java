/*
 * Finds the contacts fragment's views in its inflated layout, stores them in the fragment's
 * fields, and wires the done and search clicks to its methods. The constructor needs a layout that
 * holds every id, because each lookup is required. unbind then clears every field and listener,
 * and it may run only once.
 */
package co.valmera.app.ui.common.selectcontacts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** Binds the contacts page's views and its two clicks (done, search), as ButterKnife would generate it. */
public class SelectContactsFragment_ViewBinding implements Unbinder {
    private SelectContactsFragment target;
    /**
     * Kept so that unbind can detach the click listeners set on these views.
     */
    private View doneView;
    private View searchView;

    public SelectContactsFragment_ViewBinding(final SelectContactsFragment target, View source) {
        this.target = target;
        // A required lookup fails at once when the id is absent from the layout, with a message
        // naming the field and the method that needed it.
        doneView = Utils.findRequiredView(source, R.id.fab_done, "field 'fab_done' and method 'onDoneClicked'");
        target.fab_done = Utils.castView(doneView, R.id.fab_done, "field 'fab_done'", FloatingActionButton.class);
        // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
        // handled, so a quick double tap does not call onDoneClicked twice.
        doneView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked();
            }
        });
        target.rv_contacts = Utils.findRequiredViewAsType(source, R.id.rv_contacts, "field 'rv_contacts'", RecyclerView.class);
        target.tv_no_contacts = Utils.findRequiredViewAsType(source, R.id.tv_no_contacts, "field 'tv_no_contacts'", TextView.class);
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'search_view'", SearchView.class);
        searchView = Utils.findRequiredView(source, R.id.tv_search, "field 'tv_search' and method 'onSearchClicked'");
        target.tv_search = Utils.castView(searchView, R.id.tv_search, "field 'tv_search'", TextView.class);
        searchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
        target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        SelectContactsFragment target = this.target;
        // A second unbind finds target null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.fab_done = null;
        target.rv_contacts = null;
        target.tv_no_contacts = null;
        target.search_view = null;
        target.tv_search = null;
        target.progress_bar = null;
        // Removing the listeners drops their references to the fragment, so its old views no
        // longer hold it.
        doneView.setOnClickListener(null);
        doneView = null;
        searchView.setOnClickListener(null);
        searchView = null;
    }
}
