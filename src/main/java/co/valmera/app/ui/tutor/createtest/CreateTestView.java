/*
 * Callbacks the create-test Presenter drives: the batch's subjects, the batch's settings, and the
 * created test, which goes to logTestCreated before onTestCreated.
 */
package co.valmera.app.ui.tutor.createtest;

import java.util.ArrayList;

import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.settings.BatchSettingsModel;
import co.valmera.app.ui.base.BaseView;

public interface CreateTestView extends BaseView {
    void onSubjectsLoaded(ArrayList<NameId> nameIds);

    void onBatchSettingsLoaded(BatchSettingsModel.BatchSettings batchSettings);

    void logTestCreated(TestBaseModel testBaseModel);

    void onTestCreated(TestBaseModel test);
}
