/*
 * Checks the user properties and the Facebook log parameters that the analytics helpers build from
 * the shared preferences holding the session. Each test writes those preferences first, then reads
 * what the helpers derive from them.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.analytics.facebook.FacebookLogHelper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("valmera_pref", Context.MODE_PRIVATE);

    @Test
    public void userIdIsReportedForTutorsButNotForStudents() {
        // Type 3 is the tutor and 1 the student; commit writes synchronously, so the helper reads
        // the values at once.
        prefs.edit().putInt("PREF_KEY_CURRENT_USER_TYPE", 3).putInt("PREF_KEY_CURRENT_USER_ID", 42).commit();
        HashMap<String, Object> tutor = AnalyticsHelper.INSTANCE.getUserProperties(context);
        assertEquals(42, tutor.get("USER ID"));
        assertEquals("", tutor.get("ORG CREATED DATE"));

        prefs.edit().putInt("PREF_KEY_CURRENT_USER_TYPE", 1).commit();
        // Only the type changes and the stored id stays, so the missing key comes from the student
        // type alone.
        assertFalse(AnalyticsHelper.INSTANCE.getUserProperties(context).containsKey("USER ID"));
    }

    @Test
    public void facebookParamsOverwriteTheBundleWithMinusOneForUnsetInts() {
        Bundle params = new Bundle();
        params.putInt("userId", 7);
        // With no user id stored, the helper overwrites the value already in the bundle instead of
        // keeping it.
        new FacebookLogHelper().addUserParams(context, params);
        assertEquals(-1, params.getInt("userId"));
        assertEquals("1", params.getString("orgId"));
    }
}
