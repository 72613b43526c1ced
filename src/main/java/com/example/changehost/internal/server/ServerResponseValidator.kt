package com.example.changehost.internal.server

import com.google.gson.Gson

/** Parses a domain's answer; an answer that is not a ServerResponse throws, so the domain counts as failed. */
class ServerResponseValidator(private val body: String) {
    fun getValidServerResponse(): ServerResponse =
        Gson().fromJson(body, ServerResponse::class.java) ?: throw IllegalStateException("Empty response")
}
