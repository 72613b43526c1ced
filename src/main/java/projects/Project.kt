package projects

/**
 * The funnel projects of the other logics: config token, project id (sent as "project") and code
 * (the tracking host's subdomain). Placeholder tokens, filled per build like AppConstantYs.
 */
enum class Project(val token: String, val id: String, val code: String) {
    APP("YOUR_APP_TOKEN", "1", "app")
}
