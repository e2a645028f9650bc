/*
 * The callback the store presenter fills with the courses it fetched.
 */
package co.valmera.app.ui.common.store;

import java.util.ArrayList;

import co.valmera.app.data.model.videostore.course.CourseBaseModel;
import co.valmera.app.ui.base.BaseView;

/** The store tab: its courses. */
public interface StoreView extends BaseView {
    void showCourses(ArrayList<CourseBaseModel> courses);
}
