/*
 * Extends the base batch with the owner, archive, permission, timetable, people and live-class
 * data that the batch screens read. The getters turn the boxed counts and the archive flag into 0
 * when they are null. The students and faculties setters keep their counts in step with the lists
 * they store.
 */
package co.valmera.app.data.model.batch.list;

import java.util.ArrayList;

import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.batch.settings.BatchOwner;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.notices.history.NoticeHistory;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;

/**
 * A batch as the batch lists give it: the batch (id, name, code, ...) with its tutor, and as the batch screens
 * read it: its owner (premium status, user id, name), archive state, share text, co-owner permissions, class
 * timings, students, faculties, join requests, attendance of the last class and its live-class cards.
 */
public class BatchList extends BatchBaseModel {
    /**
     * Declared again because a static CREATOR is not inherited per class; this one is built for
     * BatchList.
     */
    public static final Creator<BatchList> CREATOR = creator(BatchList.class);

    private int tutorId;
    private int ownerPremiumStatus;
    private int ownerUserId;
    private String ownerName;
    private String shareMessage;
    /**
     * Boxed, so an absent value is null; getIsArchive turns that into 0, so callers never unbox a
     * null.
     */
    private Integer isArchive;
    private BatchCoownerSettings batchCoownerSettings;
    private ArrayList<Timing> timings;
    private ArrayList<StudentBaseModel> students;
    private ArrayList<BatchOwner> faculties;
    private ArrayList<NoticeHistory> announcements;
    /**
     * The three counts are boxed and may be null until filled, and their getters return 0 then.
     * setStudents and setFaculties also overwrite the students and faculties counts.
     */
    private Integer currentStudentsCount;
    private Integer currentFacultiesCount;
    private Integer requestedStudentsCount;
    private int presentStudents;
    private int absentStudents;
    private LiveCard liveCard;
    /**
     * Has the same LiveCard shape as liveCard but is a second, separate card; either may be null
     * when not sent.
     */
    private LiveCard zoomLiveCard;
    private ScoreBoardSummary scoreboardSummary;

    public int getTutorId() {
        return tutorId;
    }

    public void setTutorId(int tutorId) {
        this.tutorId = tutorId;
    }

    public int getOwnerPremiumStatus() {
        return ownerPremiumStatus;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public Integer getIsArchive() {
        // For example, an object whose isArchive was never set returns 0. After setIsArchive(1) it
        // returns 1, and after setIsArchive(null) it returns 0 again.
        return isArchive == null ? 0 : isArchive;
    }

    public void setIsArchive(Integer isArchive) {
        this.isArchive = isArchive;
    }

    public BatchCoownerSettings getBatchCoownerSettings() {
        return batchCoownerSettings;
    }

    public ArrayList<Timing> getTimings() {
        return timings;
    }

    public void setTimings(ArrayList<Timing> timings) {
        this.timings = timings;
    }

    /**
     * Returns the stored list itself, so adding or removing students through it leaves
     * currentStudentsCount unchanged; only setStudents recounts.
     */
    public ArrayList<StudentBaseModel> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<StudentBaseModel> students) {
        this.students = students;
        // Ties the count to the new list: three students give 3 and null gives 0, overwriting any
        // count that came with the data.
        this.currentStudentsCount = students == null ? 0 : students.size();
    }

    public ArrayList<BatchOwner> getFaculties() {
        return faculties;
    }

    public void setFaculties(ArrayList<BatchOwner> faculties) {
        this.faculties = faculties;
        // Same rule for faculties: the count becomes the list's size, or 0 for null.
        this.currentFacultiesCount = faculties == null ? 0 : faculties.size();
    }

    public ArrayList<NoticeHistory> getAnnouncements() {
        return announcements;
    }

    public Integer getCurrentStudentsCount() {
        return currentStudentsCount == null ? 0 : currentStudentsCount;
    }

    public Integer getCurrentFacultiesCount() {
        return currentFacultiesCount == null ? 0 : currentFacultiesCount;
    }

    public Integer getRequestedStudentsCount() {
        return requestedStudentsCount == null ? 0 : requestedStudentsCount;
    }

    public void setRequestedStudentsCount(Integer requestedStudentsCount) {
        // Unlike the students and faculties counts, this one has no list behind it. The setter
        // stores the number as given, null included, and the getter reads null as 0.
        this.requestedStudentsCount = requestedStudentsCount;
    }

    public int getPresentStudents() {
        return presentStudents;
    }

    public int getAbsentStudents() {
        return absentStudents;
    }

    public LiveCard getLiveCard() {
        return liveCard;
    }

    public LiveCard getZoomLiveCard() {
        return zoomLiveCard;
    }

    public ScoreBoardSummary getScoreboardSummary() {
        return scoreboardSummary;
    }

    /** A live-class card of the overview: its texts, what the user may do with it and its call to action. */
    public static class LiveCard {
        /**
         * Every flag of the card (eligibility, recharge button, edit, delete, start new) is an int
         * left at 0 when not filled. The getters pass the raw int on without turning it into a
         * boolean.
         */
        private int liveSessionId;
        private String imageUrl;
        private String text;
        private String text2;
        private String eligibilityText;
        private int isLiveClassEligible;
        private int showRechargeButton;
        private int canEdit;
        private int canDelete;
        private int canStartnew;
        private Cta cta;
        private Emblem emblem;
        private Emblem emblem2;

        public int getLiveSessionId() {
            return liveSessionId;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getText() {
            return text;
        }

        public String getText2() {
            return text2;
        }

        public String getEligibilityText() {
            return eligibilityText;
        }

        public int getIsLiveClassEligible() {
            return isLiveClassEligible;
        }

        public int getShowRechargeButton() {
            return showRechargeButton;
        }

        public int getCanEdit() {
            return canEdit;
        }

        public int getCanDelete() {
            return canDelete;
        }

        public int getCanStartnew() {
            return canStartnew;
        }

        public Cta getCta() {
            return cta;
        }

        public Emblem getEmblem() {
            return emblem;
        }

        public Emblem getEmblem2() {
            return emblem2;
        }

        /**
         * The card's call to action: its label, the deep link it opens and the int flag
         * isExistingSession.
         */
        public static class Cta {
            private String text;
            private DeeplinkModel deeplink;
            private int isExistingSession;

            public String getText() {
                return text;
            }

            public DeeplinkModel getDeeplink() {
                return deeplink;
            }

            /**
             * Despite the name, this returns the raw int, not a boolean, so compare it with a
             * number.
             */
            public int isExistingSession() {
                return isExistingSession;
            }
        }

        /**
         * A badge on the card: its text, icon and two colors, kept as the server's strings and not
         * parsed here.
         */
        public static class Emblem {
            private String text;
            private String iconUrl;
            private String color;
            private String bgColor;

            public String getText() {
                return text;
            }

            public String getIconUrl() {
                return iconUrl;
            }

            public String getColor() {
                return color;
            }

            public String getBgColor() {
                return bgColor;
            }
        }
    }
}
