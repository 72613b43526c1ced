package app.result

/** What a routed link asks of the page. */
enum class Result { NOT_RELOAD, RELOAD_URL, NOTHING }
