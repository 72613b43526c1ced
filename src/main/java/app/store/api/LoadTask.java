/*
 * Marks a Callable as a load task without adding any methods.
 */
package app.store.api;

import java.util.concurrent.Callable;

public interface LoadTask extends Callable {
	
}
