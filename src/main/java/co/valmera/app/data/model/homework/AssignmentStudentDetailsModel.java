/*
 * Pairs a page of submission rows with the total number that match. Both are set once in the
 * constructor and returned as given, so totalStudents can exceed students.size() while more pages
 * remain.
 */
package co.valmera.app.data.model.homework;

import java.util.ArrayList;

/** A page of a homework's submissions and how many match in all. */
public class AssignmentStudentDetailsModel {
    private final ArrayList<AssignmentStudentInfoModel> students;
    private final int totalStudents;

    public AssignmentStudentDetailsModel(ArrayList<AssignmentStudentInfoModel> students, int totalStudents) {
        this.students = students;
        this.totalStudents = totalStudents;
    }

    public ArrayList<AssignmentStudentInfoModel> getStudents() {
        return students;
    }

    public int getTotalStudents() {
        return totalStudents;
    }
}
