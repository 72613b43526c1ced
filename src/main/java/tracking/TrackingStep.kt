/*
 * Builds an Observable that takes a Request and turns it into the firebase-token call with
 * FirebaseRequestBuilder. It sends that call through RequestHandler kind 1 and maps the answer
 * with HexFormatter.firebaseResult.
 */
package tracking

import app.core.ClientInfo
import app.identity.FirebaseRequestBuilder
import app.identity.HexFormatter
import app.identity.Request
import app.identity.RequestHandler
import app.storage.YsStore
import com.example.changehost.internal.core.data.AppConfiguration
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import projects.YsProject

/** Sends the firebase-token request for a [Request] and reports its result. */
class TrackingStep(val project: YsProject, val configuration: AppConfiguration) : (Any) -> Any {
    /**
     * Nothing is sent until the returned Observable is subscribed. Callers get it typed as Any and
     * must cast it. A missing YsStore id is passed as an empty string.
     */
    override fun invoke(obj: Any): Any {
        val request = obj as Request
        return Observable.just(request)
            .map(FirebaseRequestBuilder(configuration, ClientInfo(project.id), request, YsStore.getId().orEmpty()))
            .flatMap(RequestHandler(1) as Function<Any, ObservableSource<Any>>)
            .map(HexFormatter.firebaseResult)
    }
}
