package app.result2

import app.result.Result

internal data class Failure(val exception: Throwable?) : Result()
