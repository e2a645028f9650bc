package co.valmera.app.ui.common.jwplayer.updatesubscriberservice;

import android.app.IntentService;
import android.content.Intent;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.ui.base.BaseView;

/** After a login, subscribes the device to the user's push topics and sends its token to the server. */
public class SubscriberUpdateService extends IntentService {
    public SubscriberUpdateService() {
        super("SubscriberUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ValmeraApplication application = (ValmeraApplication) getApplication();
        DataManager dataManager = application.getAppComponent().dataManager();
        new BasePresenter<BaseView>(dataManager, application.getAppComponent().schedulerProvider(), new q.c.a0.a())
                .updatePushToken(ValmeraApplication.orgCode);
    }
}
