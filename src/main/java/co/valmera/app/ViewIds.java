package co.valmera.app;

import co.valmera.gca.R;

/** View ids that screens look up by these names. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int fabDynamicScreen = R.id.fabDynamicScreen;

    // Notifications (A16): the recipient details screen.
    public static final int tv_recipient_select_all = R.id.tv_recipient_select_all;
    public static final int b_done = R.id.b_done;
    public static final int search_view = R.id.search_view;
    public static final int tv_search = R.id.tv_search;
    public static final int tv_batches_label = R.id.tv_batches_label;
    public static final int rv_all_recipients = R.id.rv_all_recipients;
}
