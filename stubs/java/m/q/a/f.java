package m.q.a;

/** Stand-in for the SurveyMonkey SDK's {@code SurveyMonkey} object (surveys live on SurveyMonkey's servers): holds nothing. */
public final class f {
}
