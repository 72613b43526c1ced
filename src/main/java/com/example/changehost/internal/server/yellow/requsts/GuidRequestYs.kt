/*
 * Builds a Gson request body pairing an advertising id with app name, project id, sign and user
 * id; only platform has a default, android.
 */
package com.example.changehost.internal.server.yellow.requsts

import com.google.gson.annotations.SerializedName

data class GuidRequestYs(
    @SerializedName(APP_GUID_KEY)
    val appGuid: String,

    @SerializedName(APP_NAME_KEY)
    val appName: String,

    @SerializedName(PROJECT_ID_KEY)
    val projectId: String,

    @SerializedName(SIGN_KEY)
    val sign: String,

    @SerializedName(USER_ID_KEY)
    val userId: String,

    @SerializedName(PLATFORM_KEY)
    val platform: String = "android",
)

/**
 * appGuid is sent as ads_id, and appName below as application_name rather than app_name.
 */
private const val APP_GUID_KEY = "ads_id"
private const val APP_NAME_KEY = "application_name"
private const val PROJECT_ID_KEY = "project_id"
private const val SIGN_KEY = "sign"
private const val USER_ID_KEY = "user_id"
private const val PLATFORM_KEY = "platform"
