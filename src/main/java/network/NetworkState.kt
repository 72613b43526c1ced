package network

/** What the network monitors report. */
sealed class NetworkState

object NetworkAvailable : NetworkState()

object NetworkUnavailable : NetworkState()

object NetworkLost : NetworkState()
