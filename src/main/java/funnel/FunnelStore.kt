package funnel

/** FunnelStore(context, 0) is the push-status check, FunnelStore(context, 1) the network check. */
typealias FunnelStore = app.funnel.ContextSupplier
