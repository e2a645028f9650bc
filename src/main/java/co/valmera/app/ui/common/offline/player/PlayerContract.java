package co.valmera.app.ui.common.offline.player;

import co.valmera.app.ui.base.BaseView;

/** The online player, as its presenter sees it. */
public interface PlayerContract extends BaseView {
}
