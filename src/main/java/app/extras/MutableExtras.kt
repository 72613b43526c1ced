package app.extras

import viewmodel.ExtrasMap

/**
 * A mutable holder of extras that is initialized with a copy of a prefilled extras container.
 */
class MutableExtras(initialExtras: ExtrasMap) : ExtrasMap(1) {

    /**
     * Creates an empty MutableExtras instance.
     */
    constructor() : this(EmptyExtras)

    init {
        // Entries are copied into this map, so later puts or removals here leave initialExtras
        // unchanged.
        extras.putAll(initialExtras.extras)
    }
}
