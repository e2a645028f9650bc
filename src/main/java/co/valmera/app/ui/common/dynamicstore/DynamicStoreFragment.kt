/*
 * Adds only a factory to the store page; the query, tab id and flag are packed as arguments by
 * StoreFragment's withArgs.
 */
package co.valmera.app.ui.common.dynamicstore

import co.valmera.app.ui.common.store.StoreFragment
import co.valmera.app.ui.common.store.StoreFragment.Companion.withArgs

/** A store page a deeplink names (SCREEN_DYNAMIC_STORE): the courses matching its parameter. */
class DynamicStoreFragment : StoreFragment() {
    companion object {
        @JvmStatic
        fun newInstance(query: String?, tabId: String?, toPerform: Boolean) = DynamicStoreFragment().withArgs(query, tabId, toPerform)
    }
}
