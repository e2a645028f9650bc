/*
 * An immutable holder of a ResourceStatus with optional data and error. The factories fix the
 * status: loading carries neither, success only data, and error its throwable plus any data.
 */
package co.valmera.app.ui.base

/** A server call's state as a ViewModel publishes it: loading, its data, or its error. */
class Resource<T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {
    companion object {
        fun <T> loading(): Resource<T> = Resource(ResourceStatus.LOADING, null, null)
        fun <T> success(data: T?): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)
        fun <T> error(error: Throwable?, data: T? = null): Resource<T> = Resource(ResourceStatus.ERROR, data, error)
    }
}
