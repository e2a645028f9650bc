/*
 * Callbacks CreateMessagePresenter makes on the composer, on the UI thread and while it is
 * attached; trackBroadcastSent comes just before onBroadcastSent.
 */
package co.valmera.app.ui.tutor.compose;

import java.util.ArrayList;

import co.valmera.app.data.model.batch.list.BatchList;
import co.valmera.app.data.model.batch.list.GetBatchesModel;
import co.valmera.app.data.model.sms.SmsCountDetailModel;
import co.valmera.app.ui.base.BaseView;

/** The composer: the tutor's batches to pick from, the SMS count, an SMS or a broadcast sent. */
public interface CreateMessageView extends BaseView {
    void onBatchesFetched(GetBatchesModel getBatchesModel);

    void onBatchesWithStudentsFetched(ArrayList<BatchList> batches);

    void onSmsCountFetched(SmsCountDetailModel smsCountDetailModel);

    void onSmsSent();

    void trackBroadcastSent();

    void onBroadcastSent();
}
