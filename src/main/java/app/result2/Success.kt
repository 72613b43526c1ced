package app.result2

import app.result.Result

internal data class Success(val value: Any?) : Result()
