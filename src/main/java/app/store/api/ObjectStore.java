/*
 * Declares a store holding one object to read, clear, and query.
 */
package app.store.api;

public interface ObjectStore {
	
	Object get();
	
	void clear();
	
	boolean contains(Object data);
	
	boolean isEmpty();
	
}
