package app.sensor

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.webkit.WebView

/** The accelerometer behind appbridge://accelerometer: each reading goes to the stream's subject. */
class AccelerometerHandler(activity: Activity?) : SensorEventListener {
    var callbackName: String? = null
    var isListening = false
    val manager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    val sensor: Sensor? = manager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    val streamLazy = lazy { AccelerometerStream() }

    /** Calls the page's callback with [value], e.g. cb([[0.0,9.8,0.0],...]). */
    fun sendResult(view: WebView, value: String) {
        view.evaluateJavascript("$callbackName($value)", null)
    }

    override fun onSensorChanged(event: SensorEvent) {
        streamLazy.value.subject.onNext(event.values.toList())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
