/*
 * Looks up the views of a multi-item selection fragment's layout by id, stores them in the
 * fragment's fields and wires two click handlers: the done button calls onDoneClicked and the
 * search layout calls onSearchClicked. The constructor does all binding, and unbind releases it.
 * unbind may be called only once, because a second call finds the target already cleared and
 * throws.
 */
package co.valmera.app.ui.common.utils.multiitemselector;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.gca.R;

public class SelectMultiItemFragment_ViewBinding implements Unbinder {
    public SelectMultiItemFragment target;

    public View view812;
    public View view759;

    public SelectMultiItemFragment_ViewBinding(final SelectMultiItemFragment target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout or the view has another
        // type, so the layout must contain every one of these views.
        target.search_view = Utils.findRequiredViewAsType(source, R.id.search_view, "field \'search_view\'", SearchView.class);
        target.tv_search = Utils.findRequiredViewAsType(source, R.id.tv_search, "field \'tv_search\'", TextView.class);
        target.rv_list = Utils.findRequiredViewAsType(source, R.id.rv_list, "field \'rv_list\'", RecyclerView.class);
        target.tv_no_items = Utils.findRequiredViewAsType(source, R.id.tv_no_items, "field \'tv_no_items\'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.b_done, "field \'b_done\' and method \'onDoneClicked\'");
        target.b_done = Utils.castView(view, R.id.b_done, "field \'b_done\'", Button.class);
        // Views with listeners are kept in fields so that unbind can later remove their listeners.
        view812 = view;
        // The debouncing listener drops a click that arrives right after another, so a quick
        // double tap calls onDoneClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDoneClicked();
            }
        });
        target.ll_btn_done = Utils.findRequiredViewAsType(source, R.id.ll_btn_done, "field \'ll_btn_done\'", LinearLayout.class);
        target.text_info = Utils.findRequiredViewAsType(source, R.id.text_info, "field \'text_info\'", TextView.class);
        // The search layout is bound only for its click and has no field in the fragment.
        view = Utils.findRequiredView(source, R.id.layout_search, "method \'onSearchClicked\'");
        view759 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectMultiItemFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail at once instead of nulling the fields
        // again.
        this.target = null;

        target.search_view = null;
        target.tv_search = null;
        target.rv_list = null;
        target.tv_no_items = null;
        target.b_done = null;
        target.ll_btn_done = null;
        target.text_info = null;

        // Removing the listeners releases the anonymous classes' references to the fragment, so
        // its views no longer hold it.
        view812.setOnClickListener(null);
        view812 = null;
        view759.setOnClickListener(null);
        view759 = null;
    }
}
