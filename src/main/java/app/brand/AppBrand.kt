package app.brand

/** Brand of the build; only the old brand is used. */
enum class AppBrand {
    GgBet_OLD
}
