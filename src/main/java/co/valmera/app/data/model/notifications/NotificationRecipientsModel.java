/*
 * Builds a three-level nesting in its constructor: data, then responseData, then three
 * RecipientModel lists for app downloads, batches and courses. The lists are stored as given, with
 * no copy, so marking a RecipientModel selected also changes the caller's list. Data and
 * ResponseData have getters only, so after construction the lists change only through the objects
 * they hold.
 */
package co.valmera.app.data.model.notifications;

import java.util.ArrayList;

/** The recipients a tutor may send a notification to: app-download audiences, batches and courses. */
public class NotificationRecipientsModel {
    private Data data;

    public NotificationRecipientsModel(ArrayList<RecipientModel> appDownloads, ArrayList<RecipientModel> batchData,
                                       ArrayList<RecipientModel> courseData) {
        data = new Data();
        data.responseData = new ResponseData();
        data.responseData.appDownloads = appDownloads;
        data.responseData.batchData = batchData;
        data.responseData.courseData = courseData;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ResponseData responseData;

        public ResponseData getResponseData() {
            return responseData;
        }
    }

    public static class ResponseData {
        private ArrayList<RecipientModel> appDownloads;
        private ArrayList<RecipientModel> batchData;
        private ArrayList<RecipientModel> courseData;

        public ArrayList<RecipientModel> getAppDownloads() {
            return appDownloads;
        }

        public ArrayList<RecipientModel> getBatchData() {
            return batchData;
        }

        public ArrayList<RecipientModel> getCourseData() {
            return courseData;
        }
    }
}
