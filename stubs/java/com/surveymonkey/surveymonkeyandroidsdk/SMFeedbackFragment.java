package com.surveymonkey.surveymonkeyandroidsdk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Stand-in for the SurveyMonkey SDK's survey fragment: keeps the survey url and page in its arguments. */
public class SMFeedbackFragment extends Fragment {
    public static final String r = "SMFeedbackFragment";

    public static SMFeedbackFragment a(String url, String html, boolean flag) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("html", html);
        args.putBoolean("flag", flag);
        SMFeedbackFragment fragment = new SMFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
