package ui

import app.ui.BaseFragment

/** The loading screen shown while the app starts or has no network. */
class DefaultHolder : BaseFragment()
