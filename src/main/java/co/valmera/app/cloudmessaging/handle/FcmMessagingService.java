/*
 * Receives Firebase push messages and turns them into system notifications. onCreate injects the
 * presenter through a component built from the application's AppComponent. onMessageReceived then
 * routes each message. For a logged-in user with data, CleverTap, Intercom and Freshchat pushes go
 * to those SDKs, NEW_PUSH becomes a GenericPushModel shown by showGenericNotification, and every
 * other type goes to showDataNotification. Otherwise, only data marked isUserUnregistered is
 * shown. eventParams is recreated for each message, collects the push type and title, and is sent
 * to analytics just before the notification is posted.
 */
package co.valmera.app.cloudmessaging.handle;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.pushNotification.GenericPushModel;
import co.valmera.app.ui.common.deeplink.NotificationLandingActivity;
import co.valmera.gca.R;

import com.clevertap.android.sdk.CleverTapAPI;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.lang.reflect.Type;
import java.util.HashMap;

import javax.inject.Inject;

import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.events.LogoutEvent;
import app.analytics.EventLogger;
import co.valmera.app.di.component.ServiceComponent;
import co.valmera.app.di.module.ActivityModule;
import co.valmera.app.utils.AnalyticsManager;
import co.valmera.app.utils.AppConstants;
import co.valmera.app.utils.DateUtils2;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;

import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {

    @Inject
    public BasePresenter presenter;

    /**
     * Null until the first onMessageReceived replaces it. The show methods write into it, so they
     * are only usable inside that call.
     */
    public HashMap<String, Object> eventParams;

    public FcmMessagingService() {
        eventParams = null;
    }

    public final Intent createLandingIntent(String jsonString) {
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP clears any
        // activities above an existing NotificationLandingActivity. The whole push JSON travels as
        // the string extra param_json_object.
        Intent notificationIntent = new Intent(this, NotificationLandingActivity.class);
        notificationIntent.putExtra("param_json_object", jsonString);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return notificationIntent;
    }

    public final String replaceTemplatePlaceholders(String text) {
        // Null input returns null. Otherwise every occurrence is replaced; for example, "Hi
        // {userName} from {orgName}" gets the stored user name and org name. Each placeholder
        // needs the presenter's user model or org details to be present.
        if (text == null) return null;

        if (text.contains("{userName}")) text = text.replace("{userName}", presenter.getUserModel().getName());
        if (text.contains("{orgName}")) text = text.replace("{orgName}", presenter.getOrgDetails().getName());

        return text;
    }

    public final void initDependencies() {
        // Must run before the presenter is used, which is why onCreate calls it right after
        // super.onCreate.
        ServiceComponent.ComponentBuilder componentBuilder = ServiceComponent.builder();
        componentBuilder.module(new ActivityModule(this));
        // Relies on ValmeraApplication.onCreate having built the app component, which happens
        // before any service is created.
        componentBuilder.appComponent(((ValmeraApplication) getApplication()).getAppComponent());
        componentBuilder.build().inject(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDependencies();
        // Called after injection, because the presenter field is null until then.
        presenter.init(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on Oreo and later, where notifications need a channel.
            // createNotificationChannel repeats the version check itself.
            createNotificationChannel("Default", "co.valmera.gca.notifications_default");
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Reset parameter property for every notification
        eventParams = new HashMap<>();

        // Messages without data, or any message while logged out, skip all routing and fall to the
        // unregistered-user check below.
        if (remoteMessage.getData().size() > 0 && presenter.isLoggedIn()) {

            DeeplinkRouter.updateToken(presenter.getDataManager().getUserToken());

            // Intercom push handling
            IntercomPushClient intercomPushClient = new IntercomPushClient();

            // Clevertap push messages
            if (AnalyticsManager.getInstance().isClevertapPush(remoteMessage)) {
                presenter.saveNotification(remoteMessage.getData());
                CleverTapAPI.a(getApplicationContext(), AnalyticsManager.getInstance().getPushBundle(remoteMessage));
            }
            // Intercom push messages
            else if (intercomPushClient.isIntercomPush(remoteMessage.getData())) {
                intercomPushClient.handlePush(getApplication(), remoteMessage.getData());
            } else if (Freshchat.isFreshchatNotification(remoteMessage)) {
                Freshchat.handleFcmMessage(this, remoteMessage);
            } else {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                // optString gives "" when the type is absent, so such messages take the
                // custom-type branch below.
                eventParams.put("pushType", jsonObject.optString("type"));

                // Handle generic notifications
                if (jsonObject.optString("type").equals(AppConstants.PushType.NEW_PUSH.getValue())) {
                    Type type = new TypeToken<GenericPushModel>() {
                    }.getType();
                    // The whole data map is mapped onto GenericPushModel by Gson, so its fields
                    // must match the push keys.
                    GenericPushModel genericPushModel = new Gson().fromJson(jsonObject.toString(), type);

                    genericPushModel.setTitleText(replaceTemplatePlaceholders(genericPushModel.getTitleText()));
                    genericPushModel.setContentText(replaceTemplatePlaceholders(genericPushModel.getContentText()));

                    // Non-promotional pushes are always shown
                    if (genericPushModel.getIsPromotional() == AppConstants.YesNo.NO.getValue()) {
                        presenter.saveNotification(remoteMessage.getData());
                        showGenericNotification(genericPushModel, jsonObject);
                    }
                    // Check for promotional push settings
                    else {
                        // Promotional pushes are saved and shown only when the org has promotional
                        // notifications set to YES. Otherwise they are dropped without being
                        // saved.
                        if (presenter.getOrgDetails().getIsPromotionalNotificationsOn() == AppConstants.YesNo.YES.getValue()) {
                            presenter.saveNotification(remoteMessage.getData());
                            showGenericNotification(genericPushModel, jsonObject);
                        }
                    }
                }
                // Handle custom push types
                else {
                    presenter.saveNotification(remoteMessage.getData());
                    // Every non-NEW_PUSH type, including an empty one, is saved and then shown.
                    showDataNotification(jsonObject);
                }

            }
        } else {
            try
            {
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                // Only the exact string "1" counts. Any other value is ignored, and a parsing
                // failure is logged.
                if (jsonObject.has("isUserUnregistered") && jsonObject.getString("isUserUnregistered").equals("1"))
                {
                    presenter.saveNotification(remoteMessage.getData());
                    showDataNotification(jsonObject);
                }
            }
            catch (Exception ex)
            {
                ErrorLogger.log(ex);
            }
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        // The base class runs first, then the presenter handles the token update.
        presenter.updateFcmToken();
    }


    public void showDataNotification(final JSONObject jsonObject) {
        try {
            // When "authenticated" is "0", a LogoutEvent goes on the primary bus and no
            // notification is shown.
            if (jsonObject.has("authenticated") && jsonObject.getString("authenticated").equals("0")) {
                ((ValmeraApplication) getApplicationContext()).getPrimaryEventBus().send(new LogoutEvent());
                return;
            }

            final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String type = jsonObject.optString("type");

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "co.valmera.gca.notifications_default");

            // An empty title falls back to DateUtils2.getDefaultTitle for the push type. Analytics
            // records the title before placeholders are replaced, while the notification shows it
            // after replacement.
            if (TextUtils.isEmpty(jsonObject.optString("title"))) {
                eventParams.put("pushTitle", DateUtils2.getDefaultTitle(type));
                builder.setContentTitle(replaceTemplatePlaceholders(DateUtils2.getDefaultTitle(type)));
            } else {
                eventParams.put("pushTitle", jsonObject.optString("title"));
                builder.setContentTitle(replaceTemplatePlaceholders(jsonObject.optString("title")));
            }

            // Image url - large bitmap
            if (TextUtils.isEmpty(jsonObject.optString("attachment-url"))) {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

                bigTextStyle.bigText(replaceTemplatePlaceholders(jsonObject.optString("message")));
                builder.setStyle(bigTextStyle);
            } else {
                try {
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    // loadImageSync blocks until the download finishes. Firebase delivers
                    // onMessageReceived off the main thread. A null bitmap or any exception falls
                    // back to the big-text layout.
                    Bitmap bigPicture = ImageLoader.getInstance().loadImageSync(jsonObject.optString("attachment-url"));

                    bigPicStyle.bigPicture(bigPicture);

                    if (bigPicture == null) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(replaceTemplatePlaceholders(jsonObject.optString("message")));
                        builder.setStyle(bigTextStyle);
                    } else {
                        // Content text is set only alongside a picture, after placeholders are
                        // filled.
                        if (!TextUtils.isEmpty(replaceTemplatePlaceholders(jsonObject.optString("message")))) {
                            builder.setContentText(replaceTemplatePlaceholders(jsonObject.optString("message")));
                        }

                        builder.setStyle(bigPicStyle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(replaceTemplatePlaceholders(jsonObject.optString("message")));
                    builder.setStyle(bigTextStyle);
                }
            }

            builder.setSmallIcon(getNotificationIcon());
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.setPriority(Notification.PRIORITY_MAX);

            if (jsonObject.has("deeplink") && jsonObject.getString("deeplink") != null) {
                DeeplinkModel deeplinkModel = new Gson().fromJson(jsonObject.getString("deeplink"), DeeplinkModel.class);
                // For CHAT_DETAILS links whose params are both present, the notification is
                // dropped when that chat is already open or when paramTwo is not the current user.
                // For example, paramOne "42" and paramTwo "7" return early if chat 42 is open or
                // the current user id is not 7. A missing param gives -1 and skips the check. A
                // non-numeric param is logged and the notification still shows. An early return
                // also skips analytics tracking.
                if (deeplinkModel.getScreen() != null && deeplinkModel.getScreen().equalsIgnoreCase("CHAT_DETAILS")) {
                    try {
                        int activeChatId = deeplinkModel.getParamOne() != null ? Integer.parseInt(deeplinkModel.getParamOne()) : -1;
                        int chatReceiverid = deeplinkModel.getParamTwo() != null ? Integer.parseInt(deeplinkModel.getParamTwo()) : -1;
                        // dont show notification
                        if (activeChatId != -1 && chatReceiverid != -1 && (ValmeraApplication.activeChatId == activeChatId || presenter.getCurrentUserId() != chatReceiverid)) {
                            return;
                        }

                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            Intent notificationIntent = createLandingIntent(jsonObject.toString());

            // The request code comes from the clock, so each notification gets its own
            // PendingIntent. Otherwise FLAG_UPDATE_CURRENT would overwrite the JSON extra of an
            // earlier one, because extras do not make PendingIntents distinct.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // if action button enable, add action button in the push
            if (jsonObject.has("showActionButton") && jsonObject.getInt("showActionButton") == 1
                    && jsonObject.has("actionButtonText") && !TextUtils.isEmpty(jsonObject.getString("actionButtonText"))) {
                // The action button fires the same intent as tapping the notification body.
                builder.addAction(R.drawable.ic_notification, jsonObject.getString("actionButtonText"), pendingIntent);
            }

            builder.setContentIntent(pendingIntent);

            // Only set below Oreo. From Oreo on, the channel's settings decide sound and
            // vibration, and builder values are ignored.
            if (presenter.isSoundEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755021"));
            }

            if (presenter.isVibrationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Starts at once and vibrates for 100 ms.
                builder.setVibrate(new long[]{0, 100});
            }

            // Track push notification
            EventLogger.AnalyticsTracker.trackPush(this, eventParams);

            // The time-based id keeps notifications from replacing one another. Two posted in the
            // same millisecond would share an id.
            mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());

        } catch (Exception ex) {
            // Any failure is logged and the notification is simply not shown.
            ErrorLogger.log(ex);
        }
    }

    public void resetSessionState() {
        // Clears the stored session and puts back the org code from resources.
        presenter.getDataManager().clearSession();
        presenter.setOrgCode(getString(R.string.valmera_org_code));
    }


    /**
     * Follows the same layout rules as showDataNotification, but takes its fields from the parsed
     * model, which already has placeholders filled. There is no logout or chat-suppression check.
     */
    public void showGenericNotification(GenericPushModel genericPushModel, final JSONObject locationObject) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Calling this again for an existing channel does not change its importance or sound.
            createNotificationChannel("Default", "co.valmera.gca.notifications_default");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "co.valmera.gca.notifications_default");

            // Add title
            eventParams.put("pushTitle", genericPushModel.getTitleText());
            builder.setContentTitle(genericPushModel.getTitleText());

            // Add styled content
            if (genericPushModel.getShowPicture() == AppConstants.YesNo.YES.getValue() && !TextUtils.isEmpty(genericPushModel.getPictureUrl())) {
                try {
                    NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                    Bitmap bigPicture = ImageLoader.getInstance().loadImageSync(genericPushModel.getPictureUrl());

                    bigPicStyle.bigPicture(bigPicture);

                    if (bigPicture == null) {
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(genericPushModel.getContentText());
                        builder.setStyle(bigTextStyle);
                    } else {
                        if (!TextUtils.isEmpty(genericPushModel.getContentText())) {
                            builder.setContentText(genericPushModel.getContentText());
                        }

                        builder.setStyle(bigPicStyle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(genericPushModel.getContentText());
                    builder.setStyle(bigTextStyle);
                }
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(genericPushModel.getContentText());
                builder.setStyle(bigTextStyle);
            }

            builder.setSmallIcon(getNotificationIcon());
            builder.setAutoCancel(true);
            builder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            builder.setPriority(Notification.PRIORITY_MAX);

            // The landing intent carries the raw push JSON, not the model with placeholders
            // filled.
            Intent notificationIntent = createLandingIntent(locationObject.toString());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            // Add action button
            if (genericPushModel.getShowActionButton() == AppConstants.YesNo.YES.getValue() && !TextUtils.isEmpty(genericPushModel.getActionButtonText())) {
                builder.addAction(R.drawable.ic_notification, genericPushModel.getActionButtonText(), pendingIntent);
            }

            if (presenter.isSoundEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755021"));
            }

            if (presenter.isVibrationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setVibrate(new long[]{0, 100});
            }

            // Track push notification
            EventLogger.AnalyticsTracker.trackPush(this, eventParams);

            // The id is time-based, as in showDataNotification, so separate pushes stack.
            mNotificationManager.notify((int) System.currentTimeMillis(), builder.build());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannel(String channelName, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Initialize the notification channel
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.enableVibration(true);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // Set the notification sound and attributes
        notificationChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/2131755021"), attributes);

        // Create the channel with the notification manager
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public final int getNotificationIcon() {
        // From Lollipop on, the system draws small icons as an alpha mask, so ic_notification is
        // used there. Older versions use the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }
}
