/*
 * Results of saving one class timing that UpdateClassPresenter reports to its screen, plus session
 * expiry.
 */
package co.valmera.app.ui.tutor.createclass;

import co.valmera.app.ui.base.BaseView;

/** Editing one class timing: saved, or not. */
public interface MvpView extends BaseView {
    void onSessionExpired();

    void onClassUpdated();

    void onUpdateError();
}
