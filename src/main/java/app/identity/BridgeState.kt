package app.identity

import androidx.appcompat.app.AppCompatActivity
import app.sensor.AccelerometerHandler

/** What appbridge:// commands act on: the activity and its accelerometer, made on first use. */
class BridgeState(val activity: AppCompatActivity?) {
    val lazySensor: Lazy<Any?> = lazy { AccelerometerHandler(activity) }
}
