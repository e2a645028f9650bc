package co.valmera.app.ui.tutor.smsrecharge;

import co.valmera.app.data.model.liveClasses.LiveStreamResponseModel;
import co.valmera.app.data.model.sms.SmsDetailsModel;
import co.valmera.app.ui.base.BaseView;

/** The recharge screen: the SMS or live-hours balance and its rates, and the recharge made. */
public interface SmsRechargeView extends BaseView {
    void showSmsDetails(SmsDetailsModel.SmsDetailsData smsDetails);

    void showLiveStreamDetails(LiveStreamResponseModel liveStreamData);

    void onSmsRechargeSuccess();

    void onLiveRechargeSuccess();
}
