/*
 * Carries out the per-action steps of Funnel.flush(), chosen by kind and linked through a shared
 * time holder. Kind 0 records the action's time. Kind 1 counts an attempt for that time. Kind 2
 * posts the payload through WebService. The other kinds handle the response by removing the stored
 * action whose time matches.
 */
package app.funnel

import app.request.RequestCallback
import com.example.changehost.internal.funnel.actions.FunnelAction
import com.example.changehost.internal.server.WebService
import kotlin.jvm.internal.Ref

class FunnelActionHandler(val timeRef: Ref.LongRef, val kind: Int) :
    Function1<Any?, Any> {
    override fun invoke(item: Any?): Any = when (kind) {
        0 -> {
            timeRef.element = (item as FunnelAction).getTime()
            Unit
        }

        1 -> {
            // For example, two attempts for time 1700 leave sendCounts[1700] = 2.
            Funnel.sendCounts[timeRef.element] = (Funnel.sendCounts[timeRef.element] ?: 0) + 1
            Unit
        }

        2 -> {
            val payload = item as String
            val request = WebService().api
                .sendAnalytics(payload)
            // The response is mapped with the payload and time holder, so the result can be tied
            // back to its action.
            request.map(RequestCallback(payload, 10, timeRef))
        }

        else -> {
            val resp = item as String
            val tk = timeRef.element
            val attempts = Funnel.sendCounts[tk] ?: 0
            // The action is removed only for a real time and when there are no attempts or at
            // least two. With exactly one attempt it stays queued.
            if (tk > 0L && (attempts == 0 || attempts >= 2)) {
                // Remove the action that was just handled from the stored queue
                val bridge = Funnel.storage
                if (bridge != null) {
                    val queue = bridge.loadActions()
                    val target =
                        queue.indexOfFirst { it.getTime() == timeRef.element }
                    if (target != -1) queue.removeAt(target)
                    val pref = bridge.shared
                    val editor = pref.edit()
                    editor.putString("funnel_request_list", com.google.gson.Gson().toJson(queue))
                    editor.commit()
                }
                Funnel.sendCounts.remove(timeRef.element)
            }
            Unit
        }
    }
}
