/*
 * Fetches the server's test data and turns it into a list of display strings, published through
 * load as a Resource. fetchData maps the reply's "data" array element by element through label. A
 * missing or non-array "data" field yields an empty list, not an error.
 */
package co.valmera.app.ui.base.test

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonElement
import javax.inject.Inject

/** The developer test screen's data: the names of the server's "test_data" records. */
class TestViewModel @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BaseViewModel(dataManager, schedulerProvider) {

    private val result = MutableLiveData<Resource<List<String>>>()

    fun getResultLiveData(): LiveData<Resource<List<String>>> = result

    fun fetchData() {
        load(dataManager.fetchTestData().map { reply ->
            val records = reply.get("data")?.takeIf { it.isJsonArray }?.asJsonArray ?: return@map emptyList<String>()
            records.map { label(it) }
        }, result)
    }

    private fun label(record: JsonElement): String {
        val name = if (record.isJsonObject) record.asJsonObject.get("name") else null
        // {"name":"a"} gives "a", while 5 or {"id":1} have no usable name and fall back to their
        // JSON text, "5" and {"id":1}. A name holding JSON null also falls back.
        return if (name != null && !name.isJsonNull) name.asString else record.toString()
    }
}
