/*
 * Carries an app's token, identity, tracking code, locale, project id and sign as one request body
 * that Gson writes under the file-private keys below. userId and ip default to empty strings, so
 * callers can omit them and Gson still writes them as empty values.
 */
package com.example.changehost.internal.server.yellow.requsts

import com.google.gson.annotations.SerializedName

/**
 * Serialized under the SerializedName keys, not the property names: refCode is sent as "track_code",
 * uuid as "app_uuid".
 */
data class FirebaseRequestYs(
    @SerializedName(FIREBASE_TOKEN_KEY)
    val firebaseToken: String,

    @SerializedName(APP_NAME_KEY)
    val appName: String,

    @SerializedName(USER_UID_KEY)
    val uuid: String,

    @SerializedName(APP_GUID_KEY)
    val appGaid: String,

    @SerializedName(APP_REF_KEY)
    val refCode: String,

    @SerializedName(APP_LANG_KEY)
    val locale: String,

    @SerializedName(PROJECT_ID_KEY)
    val projectId: String,

    @SerializedName(APP_ID_KEY)
    val appCode: String,

    @SerializedName(SIGN_KEY)
    val sign: String,

    @SerializedName(USER_ID_KEY)
    val userId: String = "",

    @SerializedName(IP_KEY)
    val ip: String = ""
)

/**
 * The token field goes out as app_token.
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
/**
 * userId is sent as uyd here, while the other two request bodies use user_id.
 */
private const val USER_ID_KEY = "uyd"
private const val IP_KEY = "ip"
