/*
 * Wraps a page of DeleteUserModel users, with the total match count, in an immutable
 * DeleteUsersData.
 */
package co.valmera.app.data.model.user;

import java.util.ArrayList;

/** The registered users' screen's replies. */
public class DeleteUserApiModel {
    /** A page of users and the number of all that match. */
    public static class DeleteUsersData {
        /**
         * The total across all pages, so it can exceed users.size(); for example, 45 matches shown
         * in pages of 20 give count 45.
         */
        private final int count;
        private final ArrayList<DeleteUserModel> users;

        public DeleteUsersData(int count, ArrayList<DeleteUserModel> users) {
            this.count = count;
            this.users = users;
        }

        public int getCount() {
            return count;
        }

        public ArrayList<DeleteUserModel> getUsers() {
            return users;
        }
    }
}
