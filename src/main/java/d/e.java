/*
 * Holds a result callback together with its contract; d.c_2 stores one per key.
 */
package d;

import W.G_2;

public final class e {

    public final b_2 a;

    public final G_2 b;


    public e(b_2 callback, G_2 contract) {
        this.a = callback;
        this.b = contract;
    }
}
