package m.q.a.g;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/** Stand-in for the SurveyMonkey SDK's {@code RetrieveSPageTask} (fetches from SurveyMonkey): always answers "no survey" (null). */
public class c {
    public void onPostExecute(JSONObject response) {
    }

    public final void execute(String... urls) {
        new Handler(Looper.getMainLooper()).post(() -> onPostExecute(null));
    }
}
