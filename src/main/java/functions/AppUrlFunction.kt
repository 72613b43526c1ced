package functions

import apps.DeepLinkApp
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

/** Kind 8: the saved url when it belongs to the app's host, else nothing more to open. */
class AppUrlFunction(private val owner: Any?, private val kind: Int, private val app: DeepLinkApp) :
    Function<String, ObservableSource<String>> {
    override fun apply(t: String): ObservableSource<String> =
        Observable.just(if (android.net.Uri.parse(t).host == app.host) t else "")
}
