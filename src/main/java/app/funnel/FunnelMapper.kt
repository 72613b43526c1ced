/*
 * Exposes the tracking request builder as an untyped function over FunnelAction values.
 */
package app.funnel

import com.example.changehost.internal.funnel.actions.FunnelAction

object FunnelMapper {
    val stringMapper: (Any) -> Any = { TrackingRequestBuilder.invoke(it as FunnelAction) }
}
