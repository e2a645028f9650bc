/*
 * Public mutable fields hold the course list and the ids picked from it. As a HashSet, selectedIds
 * holds each id once and keeps no order.
 */
package co.valmera.app.data.model.bundlerecommendation;

import java.util.ArrayList;
import java.util.HashSet;

import co.valmera.app.data.model.videostore.course.CourseBaseModel;

/** The courses recommended with a course (bought together as a bundle) and which of them are picked. */
public class BaseBundleModel {
    public ArrayList<CourseBaseModel> courses = new ArrayList<>();
    public HashSet<Integer> selectedIds = new HashSet<>();
}
