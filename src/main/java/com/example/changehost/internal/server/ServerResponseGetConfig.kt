package com.example.changehost.internal.server

import com.example.changehost.internal.core.data.Configuration

/** Answer of get-app-config. */
data class ServerResponseGetConfig(
    val status: Boolean,
    val data: Configuration?
)
