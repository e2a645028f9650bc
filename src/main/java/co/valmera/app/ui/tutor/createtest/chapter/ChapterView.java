/*
 * Callbacks for ChapterPresenter: showing and hiding its own progress indicator, and delivering
 * the loaded chapters.
 */
package co.valmera.app.ui.tutor.createtest.chapter;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseView;

public interface ChapterView extends BaseView {
    void onChaptersLoaded(ArrayList<NameId> chapters);

    void showProgress();

    void hideProgress();
}
