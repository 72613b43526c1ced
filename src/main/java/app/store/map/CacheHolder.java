/*
 * Holds a loader together with a shared raw HashMap cache that starts empty.
 */
package app.store.map;

import android.content.Context;

import java.util.HashMap;

import loading.Loader;

public final class CacheHolder {
    public final Loader loader;
    public final HashMap cache = new HashMap();

    public CacheHolder(Context context, Loader loader) {
        this.loader = loader;
    }
}
