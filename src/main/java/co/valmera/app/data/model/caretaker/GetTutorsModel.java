/*
 * Wraps the response's getData() list in a TutorsModel, building a new wrapper on every
 * getGetTutors call. The wrapper keeps the list reference it is given and returns it unchanged
 * from getTutorsList.
 */
package co.valmera.app.data.model.caretaker;

import java.util.ArrayList;

import co.valmera.app.data.model.base.ListResponse;
import co.valmera.app.data.model.base.TutorBaseModel;

/** The server's list of tutors ("data"), handed to the screens as one {@link TutorsModel}. */
public class GetTutorsModel extends ListResponse<TutorBaseModel> {

    public TutorsModel getGetTutors() {
        return new TutorsModel(getData());
    }

    public static class TutorsModel {
        private final ArrayList<TutorBaseModel> tutorsList;

        public TutorsModel(ArrayList<TutorBaseModel> tutorsList) {
            this.tutorsList = tutorsList;
        }

        public ArrayList<TutorBaseModel> getTutorsList() {
            return tutorsList;
        }
    }
}
