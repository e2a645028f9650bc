/*
 * Kotlin holders with read-only vals only: a batch with a nullable code, name and course name, and
 * a non-null list of them with two nullable counts.
 */
package co.valmera.app.data.model.batchV2

/** A page of the tutor's batch list, with the counts of all and of archived batches. */
class BatchesListingModel {
    class BatchNew(val batchCode: String?, val name: String?, val courseName: String?)

    class TotalBatchesNew(val batchList: ArrayList<BatchNew>, val totalBatchesCount: Int?, val archivedBatchesCount: Int?)
}
