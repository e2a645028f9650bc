/*
 * Shows, for the enquiry passed in the intent, each change record from the shared enquiry
 * Presenter as one line of text with its time. The enquiry's own creation is added as the last
 * line. describe is static and works on the raw JSON, mapping status and follow-up codes to
 * display names through the EnquiryStatus and EnquiryFollowup lookups. Records it turns into null
 * are left out, and the empty message shows only when no line at all remains.
 */
package co.valmera.app.ui.tutor.enquiry.details.history;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.EnquiryFollowup;
import co.valmera.app.data.model.enquiry.EnquiryStatus;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.enquiry.details.EnquiryView;
import co.valmera.app.ui.tutor.enquiry.details.Presenter;
import co.valmera.app.utils.DateUtils;
import co.valmera.gca.R;

/** An enquiry's history: what was changed and when, newest first, ending with its adding. */
public class EnquiryHistoryActivity extends BaseActivity implements EnquiryView {
    @Inject
    public Presenter<EnquiryView> presenter;

    public Enquiry enquiry;
    public ListView lv_history;
    public TextView tv_no_history;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enquiry_history);
        enquiry = getIntent().getParcelableExtra("param_enquiry");
        // Without an enquiry the screen finishes before injection, so presenter stays null;
        // onDestroy checks for that.
        if (enquiry == null) {
            showToast("Error in displaying Enquiry !!");
            finish();
            return;
        }
        // Injection and setView must come before fetchHistory, whose reply is delivered to this
        // view.
        activityComponent.inject(this);
        presenter.setView(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("History");
        getSupportActionBar().setSubtitle(enquiry.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lv_history = findViewById(R.id.lv_history);
        tv_no_history = findViewById(R.id.tv_no_history);
        presenter.fetchHistory(enquiry.getId());
    }

    @Override
    public void onHistoryLoaded(ArrayList<JsonObject> changes) {
        ArrayList<String> lines = new ArrayList<>();
        for (JsonObject change : changes) {
            String what = describe(change);
            // A change's createdAt is read as a long, unlike the enquiry's own createdAt below,
            // which is a string parsed with the server date pattern.
            if (what != null) lines.add(what + "\n" + DateUtils.formatDate(change.get("createdAt").getAsLong(), "dd MMM yyyy, hh:mm a"));
        }
        // Appended after the changes, so with the changes newest first the enquiry's adding comes
        // last.
        if (enquiry.getCreatedAt() != null)
            lines.add("Enquiry added\n" + DateUtils.convertDateFormat(enquiry.getCreatedAt(), getString(R.string.date_format_Z_gmt), "dd MMM yyyy, hh:mm a"));
        lv_history.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        tv_no_history.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One change as a line of text; null for a change that tells nothing new (a follow-up set to upcoming). */
    public static String describe(JsonObject change) {
        JsonObject fields = change.getAsJsonObject("changes");
        // An activity record is described by its type alone, and its other fields are ignored.
        if ("enquiry_activities".equals(text(change.get("added"))))
            return name(text(fields.get("type"))) + " activity added";
        ArrayList<String> parts = new ArrayList<>();
        if (fields.has("status")) {
            // A status code the lookup does not know is shown as it is.
            EnquiryStatus status = EnquiryStatus.valueOfStatusValue(text(fields.get("status")));
            parts.add("Status changed to " + (status == null ? text(fields.get("status")) : status.getName()));
        }
        if (fields.has("assignedLeadName")) parts.add("Lead assigned to " + text(fields.get("assignedLeadName")));
        String followup = text(fields.get("recentFollowUpStatus"));
        // A follow-up still "created" gives no part. For example, type call with status done gives
        // the call type's name followed by "activity marked done".
        if ("done".equals(followup) || "missed".equals(followup))
            parts.add((fields.has("recentFollowUpType") ? name(text(fields.get("recentFollowUpType"))) + " activity" : "Activity") + " marked " + followup);
        if (fields.has("batchData")) parts.add("Added to batches: " + text(fields.get("batchData")));
        // A name or notes change is reported once, without the new values.
        if (fields.has("name") || fields.has("notes")) parts.add("Details edited");
        // Several changes in one record share a line, for example "Status changed to X, Lead
        // assigned to Y". A record with none of these fields gives null and is skipped.
        return parts.isEmpty() ? null : String.join(", ", parts);
    }

    private static String text(JsonElement value) {
        // A missing field and a JSON null both give null; any other value is read as a string.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String name(String followupType) {
        EnquiryFollowup followup = EnquiryFollowup.valueOfFollowupValue(followupType);
        // String.valueOf turns a null type into the text "null" instead of throwing.
        return followup == null ? String.valueOf(followupType) : followup.getName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.detachView();
        super.onDestroy();
    }
}
