/*
 * Holds the filter list the server returns for a store course list or a recipient list.
 */
package co.valmera.app.ui.common.videostore.filter

/** The filters of a store tab's course list. */
class GenericFiltersResponse(val data: GenericFiltersModel?)

class GenericFiltersModel(private val filters: ArrayList<GenericFilter>) {
    fun filterList(): ArrayList<GenericFilter> = filters
}
