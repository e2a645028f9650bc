/*
 * Connects a ChatsListFragment to the views of its inflated layout and releases them again,
 * following the Butter Knife pattern. The constructor looks up the conversation lists and their
 * containers, the titles, the refresh layout, the floating button, the header and the search
 * widgets by resource id, and stores each in a fragment field. The search-layout view gets no
 * fragment field; it is kept only in this class so its click listener, which calls
 * onSearchClicked, can be removed later. unbind must be called at most once: it nulls all the
 * fragment's view fields and detaches that listener, and a repeated call throws.
 */
package co.valmera.app.ui.tutor.home.chatslist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import co.valmera.gca.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ChatsListFragment_ViewBinding implements Unbinder {
    /**
     * Only reference to the layout_search view, since the fragment has no field for it; unbind
     * uses it to remove the listener.
     */
    public View layoutSearchView;
    /**
     * Bound fragment; cleared by unbind, and that null value blocks a second unbind.
     */
    public ChatsListFragment target;

    public ChatsListFragment_ViewBinding(final ChatsListFragment fragment, View source) {
        this.target = fragment;
        // The view with id sv_no_chat is stored in ll_no_chat as a plain View with no class check,
        // so the fragment sees it only as a View.
        fragment.ll_no_chat = Utils.findRequiredView(source, R.id.sv_no_chat, "field 'll_no_chat'");
        // Each typed lookup throws with the quoted field name if the id is missing or the view is
        // not of the given class.
        fragment.recyclerViewConversations = Utils.findRequiredViewAsType(source, R.id.rv_Conversations, "field 'recyclerViewConversations'", RecyclerView.class);
        fragment.rvUnRepliedConversations = Utils.findRequiredViewAsType(source, R.id.rvUnRepliedConversations, "field 'rvUnRepliedConversations'", RecyclerView.class);
        fragment.llUnRepliedConversationContainer = Utils.findRequiredViewAsType(source, R.id.llUnRepliedConversationContainer, "field 'llUnRepliedConversationContainer'", LinearLayout.class);
        fragment.tvUnreadConversationTitle = Utils.findRequiredViewAsType(source, R.id.tvUnreadConversationTitle, "field 'tvUnreadConversationTitle'", TextView.class);
        fragment.tvDisappearingGroupTitle = Utils.findRequiredViewAsType(source, R.id.tvDisappearingGroupTitle, "field 'tvDisappearingGroupTitle'", TextView.class);
        fragment.rvDisappearingGroup = Utils.findRequiredViewAsType(source, R.id.rvDisappearingGroup, "field 'rvDisappearingGroup'", RecyclerView.class);
        fragment.llDisappearingGroupsContainer = Utils.findRequiredViewAsType(source, R.id.llDisappearingGroupsContainer, "field 'llDisappearingGroupsContainer'", LinearLayout.class);
        // Every lookup here is required, so a layout missing any of these ids fails during
        // construction, before the fragment can use any field.
        fragment.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        fragment.fabChat = Utils.findRequiredViewAsType(source, R.id.fabChat, "field 'fabChat'", FloatingActionButton.class);
        fragment.llHeader = Utils.findRequiredViewAsType(source, R.id.llHeader, "field 'llHeader'", LinearLayout.class);
        fragment.tvHeaderTitle = Utils.findRequiredViewAsType(source, R.id.tvHeaderTitle, "field 'tvHeaderTitle'", TextView.class);
        fragment.tvMessages = Utils.findRequiredViewAsType(source, R.id.tvMessages, "field 'tvMessages'", TextView.class);
        fragment.tvStudentGroups = Utils.findRequiredViewAsType(source, R.id.tvStudentGroups, "field 'tvStudentGroups'", TextView.class);
        fragment.ll_help_videos = Utils.findRequiredViewAsType(source, R.id.ll_help_videos, "field 'll_help_videos'", LinearLayout.class);
        // svBatches is bound from the view with id search_view, and llSearchLayout from the id
        // layout_search_container.
        fragment.svBatches = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'svBatches'", SearchView.class);
        fragment.llSearchLayout = Utils.findRequiredViewAsType(source, R.id.layout_search_container, "field 'llSearchLayout'", LinearLayout.class);
        fragment.tvSearch = Utils.findRequiredViewAsType(source, R.id.tv_search, "field 'tvSearch'", TextView.class);
        // The description names only the method, because this view is bound for its click and is
        // not assigned to any fragment field.
        View view = Utils.findRequiredView(source, R.id.layout_search, "method 'onSearchClicked'");
        this.layoutSearchView = view;
        // The anonymous listener captures the fragment. Butter Knife's debouncing base drops rapid
        // repeat clicks before onSearchClicked runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.onSearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ChatsListFragment fragment = this.target;
        if (fragment == null) {
            // Thrown when unbind runs again after target has been cleared.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so that any further unbind call fails the check above.
        this.target = null;
        fragment.ll_no_chat = null;
        fragment.recyclerViewConversations = null;
        fragment.rvUnRepliedConversations = null;
        fragment.llUnRepliedConversationContainer = null;
        fragment.tvUnreadConversationTitle = null;
        fragment.tvDisappearingGroupTitle = null;
        fragment.rvDisappearingGroup = null;
        fragment.llDisappearingGroupsContainer = null;
        fragment.swipe_refresh_layout = null;
        fragment.fabChat = null;
        fragment.llHeader = null;
        fragment.tvHeaderTitle = null;
        fragment.tvMessages = null;
        fragment.tvStudentGroups = null;
        fragment.ll_help_videos = null;
        fragment.svBatches = null;
        fragment.llSearchLayout = null;
        fragment.tvSearch = null;
        // Removing the listener ends the search view's reference to the fragment through the
        // captured handler, then the kept view itself is released.
        this.layoutSearchView.setOnClickListener(null);
        this.layoutSearchView = null;
    }
}
