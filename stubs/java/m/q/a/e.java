package m.q.a;

import org.json.JSONObject;

import m.q.a.h.a;

/** Stand-in for the SurveyMonkey SDK's {@code SMFeedbackFragmentListener}: a survey was answered, or failed. */
public interface e {
    void a(JSONObject response);

    void a(a error);
}
