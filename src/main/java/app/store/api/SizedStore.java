/*
 * Combines the object store and a subscription, adding a size count.
 */
package app.store.api;

import core.Subscription;

public interface SizedStore extends Subscription, ObjectStore {
	int size();
}
