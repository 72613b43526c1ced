package app.ui

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

/** The activity's content view, which holds the page and its overlays. */
fun contentLayout(context: Context): ViewGroup = (context as Activity).findViewById<ViewGroup>(android.R.id.content)!!
