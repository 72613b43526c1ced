/*
 * Lifecycle observer that keeps one result callback registered under a key in registry b.d_2 only
 * while its owner is started. On start it registers the callback with its contract and delivers
 * any stored result. On stop it unregisters, and on destroy it hands the key to registry.e.
 */
package d;

import W.G_2;

import android.os.Bundle;

import androidx.lifecycle.k_2;
import androidx.lifecycle.o_2;
import androidx.lifecycle.q_2;

import java.util.HashMap;

import app.changehost.worker.DispatchTask;

public final class c_2 implements o_2 {
    public final b.d_2 l;
    public final String i;
    public final b_2 j;
    public final G_2 k;


    public c_2(b.d_2 registry, String key, DispatchTask callback, G_2 contract) {
        this.l = registry;
        this.i = key;
        this.j = callback;
        this.k = contract;
    }

    @Override
    public final void a(q_2 source, k_2 event) {
        String key = this.i;
        b.d_2 registry = this.l;
        if (k_2.ON_START.equals(event)) {
            b_2 callback = this.j;
            G_2 contract = this.k;
            registry.f.put(key, new e(callback, contract));
            HashMap pendingResults = registry.g;
            // A stored result is removed before delivery, so the callback gets it only once.
            if (pendingResults.containsKey(key)) {
                Object result = pendingResults.get(key);
                pendingResults.remove(key);
                callback.c(result);
            }
            Bundle bundle = registry.h;
            // Saved-state results are first turned into output by the contract's z, using the
            // parcel's i and j.
            a_2 parcelable = (a_2) bundle.getParcelable(key);
            if (parcelable != null) {
                bundle.remove(key);
                callback.c(contract.z(parcelable.i, parcelable.j));
            }
        } else if (k_2.ON_STOP.equals(event)) {
            registry.f.remove(key);
        } else if (k_2.ON_DESTROY.equals(event)) {
            registry.e(key);
        }

    }
}
