/*
 * Wraps a students list in a nested StudentList that carries optional active and inactive counts.
 */
package co.valmera.app.data.model.studentlist;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;

/** A list of students (of a batch). */
public class StudentListModel {

    public static class StudentList {
        private final ArrayList<StudentBaseModel> students;

        /**
         * Left at 0 by the one-argument constructor, so a list built without counts reads as 0
         * active and 0 inactive.
         */
        private int activeStudentsCount, inactiveStudentsCount;

        public StudentList(ArrayList<StudentBaseModel> students) {
            // The list itself is kept, so the caller's later changes show in getStudents().
            this.students = students;
        }

        /** A page of a batch's or course's students with the counts of its active and inactive ones. */
        public StudentList(ArrayList<StudentBaseModel> students, int activeStudentsCount, int inactiveStudentsCount) {
            // Delegates first to the one-argument constructor, which assigns the final students
            // field; the counts are set after that.
            this(students);
            this.activeStudentsCount = activeStudentsCount;
            this.inactiveStudentsCount = inactiveStudentsCount;
        }

        public int getActiveStudentsCount() {
            return activeStudentsCount;
        }

        public int getInactiveStudentsCount() {
            return inactiveStudentsCount;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }
    }
}
