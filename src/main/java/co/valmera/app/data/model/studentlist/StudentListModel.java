package co.valmera.app.data.model.studentlist;

import java.util.ArrayList;

import co.valmera.app.data.model.base.StudentBaseModel;

/** A list of students (of a batch). */
public class StudentListModel {

    public static class StudentList {
        private final ArrayList<StudentBaseModel> students;

        public StudentList(ArrayList<StudentBaseModel> students) {
            this.students = students;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }
    }
}
