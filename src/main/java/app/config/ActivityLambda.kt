/*
 * Maps one untyped argument to a result chosen by kind, binding it to the given activity: kinds 0
 * to 3 treat it as an AppConfiguration and return what the matching config step produces.
 */
package app.config

import android.app.Activity
import android.view.ViewGroup

import app.config2.RemoteConfigLoader
import io.reactivex.rxjava3.disposables.Disposable

import com.example.changehost.internal.core.data.AppConfiguration

import config.LogicRouteProvider
import config.UrlConfigFactory

import kotlin.jvm.internal.Lambda

class ActivityLambda(val activity: Activity, val kind: Int)
    : Lambda<Any?>(1), (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when(kind) {
            0 -> (o as AppConfiguration).copy(application = activity.application)
            1 -> LogicRouteProvider(activity, o as AppConfiguration).invoke()
            2 -> RemoteConfigLoader(activity, o as AppConfiguration).invoke()
            3 -> UrlConfigFactory(o as AppConfiguration, activity, 0).invoke()
            else -> {
                // This throws ClassCastException unless o is a Disposable.
                o as Disposable
                (activity.findViewById<ViewGroup>(android.R.id.content))
                    ?.getChildAt(0)
                    ?.setTag(true)
                // Other kinds tag the first child of the content view with true and return Unit;
                // if that view or child is missing, nothing is tagged.
                Unit
            }
        }
    }
}
