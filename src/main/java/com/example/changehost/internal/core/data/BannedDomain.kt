package com.example.changehost.internal.core.data

/** A domain whose request failed, kept in AppPrefs and reported to the backend. */
data class BannedDomain(
    val domain: String,
    val errorText: String,
    val errorCode: Int?,
    val time: Long,
    val tag: String?
)

data class BannedDomainRequest(val domains: List<BannedDomain>)

data class BannedDomainResponse(val status: Boolean)
