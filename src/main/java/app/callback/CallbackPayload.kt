package app.callback

/** What the accelerometer stream hands to its JavaScript callback: the values as JSON text. */
data class CallbackPayload(val data: String)
