package app.random

import java.util.Random

/**
 * A [RandomSource] whose [random] is taken from [randomHolder].
 *
 * @constructor Create a new ThreadLocalRandomSource instance.
 */
public class ThreadLocalRandomSource() : RandomSource() {
    override val random: Random
        get() {
            // The holder is asked on every access rather than one Random being kept.
            return randomHolder.get()
        }

    public val randomHolder = RandomHolder(0)
}
