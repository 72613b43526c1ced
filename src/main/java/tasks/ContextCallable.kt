package tasks

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable

/** Kind 2: the advertising id from Play services ("" when they give none). */
class ContextCallable(val kind: Int, val context: Context) : Callable<String> {
    override fun call(): String = AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
}
