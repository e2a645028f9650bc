package co.valmera.app.ui.common.deeplink;

import co.valmera.app.ui.base.BaseView;

/** The batch deep-link router: it only needs the session's role, through its presenter. */
public interface DeepLinkView extends BaseView {
}
