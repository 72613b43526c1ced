package apps

/** YS apps that open deep links; the real tokens are not part of this source. */
enum class DeepLinkApp(val token: String, val host: String) {
    YS_APP("YOUR_YS_APP_TOKEN", "YOUR_YS_APP_HOST")
}
