package co.valmera.app.data.model.videostore.overview

/** The coupon applied to a store course, with the label the course page shows for it. */
class CourseCouponsModel {
    var data: Data? = null

    class Data {
        var label: Label? = null
    }

    class Label {
        var code: String? = null
        var text: String? = null
        var redeemId: String? = null
        var linkText: String? = null
        var linkTextColor: String? = null
    }
}
