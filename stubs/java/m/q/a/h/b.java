package m.q.a.h;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Iterator;

/** Stand-in for the SurveyMonkey SDK's {@code SMNetworkUtils}: {@code a(hash, data)} is {@code buildURL}. */
public final class b {
    private b() {
    }

    public static String a(String surveyHash, JSONObject customVariables) {
        Uri.Builder url = Uri.parse("https://www.surveymonkey.com/r/").buildUpon().appendPath(surveyHash);
        if (customVariables != null) {
            for (Iterator<String> keys = customVariables.keys(); keys.hasNext(); ) {
                String key = keys.next();
                url.appendQueryParameter(key, customVariables.optString(key));
            }
        }
        return url.build().toString();
    }
}
