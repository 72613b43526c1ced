// The members of the first commit's DataSourceHandler that the class in the build (../DataSourceHandler.kt) dropped,
// with the library interfaces (minified names) it was merged with. Kept out of the build (see README): nothing in the app calls them.
package app.media

import C0.D_2
import H.i_2
import android.content.Context
import app.util.VersionChecker
import app.util.VersionResult
import app.util.VersionSource
import com.google.android.gms.internal.measurement.U2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.W2_2
import com.google.android.gms.internal.measurement.X2_2
import com.google.android.gms.internal.measurement.X3
import com.google.android.gms.internal.measurement.e3_2
import com.google.android.gms.internal.measurement.f3
import com.google.android.gms.internal.measurement.h3_2
import com.google.android.gms.internal.measurement.o4_2
import com.google.android.gms.internal.measurement.q4_2
import com.google.android.gms.internal.measurement.r4_2
import com.google.android.gms.internal.measurement.s3_2
import com.google.android.gms.internal.measurement.u3_2
import com.google.android.gms.internal.measurement.v3_2
import com.google.android.gms.internal.measurement.w3_2
import com.google.android.gms.internal.measurement.x3_2
import com.google.android.gms.internal.measurement.z3_2
import g3.q_2
import i3.n_2
import p2.E_2

class DataSourceHandler(val kind: Int) : D_2,
    M3.a_2, Q0.c_2, m4.e, n_2, q_2, E_2, VersionChecker {

    /**
     * These throw ClassCastException unless o is an i_2.
     */
    fun getCount(o: Any?): Int = (o as i_2).c

    fun isEnabled(o: Any?): Boolean = (o as i_2).d

    // Reads the measurement flag selected by kind.
    override fun zza(): Any? {
        // As in ErrorHandler, a holder of the wrong type throws at the cast. Kind 25 narrows a
        // Long with toInt.
        return when(kind) {
            16 -> {
                s3_2.j.get() as v3_2 as u3_2
                u3_2.c.a() as Boolean
            }
            17 -> {
                f3.j.get() as e3_2 as h3_2
                h3_2.a.a() as Boolean
            }
            18 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.b.a() as Long
            }
            19 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.g.a() as Long
            }
            20 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.W.a() as Long
            }
            21 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.S.a() as Long
            }
            22 -> {
                V3_2.j.get() as U3_2 as X3
                X3.e.a() as Long
            }
            23 -> {
                V3_2.j.get() as U3_2 as X3
                X3.c.a() as Double
            }
            24 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.G.a() as Long
            }
            25 -> {
                U2.j.get() as X2_2 as W2_2
                (W2_2.l.a() as Long).toInt()
            }
            26 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.v.a() as String?
            }
            27 -> {
                U2.j.get() as X2_2 as W2_2
                W2_2.E.a() as String?
            }
            28 -> {
                x3_2.j.get() as w3_2 as z3_2
                z3_2.c.a() as Boolean
            }
            else -> {
                o4_2.j.get() as r4_2 as q4_2
                q4_2.a.a() as Boolean
            }
        }
    }

    override fun checkVersion(context: Context, feature: String, source: VersionSource): VersionResult {
        val result = VersionResult()

        result.installed = source.installedVersion(context, feature)
        // The flag passed to availableVersion is true only when nothing is installed.
        result.available = if (result.installed == 0) {
            source.availableVersion(context, feature, true)
        } else {
            source.availableVersion(context, feature, false)
        }
        // For example, installed 0 and available 4 gives 1, while installed 0 and available 0
        // gives 0 below.
        result.status = if (result.installed >= result.available) -1 else 1
        if (result.installed == 0 && result.available == 0) result.status = 0

        return result
    }
}
