package m.q.a.h;

/** Stand-in for the SurveyMonkey SDK's {@code SMError}: a survey that could not be fetched or answered. */
public final class a {
}
