package app.errors

/** A main page that failed to load. */
class PageLoadException(message: String) : RuntimeException(message)
