/*
 * Groups notification types under a holder class that cannot be created, because its only
 * constructor is private. NotificationData is one notification; it extends GsonParcelable with its
 * own CREATOR and has getters only. Its numbers are Integer, so id and sendSMS read as null rather
 * than 0 when absent.
 */
package co.valmera.app.data.model.notifications;

import com.google.gson.annotations.SerializedName;

import co.valmera.app.data.model.GsonParcelable;

/** The notifications of the server. */
public final class NotificationResponseModel {
    private NotificationResponseModel() {
    }

    /**
     * A notification a tutor sent or scheduled, kept as the create screen sends it (its title as
     * "notificationType", its text as "notificationText").
     */

    public static class NotificationData extends GsonParcelable {
        public static final Creator<NotificationData> CREATOR = creator(NotificationData.class);

        private Integer id;
        private String title;
        /**
         * Gson reads type from "type" or, as the create screen sends it, "notificationType"; when
         * both names appear, the one read last wins.
         */
        @SerializedName(value = "type", alternate = {"notificationType"})
        private String type;
        /**
         * Likewise, message comes from "message" or "notificationText".
         */
        @SerializedName(value = "message", alternate = {"notificationText"})
        private String message;
        private Integer sendSMS;
        private String deeplinkForEdit;
        /**
         * scheduledAt, notificationDate and createdAt are kept as the server's strings and are not
         * parsed here.
         */
        private String scheduledAt;
        private String imageUrl;
        private String imageName;
        private String recipients;
        private String notificationDate;
        private String iconUrl;
        private String tutorName;
        private String createdAt;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getMessage() {
            return message;
        }

        public Integer getSendSMS() {
            return sendSMS;
        }

        public String getDeeplinkForEdit() {
            return deeplinkForEdit;
        }

        public String getScheduledAt() {
            return scheduledAt;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getImageName() {
            return imageName;
        }

        public String getRecipients() {
            return recipients;
        }

        public String getNotificationDate() {
            return notificationDate;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTutorName() {
            return tutorName;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
