package com.example.changehost.internal.server

import android.net.Uri
import com.example.changehost.internal.core.data.AppConfiguration

/** Paths of the config requests, relative to the domain being tried. */
class UrlBuilder(private val token: String, private val uuid: String) {

    constructor(appConfig: AppConfiguration) : this(appConfig.token, appConfig.uuid ?: "")

    val initCustomer: String
        get() = "initCustomer?token=${Uri.encode(token)}&uuid=${Uri.encode(uuid)}"

    fun check(userToken: String): String = "check?token=${Uri.encode(token)}&user_token=${Uri.encode(userToken)}"

    fun getInstalled(userToken: String): String =
        "getInstalled?token=${Uri.encode(token)}&user_token=${Uri.encode(userToken)}"
}
