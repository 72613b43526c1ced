package com.example.changehost.internal.server

/** The answer of one domain: its parsed response, or the error that made it fail. */
data class RequestData(
    val domain: String,
    val response: ServerResponse? = null,
    val errorText: String? = null,
    val code: Int? = null,
    val isError: Boolean
)
