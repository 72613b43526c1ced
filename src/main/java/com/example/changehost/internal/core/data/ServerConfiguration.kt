package com.example.changehost.internal.core.data

data class ServerConfiguration(
    val ref: String?,
    val image: String?,
    val salt: String?,
    val domains: List<String>,
    val promo: String?
)
