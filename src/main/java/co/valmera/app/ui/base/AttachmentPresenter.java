/*
 * Injectable presenter that adds nothing of its own: its constructor passes the data manager,
 * scheduler provider and disposable bag straight to BasePresenter, so all its behaviour comes from
 * there.
 */
package co.valmera.app.ui.base;

import javax.inject.Inject;

import co.valmera.app.data.DataManager;
import co.valmera.app.utils.rx.SchedulerProvider;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A presenter of a screen that lists attachments (HomeworkAttachmentAdapter): the file names, types and download
 * folder of BasePresenter.
 */
public class AttachmentPresenter<V extends BaseView> extends BasePresenter<V> {

    @Inject
    public AttachmentPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }
}
