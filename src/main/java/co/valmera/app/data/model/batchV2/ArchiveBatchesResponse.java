/*
 * Carries three counts in an ArchiveData whose final fields are set once by its constructor, so
 * the counts cannot change after it is built. The outer class only groups the nested type.
 */
package co.valmera.app.data.model.batchV2;

/** What archiving a batch would leave behind: its online and offline tests and its assignments. */
public class ArchiveBatchesResponse {

    public static class ArchiveData {
        private final int onlineTestCount;
        private final int offlineTestCount;
        private final int assignmentCount;

        /**
         * The values are not checked; negative counts are stored as given.
         */
        public ArchiveData(int onlineTestCount, int offlineTestCount, int assignmentCount) {
            this.onlineTestCount = onlineTestCount;
            this.offlineTestCount = offlineTestCount;
            this.assignmentCount = assignmentCount;
        }

        public int getOnlineTestCount() {
            return onlineTestCount;
        }

        public int getOfflineTestCount() {
            return offlineTestCount;
        }

        public int getAssignmentCount() {
            return assignmentCount;
        }
    }
}
