package domains

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * MainActivity's state: the configuration read from the bundled asset, the pipeline's errors
 * (navigationData) and urls to report (urlEvents).
 */
class DomainViewModel : ViewModel() {
    val configuration = MutableLiveData<Any?>()
    val navigationData = MutableLiveData<Any?>()
    val urlEvents = MutableLiveData<Any?>()
}
