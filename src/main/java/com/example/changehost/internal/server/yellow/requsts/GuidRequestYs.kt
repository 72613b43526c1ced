package com.example.changehost.internal.server.yellow.requsts

import json.JsonField

/**
 * Unlike the other requests, userId has no default here and must always be passed.
 */
data class GuidRequestYs(
    @JsonField(APP_GUID_KEY)
    val appGuid: String,

    @JsonField(APP_NAME_KEY)
    val appName: String,

    @JsonField(PROJECT_ID_KEY)
    val projectId: String,

    @JsonField(SIGN_KEY)
    val sign: String,

    @JsonField(USER_ID_KEY)
    val userId: String,

    @JsonField(PLATFORM_KEY)
    val platform: String = "android",
)

/**
 * The ads id is sent as "ads_id" here, not "app_gaid".
 */
private const val APP_GUID_KEY = "ads_id"
private const val APP_NAME_KEY = "application_name"
private const val PROJECT_ID_KEY = "project_id"
private const val SIGN_KEY = "sign"
private const val USER_ID_KEY = "user_id"
private const val PLATFORM_KEY = "platform"
