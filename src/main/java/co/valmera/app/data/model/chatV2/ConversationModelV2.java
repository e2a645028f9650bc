/*
 * Groups the result of loading the chats list: an immutable pair of the conversations and the
 * student-groups entry, which in turn pairs a title with the deep link that opens it. Both are
 * built by constructor and have no setters; the outer class only serves as their namespace.
 */
package co.valmera.app.data.model.chatV2;

import java.util.ArrayList;

import co.valmera.app.data.model.common.deeplink.DeeplinkModel;

/** A page of the chats tab: its conversations and the link to the student groups (shown with a title). */
public class ConversationModelV2 {

    public static class ConversationResponse {
        /**
         * Keeps the list passed in rather than a copy, so later changes to that list show through
         * the getter.
         */
        private final ArrayList<Conversation> conversationList;
        private final StudentGroups studentGroups;

        public ConversationResponse(ArrayList<Conversation> conversationList, StudentGroups studentGroups) {
            this.conversationList = conversationList;
            this.studentGroups = studentGroups;
        }

        public ArrayList<Conversation> getConversationList() {
            return conversationList;
        }

        public StudentGroups getStudentGroups() {
            return studentGroups;
        }
    }

    public static class StudentGroups {
        private final String title;
        private final DeeplinkModel deeplink;

        public StudentGroups(String title, DeeplinkModel deeplink) {
            this.title = title;
            this.deeplink = deeplink;
        }

        public String getTitle() {
            return title;
        }

        public DeeplinkModel getDeeplink() {
            return deeplink;
        }
    }
}
