package co.valmera.app.ui.common.webview;

import co.valmera.app.ui.base.BaseView;

/** The in-app web view, as its presenter sees it. */
public interface WebViewContract extends BaseView {
}
