/*
 * Gson model of a reply whose JSON boolean success is exposed as result.
 */
package com.example.changehost.internal.server.yellow.response

import com.google.gson.annotations.SerializedName

data class AnalyticResultYs(
    @SerializedName("success")
    val result: Boolean
)
