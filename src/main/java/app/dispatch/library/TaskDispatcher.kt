// The members of the first commit's TaskDispatcher that the class in the build (../TaskDispatcher.kt) dropped,
// with the library interfaces (minified names) it was merged with. Kept out of the build (see README): nothing in the app calls them.
package app.dispatch

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import app.remoteconfig.RemoteConfigContainer
import app.remoteconfig.RemoteConfigHolder
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import java.net.HttpURLConnection

/** Shared callback implementation; [branch] selects the behaviour each call runs. */
class TaskDispatcher(@JvmField val branch: Int) : E2.e, M1.h, w3.b_2, t2.d_2, t2.c_2,
    t2.e, t2.a_2, M2.a_2, w3.c_2, t2.h {

    /**
     * Any branch not listed here, including 7 to 9, takes the shared-instance path below.
     */
    override fun g(u: X2.u_2): Any? {
        when (branch) {
            0 -> return ExecutorsRegistrar.a.get()
            1 -> return ExecutorsRegistrar.c.get()
            2 -> return ExecutorsRegistrar.b.get()
            3 -> return F2.m_2.INSTANCE
            4 -> return TransportRegistrar.c(u)
            5 -> return TransportRegistrar.b(u)
            6 -> return TransportRegistrar.a(u)
            10 -> return FirebaseInstallationsRegistrar.a(u)
            else -> {
                val set = u.C(Z2.a_2::class.java)
                // Lazily creates the shared instance under the class lock
                var instance = Z2.c_2.k
                if (instance == null) {
                    synchronized(Z2.c_2::class.java) {
                        // Re-read under the lock, since another thread may have set the instance
                        // after the unlocked check.
                        instance = Z2.c_2.k
                        if (instance == null) {
                            instance = Z2.c_2(0)
                            Z2.c_2.k = instance
                        }
                    }
                }
                return Z2.b_2(set, instance)
            }
        }
    }



    override fun s(p: t2.p_2): Any? {
        when (branch) {
            // Branch 19 yields 403. Every other branch yields -1.
            19 -> return HttpURLConnection.HTTP_FORBIDDEN
            else -> return -1
        }
    }

    override fun apply(cursor: Any?): Any? {
        when (branch) {
            8 -> {
                val db = cursor as SQLiteDatabase
                // The join keeps only contexts with at least one event. Distinct lists each such
                // context once, however many events it has.
                val cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf())
                val result = ArrayList<Any?>()

                try {
                    while (cursor.moveToNext()) {
                        val builder = F1.j_2.a()
                        builder.C(cursor.getString(1))
                        builder.j = P1.a_2.b(cursor.getInt(2))
                        val base64 = cursor.getString(3)
                        // A null extras column stays null. Otherwise it is decoded with default
                        // Base64 flags.
                        builder.k = if (base64 == null) null else Base64.decode(base64, 0)
                        result.add(builder.k())
                    }

                } finally {
                    // Closes the cursor even if a row fails, for example on malformed Base64.
                    cursor.close()
                }

                return result
            }
        }
    }

    override fun f(o2: Any?): t2.p_2 {
        return com.bumptech.glide.d_2.h(null)
    }

    override fun d(p: t2.p_2) {
        val fallback = false
        when (branch) {
            13 -> {
                // Combines both config tasks and reports the outcome through dispatchers 16 to 18
                val data = x2.e.c().b(a3.h::class.java) as a3.h
                val task = data.c()
                val p1 = task.c.b()
                val p2 = task.d.b()
                val p3 = com.bumptech.glide.d_2.B(p1, p2)

                val result = K1.b_2(task, p1, p2, 6)
                val p = p3.g(task.b, result)
                p.c(TaskDispatcher(16))
                val next = TaskDispatcher(17)
                val executor = t2.j_2.a
                // Listeners 17 and 18 run on this executor. Listener 16 is registered without one.
                p.a(executor, next)
                p.d(executor, TaskDispatcher(18))
            }
            else -> {
                val b = p.i() as Boolean?

                val taskResult = b ?: fallback
                val config = x2.e.c().b(a3.h::class.java) as a3.h
                RemoteConfigHolder.configState.update(
                    RemoteConfigContainer(taskResult, config.c())
                )
            }
        }
    }

    override fun b() {
        when (branch) {
            // Both branches publish an empty default container.
            14 -> RemoteConfigHolder.configState.update(RemoteConfigContainer())
            else -> RemoteConfigHolder.configState.update(RemoteConfigContainer())
        }
    }

    override fun e(e1: Exception) {
        when (branch) {
            // Any exception resets the state to a default container, whatever the branch.
            15 -> {
                val container = RemoteConfigContainer()
                RemoteConfigHolder.configState.update(container)
            }
            else -> {
                val container = RemoteConfigContainer()
                RemoteConfigHolder.configState.update(container)
            }
        }
    }
}
