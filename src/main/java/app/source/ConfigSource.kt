package app.source

import config.ConfigProvider

/** A config loader that asks the backend (AppConfigLoader and its variants). */
interface ConfigSource : ConfigProvider
