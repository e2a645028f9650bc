/*
 * Test screen that asks TestViewModel to fetch a list of strings when created, then observes its
 * result LiveData and maps each Resource status to a loading indicator, an error message, or a
 * toast with the item count.
 */
package co.valmera.app.ui.base.viewModelTest

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.ui.base.BaseActivity
import co.valmera.gca.R
import co.valmera.app.di.component.ActivityComponent
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.ResourceStatus
import co.valmera.app.ui.base.test.TestViewModel
import timber.log.Timber

class VMTestActivity : BaseActivity() {

    lateinit var viewModel: TestViewModel

    override fun getActivityComponent(): ActivityComponent = activityComponent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v_m_test)

        viewModel = ViewModelProvider(this, viewModelFactory).get(TestViewModel::class.java)
        // The fetch starts before any observer is attached; the LiveData delivers its latest value
        // once the observer registered in onResume becomes active.
        viewModel.fetchData()
    }

    override fun onResume() {
        super.onResume()

        viewModel.getResultLiveData().observe(this) { handleResult(it) }
    }

    private fun handleResult(resource: Resource<List<String>>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showLoading()
            ResourceStatus.ERROR -> {
                hideLoading()
                onError(resource.error?.localizedMessage)
            }
            ResourceStatus.SUCCESS -> {
                hideLoading()
                // The count is null-safe, so a success with null data shows "#null" rather than
                // crashing.
                showToast("Data Received: #${resource.data?.size}")
                Timber.d("Call Success:\n${resource.data}")
            }
        }
    }

}
