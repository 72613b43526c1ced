/*
 * Closed int range i..j with a step, where any range with i greater than j is empty. Every empty
 * range equals every other empty range and hashes to -1. l, built as 1..0, is such an empty range.
 */
package c4;

public final class c_2 extends a_2 {

    public static final c_2 l = new c_2(1, 0, 1);

    public c_2(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }

    public final boolean a(int value) {
        // Both bounds are inclusive, so 3..5 contains both 3 and 5.
        return this.i <= value && value <= this.j;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof c_2)) {
            return false;
        }
        if (!isEmpty() || !((c_2) other).isEmpty()) {
            if (this.i != ((c_2) other).i) {
                return false;
            }
            if (this.j != ((c_2) other).j) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return isEmpty() ? -1 : (this.i * 31) + this.j;
    }

    @Override
    public final boolean isEmpty() {
        return this.i > this.j;
    }

    @Override
    public final String toString() {
        return this.i + ".." + this.j;
    }
}
