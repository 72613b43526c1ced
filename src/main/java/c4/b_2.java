/*
 * Iterates an int arithmetic sequence from start to end by step, boxing each value. hasNext reads
 * a flag that a() clears after it returns end, so for (1, 5, 2) the values are 1, 3, 5.
 */
package c4;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class b_2 implements Iterator {
    public final int b;
    public boolean c;
    public int d;
    public final int a;

    public b_2(int start, int end, int step) {
        this.a = step;
        this.b = end;
        // A start already past end for the step's direction makes an empty iterator: for (5, 1,
        // 1), c is false and d is 5.
        boolean notEmpty = step > 0 ? start <= end : start >= end;
        this.c = notEmpty;
        this.d = notEmpty ? start : end;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(a());
    }

    @Override
    public final boolean hasNext() {
        return this.c;
    }

    public final int a() {
        int value = this.d;
        if (value == this.b) {
            if (this.c) {
                this.c = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.d = value + this.a;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
