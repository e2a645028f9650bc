/*
 * Fetches a test record by the id in the intent and shows its name and instructions. The start
 * button builds the test's URL from the record, adds the CMS token when one was passed, and hands
 * the URL to the web page screen, closing this one.
 */
package co.valmera.app.ui.student.cms.instructions;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;

import co.valmera.app.ui.base.BaseActivity;
import io.reactivex.disposables.Disposable;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.gca.R;

/**
 * A native test's instructions before it starts (PARAM_TEST_ID, PARAM_CMS_ACT: the test's CMS access token): its
 * name and instructions from the test record; start opens the test's page with the token.
 */
public class InstructionsActivity extends BaseActivity {
    private Disposable loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        String token = getIntent().getStringExtra("PARAM_CMS_ACT");
        // A missing test id is sent as -1. The subscription is kept so that onDestroy can dispose
        // of it.
        loading = dataManager.getTest(dataManager.getAccessToken(), getIntent().getIntExtra("PARAM_TEST_ID", -1))
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(found -> {
                    JsonObject test = found.getData();
                    ((TextView) findViewById(R.id.tv_instructions_title)).setText(text(test, "name"));
                    ((TextView) findViewById(R.id.tv_instructions)).setText(text(test, "instructions"));
                    Button start = findViewById(R.id.btn_start_test);
                    start.setOnClickListener(v -> {
                        String url = text(test, "url");
                        startActivity(new Intent(this, CMSWebviewActivity.class)
                                .putExtra("PARAM_CMS_URL", token == null ? url : url + (url.contains("?") ? "&" : "?") + "token=" + token));
                        // Finishes, so going back from the test does not return to the
                        // instructions.
                        finish();
                    });
                }, e -> showToast("Error opening test !!\nTry again"));
    }

    @Override
    public void onDestroy() {
        if (loading != null) loading.dispose();
        super.onDestroy();
    }

    private static String text(JsonObject record, String key) {
        // A missing key or a JSON null gives an empty string.
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsString() : "";
    }
}
