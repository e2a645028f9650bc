/*
 * Callbacks through which a presenter hands the students tab its student list and the batches for
 * its batch filter.
 */
package co.valmera.app.ui.tutor.fees.records.students;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.list.TotalBatchesModel;
import co.valmera.app.ui.base.BaseView;

/** A tutor's students with a batch filter (the payments screen's students tab). */
public interface StudentListView extends BaseView {
    void showStudents(ArrayList<StudentBaseModel> students);

    void onBatchesLoaded(TotalBatchesModel model);
}
