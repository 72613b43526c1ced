/*
 * Implements several unrelated callback interfaces in one class, with kind choosing behaviour
 * where a method needs it. Most methods are stateless: they return a new object, delegate, or do
 * nothing. checkVersion turns installed and available versions into a status code, reportDexError
 * restarts into ErrorActivity, and zza reads one measurement flag per kind.
 */
package app.error

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.lifecycle.L_2
import androidx.lifecycle.M_2

import app.crash.ErrorActivity
import app.device.DeviceLog
import app.extras.MutableExtras
import app.util.VersionChecker
import app.util.VersionResult
import app.util.VersionSource

import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.B3_2
import com.google.android.gms.internal.measurement.U2
import com.google.android.gms.internal.measurement.W2_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.a3_2
import com.google.android.gms.internal.measurement.c3
import com.google.android.gms.internal.measurement.d3_2
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.z3_2
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar

import i3.n_2

import java.util.concurrent.ConcurrentSkipListMap

class ErrorHandler(val kind: Int): M3.a_2, E2.e,
    n_2, p2.E_2, C0.n_2, VersionChecker, M_2, I0.g_2 {

    override fun a(c: Class<*>): L_2 {
        return c0.a_2()
    }

    override fun b(holder: I0.i_2) {
        holder.b()
    }

    override fun c(holder: I0.i_2) = Unit

    /**
     * Both versions come from source, with true passed to the available lookup. The result holds
     * both values and a status: 1 when an update is available, -1 when the installed version is
     * current or newer, and 0 when both lookups return zero.
     */
    override fun checkVersion(context: Context, packageName: String, source: VersionSource): VersionResult {
        val result = VersionResult()

        result.installed = source.installedVersion(context, packageName)
        result.available = source.availableVersion(context, packageName, true)
        // For example, installed 3 and available 5 give 1, while 5 and 5 give -1.
        result.status = if (result.installed >= result.available) -1 else 1
        // This check runs after the comparison and overrides it: installed 0 and available 0 first
        // give -1, then 0.
        if (result.installed == 0 && result.available == 0) result.status = 0

        return result
    }

    fun reportDexError(context: Context) {
        DeviceLog.logDebug(this, "Dex ErrorHandler error")
        context.startActivity(Intent(context, ErrorActivity::class.java).apply {
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK finishes the
            // activities already in that task so that ErrorActivity becomes its root.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        DeviceLog.logDebug(this, "Dex ErrorHandler started ErrorActivity")
    }

    override fun k(bitmap: Bitmap, pool: w0.a_2) { }

    override fun get(): Any {
        return O1.b_2(0)
    }

    override fun l(): Any {
        // Returns a new sorted concurrent map on every call.
        return ConcurrentSkipListMap<Any, Any>()
    }

    override fun q() = Unit

    override fun i(modelClass: kotlin.jvm.internal.d_2, extras: MutableExtras): L_2 {
        return e0.a_2.a(this, modelClass, extras)
    }

    override fun h(c: Class<*>, extras: MutableExtras): L_2 {
        // The extras are ignored; the result is the same as a(c).
        return a(c)
    }

    override fun g(container: X2.u_2): Any {
        return AnalyticsConnectorRegistrar.`_lambda$getComponents$0`(container)
    }

    // Reads the measurement flag selected by kind.
    override fun zza(): Any? {
         return when(kind) {
             16 -> {
                 // Each branch first casts the value from get, which throws ClassCastException if
                 // it has another type, and then reads the flag. Kinds 17, 21, 24 and the default
                 // narrow a Long to Int with toInt, which keeps only the low 32 bits.
                 U2.j.get() as X2_2 as W2_2
                 W2_2.a.a() as Long
             }
             17 -> {
                 U2.j.get() as X2_2 as W2_2
                 (W2_2.P.a() as Long).toInt()
             }
             18 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.j.a() as String?
             }
             19 -> {
                 f3.j.get() as e3_2 as h3_2
                 h3_2.b.a() as Boolean
             }
             20 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.A.a() as Long
             }
             21 -> {
                 U2.j.get() as X2_2 as W2_2
                 (W2_2.k.a() as Long).toInt()
             }
             22 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.y.a() as Long
             }
             23 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.d.a() as Long
             }
             24 -> {
                 U2.j.get() as X2_2 as W2_2
                 (W2_2.q.a() as Long).toInt()
             }
             25 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.F.a() as String?
             }
             26 -> {
                 y3_2.j.get() as B3_2 as A3_2
                 A3_2.a.a() as Boolean
             }
             27 -> {
                 U2.j.get() as X2_2 as W2_2
                 W2_2.C.a() as Long
             }
             28 -> {
                 x3_2.j.get() as w3_2 as z3_2
                 z3_2.a.a() as Boolean
             }
             else -> {
                 // Any kind outside 16 to 28 ends up here.
                 a3_2.j.get() as d3_2 as c3
                 (c3.a.a() as Long).toInt()
             }
         }
    }

    companion object {
        @JvmField
        var sInstance: ErrorHandler? = null

        /**
         * Volatile makes writes to this field visible to other threads at once, unlike sInstance;
         * JvmField exposes both fields to Java as plain static fields.
         */
        @Volatile
        @JvmField
        var sVolatileInstance: ErrorHandler? = null
    }
}
