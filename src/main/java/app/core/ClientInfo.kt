package app.core

/** The YS project id sent as the client key. */
data class ClientInfo(val clientKey: String)
