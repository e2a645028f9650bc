/*
 * A started service that, on ACTION_POST_UTM, sends the user id and the device's Android id to the
 * server and then stops itself. It enters the foreground first with a low-importance notification.
 * It stops by its start id whether the call succeeds or fails, or when the intent does not match.
 * It returns START_NOT_STICKY, so the system does not restart it after killing it.
 */
package co.valmera.app.ui.common.splash.updateUtm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.JsonObject;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.DataManager;
import co.valmera.app.utils.ErrorLogger;
import co.valmera.gca.R;

/**
 * ACTION_POST_UTM: ties this install (its device id, whose campaign the splash reported) to the logged-in user on
 * the server, then stops. Started as a foreground service from the home.
 */
public class UtmUpdateService extends Service {
    private static final String CHANNEL = "co.valmera.gca.updates";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called first on every start, including starts that only stop, so the service is in the
        // foreground before any work.
        startForeground(77, buildNotification());
        if (intent != null && "ACTION_POST_UTM".equals(intent.getAction())) {
            DataManager dataManager = ((ValmeraApplication) getApplication()).dataManager;
            JsonObject body = new JsonObject();
            body.addProperty("userId", dataManager.getUserId());
            body.addProperty("deviceId", ValmeraApplication.getAndroidId());
            dataManager.sendUtmDetails(body)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(response -> stopSelf(startId), e -> {
                        ErrorLogger.logException(e);
                        stopSelf(startId);
                    });
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // Notification channels exist only from Android O, and creating an existing channel again
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
