/*
 * The contract the parent form's presenter calls: it reads the country code when creating a parent
 * and calls onParentSaved after a save.
 */
package co.valmera.app.ui.common.userprofile.editparent

import co.valmera.app.ui.base.BaseView

/** The add/edit-parent screen: the saved parent, the device's country calling code, a contact's fields. */
interface AddParentMvpView : BaseView {
    fun onParentSaved()

    fun getCountryCode(): String

    fun fillFields(name: String, mobile: String)
}
