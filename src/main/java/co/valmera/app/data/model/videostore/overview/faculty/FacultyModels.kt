/*
 * Read-only Kotlin classes for the course faculties calls: ApiHelper.getCourseFaculties parses
 * FacultiesInfoModel, getFacultyPermissions parses FacultyPermissionModel and getFacultyTutors
 * parses RecommendedFacultyModel. AllFacultiesModel gathers the three for one page. Nearly every
 * property is nullable, so a missing value reads as null; UpdateFacultyModel and
 * FacultyPermissionTextModel hold non-null values. Only FacultyPermissionModel extends
 * GsonParcelable, and its @JvmField CREATOR shows up to Java as a static field.
 */
package co.valmera.app.data.model.videostore.overview.faculty

import co.valmera.app.data.model.GsonParcelable

/** A course's faculties page: the list with its header, what a faculty may do, and the tutors to add. */
class AllFacultiesModel(val facultiesModel: FacultiesModel?, val facultyPermissionModel: FacultyPermissionModel?,
                        val recommendedFacultiesList: ArrayList<RecommendedFacultyModel>?) {
    class FacultiesModel(val text: String?, val facultiesInfoList: ArrayList<FacultiesInfoModel>?)
}

/** A faculty of a course ("faculties" record with its courseId). */
class FacultiesInfoModel(val id: Int?, val name: String?, val mobile: String?)

/** A tutor of the institute who can be made a faculty of the course. */
class RecommendedFacultyModel(val name: String?, val mobile: String?)

class FacultyAddedResponseModel(val message: String?)

/** A faculty's status change: isActive 0 removes the faculty from the course. */
class UpdateFacultyModel(val id: Int, val isActive: Int)

/** What a course faculty can (doList) and cannot (dontList) do; text is the link that shows it. */
class FacultyPermissionModel(val text: String?, val line1: String?, val doList: ArrayList<String>?, val dontList: ArrayList<String>?) : GsonParcelable() {
    companion object {
        @JvmField
        val CREATOR = creator(FacultyPermissionModel::class.java)
    }
}

/** One row of the permission list: allowed or not. */
class FacultyPermissionTextModel(val text: String, val isAllowed: Boolean)
