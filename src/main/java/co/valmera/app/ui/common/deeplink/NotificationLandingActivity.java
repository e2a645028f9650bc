/*
 * Turns a tapped push into navigation, then finishes itself in every case. The push JSON is
 * parsed, with an empty object as the fallback when it is absent or unparsable, so later reads
 * simply find fields missing. Logged-in users have the tap reported and are routed either by the
 * push's deeplink or to their home screen. Logged-out users go to login without a report.
 */
package co.valmera.app.ui.common.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.Analytics;
import co.valmera.app.utils.DeeplinkRouter;
import co.valmera.app.utils.ErrorLogger;

/**
 * Where a tapped push lands ("param_json_object": the push's JSON). The tap is reported; a push with a deeplink
 * opens that screen; any other opens the user's home with the push's "type" and JSON (the home picks the tab,
 * batch or screen the type names; a "screen" field picks the tab). Logged out, the login opens.
 */
public class NotificationLandingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("param_json_object");
        JSONObject payload;
        try {
            payload = new JSONObject(json == null ? "{}" : json);
        } catch (Exception e) {
            ErrorLogger.logException(e);
            payload = new JSONObject();
        }
        // Checked before reportClick, so no tap is reported without a logged-in user id.
        if (dataManager.getLoginMode() != Analytics.LoginMode.MODE_LOGGED_IN.getType()) {
            navigateToLogin();
            return;
        }
        reportClick(payload);
        // An object, or its JSON as text (FCM hands every data field on as text).
        Object deeplink = payload.opt("deeplink");
        // An empty deeplink value counts as none and falls through to the home screen.
        if (deeplink != null && !TextUtils.isEmpty(deeplink.toString())) {
            DeeplinkModel model = new Gson().fromJson(deeplink.toString(), DeeplinkModel.class);
            DeeplinkRouter.DeeplinkNavigator.navigate(this, model, dataManager.getUserType());
        } else {
            // CLEAR_TOP with NEW_TASK brings up the user's home and closes whatever sat above it
            // in the task, rather than stacking another copy.
            Intent home = new Intent(this, DeeplinkRouter.homeOf(this, dataManager.getUserType()))
                    .putExtra("type", payload.optString("type", null))
                    .putExtra("param_json_object", payload.toString())
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            String screen = payload.optString("screen", null);
            if (!TextUtils.isEmpty(screen)) home.putExtra("PARAM_TAB_NAME", screen);
            startActivity(home);
        }
        finish();
    }

    /**
     * Fire and forget: the subscription is not kept in a disposable, its result is ignored and
     * errors are only logged, so navigation never waits on it.
     */
    private void reportClick(JSONObject payload) {
        JsonObject body = new JsonObject();
        body.addProperty("type", payload.optString("type", null));
        body.addProperty("notificationId", payload.optString("notificationId", null));
        body.addProperty("userId", dataManager.getUserId());
        dataManager.trackNotificationClick(body)
                .subscribeOn(schedulerProvider.io())
                .subscribe(response -> {
                }, ErrorLogger::logException);
    }
}
