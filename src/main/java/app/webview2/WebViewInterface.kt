package app.webview2

/** Marks the app's own web views. */
interface WebViewInterface
