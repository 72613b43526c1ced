/*
 * Nested settings of a Configuration for Gson; four fields accept either a snake_case or camelCase
 * key, and missing keys leave fields null.
 */
package com.example.changehost.internal.core.data

import com.google.gson.annotations.SerializedName

data class Params(
    @SerializedName("smen_url", alternate = ["smenUrl"])
    val smenUrl: String? = null,
    @SerializedName("ys_url")
    val ysUrl: String? = null,
    @SerializedName("app_token", alternate = ["appToken"])
    val appToken: String? = null,
    @SerializedName("user_agent_postfix", alternate = ["userAgentPostfix"])
    val userAgentPostfix: String? = null,
    val domen: String? = null
)
