/*
 * Gson model of a reply that nests project_redirector_current_url inside result; both the nested
 * object and the URL may be null.
 */
package com.example.changehost.internal.server.yellow.response

import com.google.gson.annotations.SerializedName

data class GetUrlResultYs(
    @SerializedName("result") val result: Result?
) {


    data class Result(
        @SerializedName("project_redirector_current_url") val url: String?
    )

}
