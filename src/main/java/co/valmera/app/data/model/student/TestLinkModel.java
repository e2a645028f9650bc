/*
 * Builds a test's opening details from a JSON test record with Gson and wraps them in a holder.
 * of() copies the record, adds the record's id under the testId key and lets Gson map matching
 * keys onto TestLink's fields, so fields such as url fill in by name.
 */
package co.valmera.app.data.model.student;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** How a test of the timetable opens: its kind (online test type, native or not) and its link or CMS access. */
public class TestLinkModel {
    private TestLink testLink;

    public TestLinkModel(TestLink testLink) {
        this.testLink = testLink;
    }

    public TestLink getTestLink() {
        return testLink;
    }

    public static class TestLink {
        private int testId;
        private int onlineTestType;
        /**
         * Integer, not int, so a record without isNative leaves it null rather than 0.
         */
        private Integer isNative;
        private String url;
        private String cmsAccessToken;

        /** The link a test record gives (its id is the test's id). */
        public static TestLink of(JsonObject test) {
            // Copies first, so adding testId does not change the caller's record.
            JsonObject link = test.deepCopy();
            link.add("testId", test.get("id"));
            return new Gson().fromJson(link, TestLink.class);
        }

        public int getTestId() {
            return testId;
        }

        public int getOnlineTestType() {
            return onlineTestType;
        }

        public Integer getIsNative() {
            return isNative;
        }

        public String getUrl() {
            return url;
        }

        public String getCmsAccessToken() {
            return cmsAccessToken;
        }
    }
}
