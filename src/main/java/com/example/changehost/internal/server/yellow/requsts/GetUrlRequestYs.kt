/*
 * Builds a Gson request body naming which app config to read. By default appConfigName is
 * project_redirector_current_url and platform is android, so callers supply only release version,
 * app name, project id and uuid.
 */
package com.example.changehost.internal.server.yellow.requsts

import com.google.gson.annotations.SerializedName

data class GetUrlRequestYs(
    @SerializedName(RELEASE_VERSION_KEY)
    val releaseVersion: String,

    @SerializedName(APP_NAME_KEY)
    val appName: String,

    @SerializedName(PROJECT_ID_KEY)
    val projectId: String,

    @SerializedName(USER_UID_KEY)
    val uuid: String,

    @SerializedName(USER_ID_KEY)
    val userId: String = "",

    @SerializedName(APP_CONFIG_NAME)
    val appConfigName: String = "project_redirector_current_url",

    @SerializedName(PLATFORM_KEY)
    val platform: String = "android",
)

private const val RELEASE_VERSION_KEY = "app_release_version"
private const val APP_NAME_KEY = "app_name"
private const val PROJECT_ID_KEY = "project_id"
private const val USER_UID_KEY = "uuid"
private const val USER_ID_KEY = "user_id"
/**
 * These constants are file-private, so they do not clash with same-named keys in the other request
 * files.
 */
private const val APP_CONFIG_NAME = "app_configs_names"
private const val PLATFORM_KEY = "app_platform"
