package com.example.changehost.internal.server.yellow.response

import h3.b_2

data class AnalyticResultYs(
    @b_2("success")
    val result: Boolean
)
