package tracking

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject

/** YS tracking input: the urls the web view opens and the push token. */
object TrackingManager {
    val urlSubject: BehaviorSubject<String> = BehaviorSubject.create()
    val dataSubject: BehaviorSubject<String> = BehaviorSubject.create()
    var disposable: Disposable? = null
}
