package com.example.changehost.internal.server.yellow.requsts

import json.JsonField

/**
 * Serialized under the JsonField keys, not the property names: refCode is sent as "track_code",
 * uuid as "app_uuid".
 */
data class FirebaseRequestYs(
    @JsonField(FIREBASE_TOKEN_KEY)
    val firebaseToken: String,

    @JsonField(APP_NAME_KEY)
    val appName: String,

    @JsonField(USER_UID_KEY)
    val uuid: String,

    @JsonField(APP_GUID_KEY)
    val appGaid: String,

    @JsonField(APP_REF_KEY)
    val refCode: String,

    @JsonField(APP_LANG_KEY)
    val locale: String,

    @JsonField(PROJECT_ID_KEY)
    val projectId: String,

    @JsonField(APP_ID_KEY)
    val appCode: String,

    @JsonField(SIGN_KEY)
    val sign: String,

    @JsonField(USER_ID_KEY)
    val userId: String = "",

    @JsonField(SERVER_SIDE_TOKEN)
    val ip: String = ""
)

/**
 * These constants are file-private, so other request files reuse the same names with different
 * strings.
 */
private const val FIREBASE_TOKEN_KEY = "app_token"
private const val USER_UID_KEY = "app_uuid"
private const val APP_GUID_KEY = "app_gaid"
private const val APP_NAME_KEY = "app_name"
private const val APP_REF_KEY = "track_code"
private const val APP_LANG_KEY = "locale"
private const val PROJECT_ID_KEY = "pid"
private const val APP_ID_KEY = "app_code"
private const val SIGN_KEY = "sign"
private const val USER_ID_KEY = "uyd"
private const val SERVER_SIDE_TOKEN = "ip"
