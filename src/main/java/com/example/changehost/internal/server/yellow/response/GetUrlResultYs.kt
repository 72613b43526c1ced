package com.example.changehost.internal.server.yellow.response

import h3.b_2

data class GetUrlResultYs(
    @b_2("result") val result: Result?
) {


    data class Result(
        @b_2("project_redirector_current_url") val url: String?
    )

}
