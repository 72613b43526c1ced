package com.example.changehost.internal.core.data

/** The configuration names a logic or token no provider handles. */
class AppConfigException : Exception("Unknown app configuration")
