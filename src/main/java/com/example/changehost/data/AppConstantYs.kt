/*
 * A fixed set of app entries, each pairing a token string with a project id string.
 */
package com.example.changehost.data

enum class AppConstantYs(val tokenValue:String,val projectId:String) {
    /**
     * Project ids don't follow declaration order, so map by entry rather than by ordinal.
     */
    VP_APP("YOUR_VP_APP_TOKEN","1"),SC_APP("YOUR_SC_APP_TOKEN","4"),
    MB_APP("YOUR_MB_APP_TOKEN","3"), VRUS_APP("YOUR_VRUS_APP_TOKEN","2"),
    BRUCE_BET_APP("YOUR_BRUCE_BET_APP_TOKEN","9");

    /**
     * Both getters return the constructor values unchanged.
     */
    val token: String get() = tokenValue
    val id: String get() = projectId
}
