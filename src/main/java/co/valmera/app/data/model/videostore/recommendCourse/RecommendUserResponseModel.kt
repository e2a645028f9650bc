/*
 * The outer class only groups RecommendUserResponse and holds nothing itself.
 */
package co.valmera.app.data.model.videostore.recommendCourse

class RecommendUserResponseModel {
    /** A page of recipients and how many match in all. */
    class RecommendUserResponse(val list: ArrayList<RecommendUser>?, val count: Int)
}
