package com.example.changehost.internal.server

import com.google.gson.annotations.SerializedName

/** Answer of initCustomer, check and getInstalled. */
data class ServerResponse(
    val status: Boolean,
    val data: String?,
    @SerializedName("smen_url", alternate = ["smenUrl"])
    val smenUrl: String?
)
