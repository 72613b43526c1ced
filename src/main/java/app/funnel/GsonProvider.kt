package app.funnel

import g3.n_2

object GsonProvider : Function0<n_2> {
    /**
     * Returns a new n_2 on each call, so no instance is shared.
     */
    override fun invoke(): n_2 = n_2()
}
