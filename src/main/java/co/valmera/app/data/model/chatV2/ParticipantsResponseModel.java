/*
 * Wraps one page of participants in the nested shape that readers use. The outer model builds the
 * inner response from a list and a total, so the total can be larger than the list's size.
 */
package co.valmera.app.data.model.chatV2;

import java.util.ArrayList;

/** A page of a group's participants and how many it has. */
public class ParticipantsResponseModel {
    private final ParticipantsResponse participantsResponse;

    public ParticipantsResponseModel(ArrayList<ChatUser> participantList, int totalCount) {
        participantsResponse = new ParticipantsResponse(participantList, totalCount);
    }

    public ParticipantsResponse getParticipantsResponse() {
        return participantsResponse;
    }

    public static class ParticipantsResponse {
        private final ArrayList<ChatUser> participantList;
        private final int totalCount;

        /**
         * Package-private, so only code in this package, such as the outer model, can create
         * responses.
         */
        ParticipantsResponse(ArrayList<ChatUser> participantList, int totalCount) {
            this.participantList = participantList;
            this.totalCount = totalCount;
        }

        public ArrayList<ChatUser> getParticipantList() {
            return participantList;
        }

        public int getTotalCount() {
            return totalCount;
        }
    }
}
