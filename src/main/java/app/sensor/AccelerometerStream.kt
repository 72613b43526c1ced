package app.sensor

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The readings (x, y, z) and the subscription that sends them to the page. */
class AccelerometerStream {
    val subject: PublishSubject<List<Float>> = PublishSubject.create()
    var disposable: Disposable? = null
}
