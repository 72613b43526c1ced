/*
 * Exposes three calls on the held object a as w2.b_2 results. Each runs its call in an async block
 * on Dispatchers.Default and hands the Deferred to com.bumptech.glide.c_2.e.
 */
package f0

import android.net.Uri
import android.view.InputEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class d_2(@JvmField val a: g0.d_2) {

    fun a(deletionRequest: g0.a_2): w2.b_2<Unit> =
        throw NullPointerException()

    fun b(): w2.b_2<Int> =
        com.bumptech.glide.c_2.e(CoroutineScope(Dispatchers.Default).async {
            a.b()
        })

    fun c(attributionSource: Uri, inputEvent: InputEvent?): w2.b_2<Unit> =
        com.bumptech.glide.c_2.e(CoroutineScope(Dispatchers.Default).async {
            a.c(attributionSource, inputEvent)
            // Ending the block with Unit makes it a Deferred<Unit> whatever a.c returns, which
            // matches the declared w2.b_2<Unit>.
            Unit
        })

    fun d(trigger: Uri): w2.b_2<Unit> =
        com.bumptech.glide.c_2.e(CoroutineScope(Dispatchers.Default).async {
            a.d(trigger)
            Unit
        })

    fun e(request: g0.e): w2.b_2<Unit> =
        throw NullPointerException()

    fun f(request: g0.f_2): w2.b_2<Unit> =
        throw NullPointerException()
}
