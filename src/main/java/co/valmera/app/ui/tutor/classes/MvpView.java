/*
 * Callbacks the class-timing presenter makes on its screen, on the UI thread, once a load or save
 * has finished.
 */
package co.valmera.app.ui.tutor.classes;

import co.valmera.app.ui.base.BaseView;

/** Adding class timings to a batch: its subjects and faculties loaded (one of each is chosen for the user), saved. */
public interface MvpView extends BaseView {
    void onDataLoaded();

    void onDataError();

    void showSelectedSubject();

    void showSelectedFaculty();

    void onClassCreated();
}
