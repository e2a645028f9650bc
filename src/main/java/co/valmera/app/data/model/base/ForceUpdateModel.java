/*
 * Reads the force_updates reply: its "data" array becomes updates. Each notice holds a title and
 * message, whether the update is forced, whether in-app update is enabled, toUpdate and
 * versionName. Every field has a setter, so a notice can also be built in code.
 */
package co.valmera.app.data.model.base;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/** GET force_updates: the org's update notices; the first one applies. */
public class ForceUpdateModel {
    /**
     * No initial value, so updates is null, not empty, when the reply has no data.
     */
    @SerializedName("data")
    private ArrayList<ForceUpdate> updates;

    public ArrayList<ForceUpdate> getUpdates() {
        return updates;
    }

    public void setUpdates(ArrayList<ForceUpdate> updates) {
        this.updates = updates;
    }

    public static class ForceUpdate {
        private String title;
        private String message;
        /**
         * Kotlin sees isForceUpdate() and setForceUpdate as one var property named isForceUpdate;
         * Gson matches the JSON key isForceUpdate to this field by its name.
         */
        private boolean isForceUpdate;
        private int toUpdate;
        private String versionName;
        /**
         * Same getter and setter naming as isForceUpdate.
         */
        private boolean isEnableInAppUpdate;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isForceUpdate() {
            return isForceUpdate;
        }

        public void setForceUpdate(boolean isForceUpdate) {
            this.isForceUpdate = isForceUpdate;
        }

        public int getToUpdate() {
            return toUpdate;
        }

        public void setToUpdate(int toUpdate) {
            this.toUpdate = toUpdate;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public boolean isEnableInAppUpdate() {
            return isEnableInAppUpdate;
        }

        public void setEnableInAppUpdate(boolean isEnableInAppUpdate) {
            this.isEnableInAppUpdate = isEnableInAppUpdate;
        }
    }
}
