/*
 * The callback that hands back the student the user chose from a list.
 */
package co.valmera.app.ui.common.students.listeners;

import co.valmera.app.data.model.base.StudentBaseModel;

/** A student picked from a list of students (a parent's children in the drawer). */
public interface ChildFilter {
    void onSelected(StudentBaseModel student);
}
