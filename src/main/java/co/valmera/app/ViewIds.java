/*
 * Copies layout view ids from the generated R.id class into static constants, so code can reach
 * them through ViewIds under the same names. Each field holds exactly the value of its R.id
 * counterpart and nothing else. The groups follow the screens that look these ids up.
 */
package co.valmera.app;

import co.valmera.gca.R;

/** View ids that screens look up by these names. */
public final class ViewIds {
    /**
     * Private so that the class only holds constants and is never instantiated.
     */
    private ViewIds() {
    }

    public static final int toolbar = R.id.toolbar;
    public static final int fabDynamicScreen = R.id.fabDynamicScreen;

    // Notifications (A16): the recipient details screen.
    public static final int tv_recipient_select_all = R.id.tv_recipient_select_all;
    /**
     * Each value comes straight from R.id, so an id renamed in the layouts must be renamed here
     * too, or this class no longer compiles.
     */
    public static final int b_done = R.id.b_done;
    public static final int search_view = R.id.search_view;
    public static final int tv_search = R.id.tv_search;
    public static final int tv_batches_label = R.id.tv_batches_label;
    public static final int rv_all_recipients = R.id.rv_all_recipients;

    // Offline player (A19): its views and its controller's.
    public static final int rotationView = R.id.rotationView;
    public static final int player_view = R.id.player_view;
    public static final int menu_container = R.id.menu_container;
    public static final int iv_fullscreen = R.id.iv_fullscreen;
    public static final int exo_play = R.id.exo_play;
    public static final int exo_pause = R.id.exo_pause;
    public static final int exo_rew = R.id.exo_rew;
    public static final int exo_ffwd = R.id.exo_ffwd;
    public static final int exo_progress = R.id.exo_progress;
    public static final int ll_fullscreen = R.id.ll_fullscreen;
    public static final int iv_back = R.id.iv_back;
    public static final int ll_quality = R.id.ll_quality;
    public static final int ll_speed = R.id.ll_speed;
    public static final int tv_video_title = R.id.tv_video_title;
    public static final int tv_left_time = R.id.tv_left_time;
    public static final int tv_fullscreen_state = R.id.tv_fullscreen_state;
    public static final int tv_speed = R.id.tv_speed;
    public static final int tv_incr_val = R.id.tv_incr_val;
    public static final int tv_dcr_val = R.id.tv_dcr_val;

    // Coupons (A22): the coupon's courses and students screens.
    public static final int emptyState = R.id.emptyState;
    /**
     * findViewById with any of these ids returns null when the layout in use lacks that id.
     */
    public static final int empty_button = R.id.empty_button;
    public static final int title_eligible = R.id.title_eligible;
    public static final int emptyStateStudent = R.id.emptyStateStudent;
    public static final int selectedCount = R.id.selectedCount;
}
