package network

import okhttp3.OkHttpClient

/** The one OkHttp client of the process. */
val sharedHttpClient: OkHttpClient = OkHttpClient()
