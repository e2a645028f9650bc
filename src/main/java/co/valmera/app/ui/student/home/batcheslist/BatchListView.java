/*
 * One callback: the presenter's list with archived batches removed, possibly empty, for the
 * batches tab to display.
 */
package co.valmera.app.ui.student.home.batcheslist;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.ui.base.BaseView;

/** The batches tab: the user's batches. */
public interface BatchListView extends BaseView {
    void showBatches(ArrayList<BatchList> batches);
}
